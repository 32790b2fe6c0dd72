/*
 * Butter Knife binding that looks up the date TextView in a row view for SimpleDateCellHolder and
 * sets the field back to null on unbind.
 */
package com.peldevo.locator.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

/**
 * Fills SimpleDateCellHolder's date text from the row root.
 */
public class SimpleDateCellHolder_ViewBinding implements Unbinder {
  private SimpleDateCellHolder target;

  @UiThread
  public SimpleDateCellHolder_ViewBinding(SimpleDateCellHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the row has no tv_date or when that view is not a
    // TextView, so the row layout must contain one.
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tv_date, "field 'tvDate'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleDateCellHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDate = null;
  }
}
