/*
 * Binds NoticeTipDialog's help section field and sends clicks on its confirm button to
 * dismissView, then undoes both on unbind. The listener is a DebouncingOnClickListener, so taps in
 * very quick succession are collapsed. The confirm view is kept so unbind can remove its listener.
 */
package com.peldevo.locator.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class NoticeTipDialog_ViewBinding implements Unbinder {
    private NoticeTipDialog target;

    private View confirmView;

    @UiThread
    public NoticeTipDialog_ViewBinding(NoticeTipDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NoticeTipDialog_ViewBinding(final NoticeTipDialog target, View source) {
        this.target = target;

        View view;
        target.help_part = Utils.findRequiredViewAsType(source, R.id.help_module, "field 'help_part'", LinearLayout.class);
        // The description names the method because this view is bound only for its click, not
        // stored in a dialog field.
        view = Utils.findRequiredView(source, R.id.confirm_button, "method 'dismissView'");
        confirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The listener captures the dialog itself, so clicks still reach it until unbind
                // removes the listener.
                target.dismissView();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        NoticeTipDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.help_part = null;

        // Removing the listener releases the dialog that the anonymous listener holds.
        confirmView.setOnClickListener(null);
        confirmView = null;
    }
}
