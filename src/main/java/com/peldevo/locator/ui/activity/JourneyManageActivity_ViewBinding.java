/*
 * Binds the journey screen's toolbar, list, refresh layout and floating date text to the
 * activity's fields by view id. It fails fast when a view is missing or has another type. unbind
 * nulls those fields and throws if called twice.
 */
package com.peldevo.locator.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class JourneyManageActivity_ViewBinding implements Unbinder {
  private JourneyManageActivity target;

  @UiThread
  public JourneyManageActivity_ViewBinding(JourneyManageActivity target) {
    // The decor view is the root, so views anywhere in the activity's layout are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public JourneyManageActivity_ViewBinding(JourneyManageActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.journeyList = Utils.findRequiredViewAsType(source, R.id.journey_list, "field 'journeyList'", RecyclerView.class);
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SwipeRefreshLayout.class);
    target.suspensionBar = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'suspensionBar'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JourneyManageActivity target = this.target;
    // Reaching here means unbind was already called once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any second unbind call hit the exception above.
    this.target = null;

    target.toolbar = null;
    target.journeyList = null;
    target.refresh = null;
    target.suspensionBar = null;
  }
}
