/*
 * Looks up the cell's cover image, name label, container and signal icon in a source view and
 * stores them in a SimpleDeviceCellHolder's fields; unbind clears those same fields and may run
 * only once.
 */
package com.peldevo.locator.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.widget.SquareImageView;

public class SimpleDeviceCellHolder_ViewBinding implements Unbinder {
  private SimpleDeviceCellHolder target;

  @UiThread
  public SimpleDeviceCellHolder_ViewBinding(SimpleDeviceCellHolder target, View source) {
    // Kept so unbind can null the fields of the same holder later.
    this.target = target;

    // Each lookup throws if the id is absent from source or the view has another type, and the
    // message names the field.
    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", SquareImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.tvRssi = Utils.findRequiredViewAsType(source, R.id.tv_rssi, "field 'tvRssi'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleDeviceCellHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCover = null;
    target.mTvName = null;
    target.container = null;
    target.tvRssi = null;
  }
}
