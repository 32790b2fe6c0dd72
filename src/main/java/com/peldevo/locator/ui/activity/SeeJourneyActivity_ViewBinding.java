/*
 * Wires SeeJourneyActivity's views by id: it finds the point-type label and the toolbar in the
 * given root view, assigns them to the activity's fields and makes a tap on the label call
 * filterPoint. unbind reverses this by clearing those fields and the click listener, and it can
 * succeed only once per binding.
 */
package com.peldevo.locator.ui.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.peldevo.locator.R;

public class SeeJourneyActivity_ViewBinding implements Unbinder {
    private SeeJourneyActivity target;

    private View pointTypeView;

    @UiThread
    public SeeJourneyActivity_ViewBinding(SeeJourneyActivity target) {
        // Uses the window's decor view as the root, so the content view must be set before
        // binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SeeJourneyActivity_ViewBinding(final SeeJourneyActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView fails with an error naming this description if the layout has no view
        // with this id.
        view = Utils.findRequiredView(source, R.id.tv_point_type, "field 'tvPointType' and method 'filterPoint'");
        target.tvPointType = Utils.castView(view, R.id.tv_point_type, "field 'tvPointType'", TextView.class);
        pointTypeView = view;
        // The debouncing listener drops rapid repeat taps before calling filterPoint.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.filterPoint();
            }
        });
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SeeJourneyActivity target = this.target;
        // A second unbind throws because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvPointType = null;
        target.mToolbar = null;

        // pointTypeView is kept only so its listener can be removed here.
        pointTypeView.setOnClickListener(null);
        pointTypeView = null;
    }
}
