/*
 * Connects SettingActivity to its layout: it fills the activity's view fields and routes eight
 * clickable rows to the activity's trigger methods. The constructor does all lookups and listener
 * setup at once. Each clickable view is also kept in a private field, so that unbind can later
 * detach every listener and drop both the views and the activity. Bind must come before unbind,
 * and unbind may run only once.
 */
package com.peldevo.locator.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  private View smsNotifyView;

  private View rechargeView;

  private View updateTimeView;

  private View trackManagerView;

  private View deviceSelectView;

  private View deviceManagerView;

  private View helpEntranceView;

  private View logoutView;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the search root, so every id is looked up across the whole
    // activity window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description only appears in the IllegalStateException thrown when the id is
    // missing or the view is not of the requested class.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvUpdateTime = Utils.findRequiredViewAsType(source, R.id.tv_update_time, "field 'tvUpdateTime'", TextView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    // A view that is both a field and a click target is looked up once and then cast separately.
    // The cast fails with its own message if the view is not a LinearLayout.
    view = Utils.findRequiredView(source, R.id.btn_sms_notify, "field 'SMSNotification' and method 'triggerSMSSetting'");
    target.SMSNotification = Utils.castView(view, R.id.btn_sms_notify, "field 'SMSNotification'", LinearLayout.class);
    // Kept here because unbind needs this exact view to clear its listener, even after the
    // activity field has been nulled.
    smsNotifyView = view;
    // The debouncing listener drops further clicks until ButterKnife re-enables clicks from the
    // main thread. A quick double tap therefore reaches triggerSMSSetting once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.triggerSMSSetting();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_recharge, "field 'ChargeButton' and method 'triggerRecharge'");
    target.ChargeButton = Utils.castView(view, R.id.btn_recharge, "field 'ChargeButton'", LinearLayout.class);
    rechargeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.triggerRecharge();
      }
    });
    target.mSelectDeviceView = Utils.findRequiredViewAsType(source, R.id.setting_device_select_text_view, "field 'mSelectDeviceView'", TextView.class);
    target.mLoginedAccountName = Utils.findRequiredViewAsType(source, R.id.setting_act_login_account, "field 'mLoginedAccountName'", TextView.class);
    // Views with only a click method get no activity field. The private field here is the only
    // reference kept for unbind.
    view = Utils.findRequiredView(source, R.id.btn_update_time, "method 'triggerUpdateTime'");
    updateTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.triggerUpdateTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_track_manager, "method 'triggerManagerTrack'");
    trackManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.triggerManagerTrack();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_device_select, "method 'triggerSelectDevice'");
    deviceSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.triggerSelectDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_device_manager, "method 'triggerManagerDevice'");
    deviceManagerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.triggerManagerDevice();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_help_entrance, "method 'triggerHelper'");
    helpEntranceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.triggerHelper();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'triggerLogout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.triggerLogout();
      }
    });
  }

  /**
   * Subclasses that override this must call super, or these listeners stay attached.
   */
  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // A second call finds target already null and throws. Nulling this.target first makes that
    // check hold even if a later step fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from holding on to views after unbind.
    target.toolbar = null;
    target.tvUpdateTime = null;
    target.tvDeviceName = null;
    target.SMSNotification = null;
    target.ChargeButton = null;
    target.mSelectDeviceView = null;
    target.mLoginedAccountName = null;

    // The anonymous listeners capture the activity. Each one is removed before the view reference
    // is dropped, so a view that outlives the binding no longer points back to it.
    smsNotifyView.setOnClickListener(null);
    smsNotifyView = null;
    rechargeView.setOnClickListener(null);
    rechargeView = null;
    updateTimeView.setOnClickListener(null);
    updateTimeView = null;
    trackManagerView.setOnClickListener(null);
    trackManagerView = null;
    deviceSelectView.setOnClickListener(null);
    deviceSelectView = null;
    deviceManagerView.setOnClickListener(null);
    deviceManagerView = null;
    helpEntranceView.setOnClickListener(null);
    helpEntranceView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
