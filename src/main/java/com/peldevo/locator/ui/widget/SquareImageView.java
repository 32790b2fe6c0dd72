/*
 * An ImageView that always lays itself out as a square whose side is the smaller of the two sizes
 * that the stock ImageView measurement produces.
 */
package com.peldevo.locator.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The default pass must run first because getMeasuredWidth and getMeasuredHeight read its
     * result. For example, a 300 by 200 result becomes 200 by 200, so the view never grows beyond
     * what the default pass allowed.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // take the default measure algorithm.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // get measureSize
        int measureWidth = getMeasuredWidth();
        int measureHeight = getMeasuredHeight();

        // choose the least measureSize
        int minMeasure = measureWidth > measureHeight ? measureHeight :
                measureWidth;

        setMeasuredDimension(minMeasure, minMeasure);
    }
}
