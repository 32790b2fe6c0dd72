/*
 * Binds the seven views of the current-alert screen into the activity's fields and clears them
 * again. The one-argument constructor looks the views up under the window's decor view. unbind
 * nulls every field and may run only once per binding.
 */
package com.peldevo.locator.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class CurrentAlertActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, and that null is what makes a second unbind fail.
   */
  private CurrentAlertActivity target;

  @UiThread
  public CurrentAlertActivity_ViewBinding(CurrentAlertActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CurrentAlertActivity_ViewBinding(CurrentAlertActivity target, View source) {
    this.target = target;

    // Each lookup is required, so a missing id or a view of another type throws while binding; the
    // layout must hold all seven views.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvLocation'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvType = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tvType'", TextView.class);
    target.fragmentContainer = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'fragmentContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentAlertActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a repeated call fails the check above.
    this.target = null;

    target.toolbar = null;
    target.tvTitle = null;
    target.tvName = null;
    target.tvLocation = null;
    target.tvTime = null;
    target.tvType = null;
    target.fragmentContainer = null;
  }
}
