/*
 * Draws two translucent concentric circles at the view's centre that pulse without end. Each size
 * change rebuilds an AnimatorSet of two repeating animators, and their values scale half the
 * shorter side into the outer and inner radius fields. Every frame update calls invalidate, so
 * onDraw paints both circles at the current radii. The set is cancelled when the view leaves the
 * window. Colour setters redraw at once, while the radius setters are overwritten by the next
 * frame as long as the animation runs.
 */
package com.peldevo.locator.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CirclePulseView extends View
{

    private AnimatorSet mAnimatorSet;
    private float mInnerRadius;
    private float mOuterRadius;
    private int mInnerColor = Color.parseColor("#409953");
    private int mOuterColor = Color.parseColor("#48AC5E");
    /**
     * Alpha on the 0 to 255 scale, applied to both circles.
     */
    private int mPaintAlpha = 80;
    private Paint mPaint = new Paint();
    private Rect mBounds;

    public CirclePulseView(Context context)
    {
        this(context, null);
    }

    public CirclePulseView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CirclePulseView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mBounds = new Rect();
        mAnimatorSet = new AnimatorSet();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Animators made for an earlier size are stopped and dropped, not run beside the new ones.
        mAnimatorSet.cancel();
        mAnimatorSet = new AnimatorSet();
        // Half the shorter side, so the outer circle at full scale touches the nearer edges: a 300
        // by 200 view gives 100.
        int min = 0;
        if (w > h)
        {
            min = h / 2;
        }
        else
        {
            min = w / 2;
        }
        // The outer scale goes 0.6, 0.85, 1, 0.6 in each cycle, so with min 100 the radius swings
        // between 60 and 100 and ends where it began, which keeps the repeat seamless.
        ValueAnimator outerAnimator = ValueAnimator.ofFloat(0.6f, 0.85f, 1f, 0.6f);
        outerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        int finalMin = min;
        outerAnimator.addUpdateListener(animation ->
        {
            mOuterRadius = (Float) animation.getAnimatedValue() * finalMin;
            invalidate();
        });
        outerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        ValueAnimator innerAnimator = ValueAnimator.ofFloat(0.6f, 1f, 0.95f, 0.6f);
        innerAnimator.setRepeatCount(ValueAnimator.INFINITE);
        innerAnimator.addUpdateListener(animation ->
        {
            // The same half-side is cut to four fifths for the inner circle: at its peak scale of
            // 1 with min 100 the radius is 100 / 5 * 4 = 80, so it stays inside the outer circle's
            // 100.
            mInnerRadius = ((Float) animation.getAnimatedValue() * finalMin / 5 * 4);
            invalidate();
        });
        innerAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mAnimatorSet.playTogether(innerAnimator, outerAnimator);
        // The duration set on the AnimatorSet is applied to each child, so both animators cycle
        // once per second and stay in step.
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.start();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // The endless pulse ends with the view, so it no longer holds the view and its context.
        mAnimatorSet.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The clip bounds give the centre point; halving width and height uses integer division
        // before the values become float coordinates.
        canvas.getClipBounds(mBounds);
        mPaint.setColor(mOuterColor);
        // Alpha is set after the colour each time, because setColor replaces the alpha with the
        // colour's own value.
        mPaint.setAlpha(mPaintAlpha);
        canvas.drawCircle(mBounds.width() / 2, mBounds.height() / 2, mOuterRadius, mPaint);
        mPaint.setColor(mInnerColor);
        mPaint.setAlpha(mPaintAlpha);
        canvas.drawCircle(mBounds.width() / 2, mBounds.height() / 2, mInnerRadius, mPaint);
    }

    public int getPaintAlpha()
    {
        return mPaintAlpha;
    }

    /**
     * No invalidate here; the new alpha shows on the next animation frame.
     */
    public void setPaintAlpha(int mPaintAlpha)
    {
        this.mPaintAlpha = mPaintAlpha;
    }

    public float getInnerRadius()
    {
        return mInnerRadius;
    }

    public void setInnerRadius(float mInnerRadius)
    {
        this.mInnerRadius = mInnerRadius;
    }

    public float getOuterRadius()
    {
        return mOuterRadius;
    }

    public void setOuterRadius(float mOuterRadius)
    {
        this.mOuterRadius = mOuterRadius;
    }

    public int getInnerColor()
    {
        return mInnerColor;
    }

    public void setInnerColor(int mInnerColor)
    {
        this.mInnerColor = mInnerColor;
        invalidate();
    }

    public int getOuterColor()
    {
        return mOuterColor;
    }

    public void setOuterColor(int mOuterColor)
    {
        this.mOuterColor = mOuterColor;
        invalidate();
    }
}
