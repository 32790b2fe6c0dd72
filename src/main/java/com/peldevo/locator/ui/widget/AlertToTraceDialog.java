/*
 * An AlertDialog subclass that adds no behaviour: its three constructors pass straight to
 * AlertDialog, so the caller sets content, buttons and theme.
 */
package com.peldevo.locator.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.StyleRes;

public class AlertToTraceDialog extends AlertDialog
{
    public AlertToTraceDialog(Context context)
    {
        super(context);
    }

    /**
     * Protected, so only subclasses and this package can choose cancelability or a theme.
     */
    protected AlertToTraceDialog(Context context, boolean cancelable, OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    protected AlertToTraceDialog(Context context, @StyleRes int themeResId)
    {
        super(context, themeResId);
    }


}
