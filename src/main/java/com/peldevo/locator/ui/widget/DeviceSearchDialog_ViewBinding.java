/*
 * Binds six views of a DeviceSearchDialog into its fields by resource id and clears them again on
 * unbind. The one-argument constructor searches under the dialog window's decor view, and the
 * two-argument one searches under any given root. Every lookup is required and typed, so a missing
 * view or a view of the wrong class fails while the dialog is being bound. A binding can be
 * unbound once.
 */
package com.peldevo.locator.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class DeviceSearchDialog_ViewBinding implements Unbinder {
    private DeviceSearchDialog target;

    @UiThread
    public DeviceSearchDialog_ViewBinding(DeviceSearchDialog target) {
        // The decor view is the top of the whole dialog window, so ids anywhere in the dialog's
        // content are found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public DeviceSearchDialog_ViewBinding(DeviceSearchDialog target, View source) {
        this.target = target;

        // The quoted text only names the field in the error raised when the view is absent or not
        // a RecyclerView.
        target.mDeviceList = Utils.findRequiredViewAsType(source, R.id.device_list, "field 'mDeviceList'", RecyclerView.class);
        target.mBtnCancel = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'mBtnCancel'", Button.class);
        target.mBtnBind = Utils.findRequiredViewAsType(source, R.id.btn_bind, "field 'mBtnBind'", Button.class);
        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'mContentContainer'", LinearLayout.class);
        target.ivSelectedKey = Utils.findRequiredViewAsType(source, R.id.iv_selected_key, "field 'ivSelectedKey'", ImageView.class);
        target.ivSelectedLock = Utils.findRequiredViewAsType(source, R.id.iv_selected_lock, "field 'ivSelectedLock'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DeviceSearchDialog target = this.target;
        // A second unbind finds the target already null and throws instead of silently doing
        // nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops the dialog before clearing its fields, so it keeps no reference to the
        // dialog afterwards.
        this.target = null;

        target.mDeviceList = null;
        target.mBtnCancel = null;
        target.mBtnBind = null;
        target.mContentContainer = null;
        target.ivSelectedKey = null;
        target.ivSelectedLock = null;
    }
}
