/*
 * Fills DeviceCellHolder's six view fields from the item view passed in, and throws
 * IllegalStateException if an id is missing or has the wrong class. Unbind nulls those fields
 * again and may run only once.
 */
package com.peldevo.locator.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevo.locator.R;
import com.peldevo.locator.ui.widget.SquareImageView;

public class DeviceCellHolder_ViewBinding implements Unbinder {
  private DeviceCellHolder target;

  @UiThread
  public DeviceCellHolder_ViewBinding(DeviceCellHolder target, View source) {
    this.target = target;

    target.mIvCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'mIvCover'", SquareImageView.class);
    target.mTvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mTvName'", TextView.class);
    target.mTvVersion = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvVersion'", TextView.class);
    target.mBtnRename = Utils.findRequiredViewAsType(source, R.id.btn_rename, "field 'mBtnRename'", TextView.class);
    // Fields declared as plain View need no type check, so only presence is enforced.
    target.mBtnDelete = Utils.findRequiredView(source, R.id.btn_delete, "field 'mBtnDelete'");
    target.mContentContainer = Utils.findRequiredView(source, R.id.content_container, "field 'mContentContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceCellHolder target = this.target;
    // A repeated unbind throws, because this.target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvCover = null;
    target.mTvName = null;
    target.mTvVersion = null;
    target.mBtnRename = null;
    target.mBtnDelete = null;
    target.mContentContainer = null;
  }
}
