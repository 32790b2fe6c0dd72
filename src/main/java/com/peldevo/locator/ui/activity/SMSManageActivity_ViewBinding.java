/*
 * Binds SMSManageActivity's toolbar and phone input by id and clears them on unbind. The
 * one-argument constructor looks them up from the activity window's decor view.
 */
package com.peldevo.locator.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class SMSManageActivity_ViewBinding implements Unbinder {
    private SMSManageActivity target;

    @UiThread public SMSManageActivity_ViewBinding(SMSManageActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SMSManageActivity_ViewBinding(SMSManageActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'",
            Toolbar.class);
        target.phone_textview = Utils.findRequiredViewAsType(source, R.id.sms_phone_number, "field 'phone_textview'",
            EditText.class);
    }

    @Override @CallSuper public void unbind() {
        SMSManageActivity target = this.target;
        // A second unbind throws, since target is set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.phone_textview = null;
    }
}
