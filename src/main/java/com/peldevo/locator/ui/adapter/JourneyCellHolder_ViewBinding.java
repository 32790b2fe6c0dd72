/*
 * Fills JourneyCellHolder's four view fields from the item view, throwing IllegalStateException if
 * any id is missing or of the wrong class. Unbind clears them once.
 */
package com.peldevo.locator.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class JourneyCellHolder_ViewBinding implements Unbinder {
  private JourneyCellHolder target;

  @UiThread
  public JourneyCellHolder_ViewBinding(JourneyCellHolder target, View source) {
    this.target = target;

    target.mTvStartLocation = Utils.findRequiredViewAsType(source, R.id.tv_start_location, "field 'mTvStartLocation'", TextView.class);
    target.mTvEndLocation = Utils.findRequiredViewAsType(source, R.id.tv_end_location, "field 'mTvEndLocation'", TextView.class);
    // Plain View fields are only checked for presence, not type.
    target.mContentContainer = Utils.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
    target.mBtnDelete = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete'");
  }

  @Override
  @CallSuper
  public void unbind() {
    JourneyCellHolder target = this.target;
    // After the first unbind this.target is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvStartLocation = null;
    target.mTvEndLocation = null;
    target.mContentContainer = null;
    target.mBtnDelete = null;
  }
}
