/*
 * Connects a LocatorFragment to its inflated layout. Each annotated field receives its view, and
 * the locator and key images forward clicks to jumpToAlertNow and update_key_battery. unbind
 * reverses both steps and throws if it is run a second time.
 */
package com.peldevo.locator.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.widget.CirclePulseView;
import com.peldevo.locator.ui.widget.PowerCircleBar;

public class LocatorFragment_ViewBinding implements Unbinder {
  private LocatorFragment target;

  /**
   * Held so unbind can detach the click listeners installed here.
   */
  private View ivLocatorView;
  private View ivKeyView;

  @UiThread
  public LocatorFragment_ViewBinding(final LocatorFragment target, View source) {
    this.target = target;

    target.mBigPowerBar = Utils.findRequiredViewAsType(source, R.id.big_power_bar, "field 'mBigPowerBar'", PowerCircleBar.class);
    target.mSmallPowerBar = Utils.findRequiredViewAsType(source, R.id.small_power_bar, "field 'mSmallPowerBar'", PowerCircleBar.class);
    target.mTvLocatorPower = Utils.findRequiredViewAsType(source, R.id.tv_locator_power, "field 'mTvLocatorPower'", TextView.class);
    target.mTvKeyPower = Utils.findRequiredViewAsType(source, R.id.tv_key_power, "field 'mTvKeyPower'", TextView.class);
    target.mBigPulse = Utils.findRequiredViewAsType(source, R.id.big_pulse, "field 'mBigPulse'", CirclePulseView.class);
    View view;
    // The view is found once and then used both for the field, after a type check, and for the
    // click listener.
    view = Utils.findRequiredView(source, R.id.iv_locator, "field 'mIvLocator' and method 'jumpToAlertNow'");
    target.mIvLocator = Utils.castView(view, R.id.iv_locator, "field 'mIvLocator'", ImageView.class);
    ivLocatorView = view;
    // The debouncing listener suppresses rapid repeated taps, so a quick burst of clicks triggers
    // a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.jumpToAlertNow();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_key, "field 'mIvKey' and method 'update_key_battery'");
    target.mIvKey = Utils.castView(view, R.id.iv_key, "field 'mIvKey'", ImageView.class);
    ivKeyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.update_key_battery();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocatorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBigPowerBar = null;
    target.mSmallPowerBar = null;
    target.mTvLocatorPower = null;
    target.mTvKeyPower = null;
    target.mBigPulse = null;
    target.mIvLocator = null;
    target.mIvKey = null;

    // Removing the listeners drops their hold on the fragment, which the anonymous listeners
    // capture as target.
    ivLocatorView.setOnClickListener(null);
    ivLocatorView = null;
    ivKeyView.setOnClickListener(null);
    ivKeyView = null;
  }
}
