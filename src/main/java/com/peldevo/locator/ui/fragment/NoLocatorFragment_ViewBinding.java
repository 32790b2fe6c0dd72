/*
 * ButterKnife binding for NoLocatorFragment. The constructor looks up the search button, the
 * empty-state layout and the locator view in the inflated layout and stores them in the fragment's
 * fields. It gives the button and the locator view debounced click listeners that call
 * toSearchDevice and tap_the_locator, and unbind reverses all of this.
 */
package com.peldevo.locator.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.widget.ShakingLocator;

public class NoLocatorFragment_ViewBinding implements Unbinder {
  private NoLocatorFragment target;

  private View searchDeviceView;

  private View tapLocatorView;

  @UiThread
  public NoLocatorFragment_ViewBinding(final NoLocatorFragment target, View source) {
    this.target = target;

    View view;
    // The same view fills the field and gets the click listener. The lookup throws if the id is
    // missing, with the description naming both uses.
    view = Utils.findRequiredView(source, R.id.btn_search_device, "field 'mBtnSearchDevice' and method 'toSearchDevice'");
    target.mBtnSearchDevice = Utils.castView(view, R.id.btn_search_device, "field 'mBtnSearchDevice'", FrameLayout.class);
    searchDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSearchDevice();
      }
    });
    // This view is only stored in the field and gets no listener.
    target.mNoLocatorView = Utils.findRequiredViewAsType(source, R.id.no_locator_view, "field 'mNoLocatorView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.no_locator_view_locator, "field 'locatorView' and method 'tap_the_locator'");
    target.locatorView = Utils.castView(view, R.id.no_locator_view_locator, "field 'locatorView'", ShakingLocator.class);
    tapLocatorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tap_the_locator();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NoLocatorFragment target = this.target;
    // A second unbind throws because the target is already cleared. The fragment's fields are
    // nulled so it no longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSearchDevice = null;
    target.mNoLocatorView = null;
    target.locatorView = null;

    searchDeviceView.setOnClickListener(null);
    searchDeviceView = null;
    tapLocatorView.setOnClickListener(null);
    tapLocatorView = null;
  }
}
