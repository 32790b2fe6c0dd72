/*
 * A frame layout that measures as a square whose side is the smaller of the width and height its
 * normal measurement produced.
 */
package com.peldevo.locator.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int internal_width = this.getMeasuredWidth();
        int internal_height = this.getMeasuredHeight();

        int edge = internal_width > internal_height ? internal_height : internal_width;

        // Example: a measured 300 by 200 becomes 200 by 200. The children keep the sizes measured
        // in super.onMeasure and are not measured again for the new edge.
        setMeasuredDimension(edge, edge);
    }
}
