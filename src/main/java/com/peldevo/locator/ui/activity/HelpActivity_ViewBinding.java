/*
 * Wires the help screen's toolbar field and six help buttons. Each button calls trigger_help with
 * the clicked view, which trigger_help uses to tell the buttons apart. Every view is required in
 * the layout, and a missing one throws during binding. unbind clears the toolbar, detaches all six
 * listeners and may run only once.
 */
package com.peldevo.locator.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  /**
   * These six references exist only so that unbind can remove the buttons' listeners.
   */
  private View helpItem0View;
  private View helpItem1View;
  private View helpItem2View;
  private View helpItem3View;
  private View helpItem4View;
  private View helpItem5View;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // The description string appears in the exception if this id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_help_item_0, "method 'trigger_help'");
    helpItem0View = view;
    // Debounced, so rapid repeat taps open one dialog or detail screen, not several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed through, and trigger_help switches on its id.
        target.trigger_help(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_help_item_1, "method 'trigger_help'");
    helpItem1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trigger_help(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_help_item_2, "method 'trigger_help'");
    helpItem2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trigger_help(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_help_item_3, "method 'trigger_help'");
    helpItem3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trigger_help(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_help_item_4, "method 'trigger_help'");
    helpItem4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trigger_help(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_help_item_5, "method 'trigger_help'");
    helpItem5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trigger_help(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;

    // Removing the listeners means the buttons no longer hold the activity through the anonymous
    // classes.
    helpItem0View.setOnClickListener(null);
    helpItem0View = null;
    helpItem1View.setOnClickListener(null);
    helpItem1View = null;
    helpItem2View.setOnClickListener(null);
    helpItem2View = null;
    helpItem3View.setOnClickListener(null);
    helpItem3View = null;
    helpItem4View.setOnClickListener(null);
    helpItem4View = null;
    helpItem5View.setOnClickListener(null);
    helpItem5View = null;
  }
}
