/*
 * Draws a ring: a light grey full circle with a coloured arc over it, whose length is the current
 * power as a percentage of the circumference. On each size change the circle path is rebuilt and
 * measured, and an animation from 0 to 1 over two seconds starts. Each frame stores the progress,
 * tells the optional listener the percentage now shown, and redraws. onDraw cuts the arc from the
 * measured circle up to the smaller of progress and power, so the arc grows to the power value and
 * stops there. Power above 50 turns the arc red; otherwise it is light blue.
 */
package com.peldevo.locator.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class PowerCircleBar extends View {
    //当前电量百分比，默认是0
    private float mCurrentPower = 0;
    //画笔的宽度
    private float mStrokeWidth = 8f;
    //画笔的颜色，默认是浅蓝色
    private int mCircleColor = Color.parseColor("#83d1fd");
    //用来画大圆和弧形的画笔
    private Paint mPaint;
    //测量的ragne
    private Rect mBounds;
    //用来绘制大圆的路径
    private Path mPath;
    //用来绘制弧形的路径
    private Path mDst;
    //路径测量
    private PathMeasure mPathMeasure;
    /**
     * Circumference of the circle path in pixels, measured in onSizeChanged; the arc is a fraction
     * of it.
     */
    private float mLength;
    /**
     * Animation progress from 0 to 1, written by the update listener and read by onDraw.
     */
    private float mAnimatorValue;
    //动画的集合
    private AnimatorSet mAnimatorSet;
    private OnPowerChangeListener mOnPowerChangeListener;

    public PowerCircleBar(Context context) {
        this(context, null);
    }

    public PowerCircleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PowerCircleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPaint.setColor(mCircleColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // The fixed 8 matches the default of mStrokeWidth, and setStrokeWidth changes both.
        mPaint.setStrokeWidth(8);
        mPaint.setAntiAlias(true);
        mBounds = new Rect();
        mPath = new Path();
        mDst = new Path();
        mPathMeasure = new PathMeasure();
        mAnimatorSet = new AnimatorSet();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mPath.reset();
        // The radius is inset by the stroke width (8 px by default) so the stroke, centred on the
        // path, is not clipped. Only the width is used. For example, w=200 gives radius 92 and
        // length about 578.
        mPath.addCircle(w / 2, h / 2, w / 2 - mStrokeWidth, Path.Direction.CW);
        mPathMeasure.setPath(mPath, true);
        mLength = mPathMeasure.getLength();
        // The fill animation starts again on every size change.
        startAnimator();
    }

    private void startAnimator() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.addUpdateListener(animation -> {
            mAnimatorValue = (float) animation.getAnimatedValue();
            if (mOnPowerChangeListener != null) {
                // Example: power 40 at progress 0.25 reports 25, and from progress 0.4 onward it
                // reports 40, truncated to an int.
                mOnPowerChangeListener.onPowerChange((int)Math.min(mCurrentPower, mAnimatorValue * 100));
            }
            invalidate();
        });
        // Each call adds one more animator to the shared set, and all animators added so far play
        // together when the set starts.
        mAnimatorSet.playTogether(valueAnimator);
        if (mCurrentPower > 50) {
            setCircleColor(Color.parseColor("#DB4444"));
        } else {
            setCircleColor(Color.parseColor("#83d1fd"));
        }
        // The duration is set on the set, so it applies to every animator in it.
        mAnimatorSet.setDuration(2000);
        mAnimatorSet.start();
    }

    /**
     * Example: with w=200 the length is about 578, and power 40 caps the arc at 0.4 times 578,
     * about 231 px, which is reached at progress 0.4 and then holds. The paint colour is switched
     * on every draw, grey for the full circle and then the arc colour.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //获取画布的裁剪区域
        canvas.getClipBounds(mBounds);
        //设置画笔颜色
        mPaint.setColor(Color.parseColor("#E0E0E0"));
        //画出大圆
        canvas.drawPath(mPath, mPaint);
        //设置画笔颜色
        mPaint.setColor(mCircleColor);
        //保存了我的画布状态
        canvas.save();
        //把我的画布旋转-90度，注意，此处旋转画布的话以mBounds的中心点为坐标原点
        canvas.rotate(- 90, mBounds.centerX(), mBounds.centerY());
        //先重制路径
        mDst.reset();
        //添加一条到原点的直线
        mDst.lineTo(0, 0);
        //动画进度对应的路径长度
        float value = mAnimatorValue * mLength;
        //计算当前百分比占用的路径
        value = Math.min(value, mCurrentPower/100 * mLength);
        //利用PathMeasure测量出区间的路径
        mPathMeasure.getSegment(0, value, mDst, true);
        //画出路径，即上面PathMeasure测量的路径部分
        canvas.drawPath(mDst, mPaint);
        //恢复画布状态
        canvas.restore();
    }

    public int getCircleColor() {
        return mCircleColor;
    }
    /**
     * Private: the colour follows power only through startAnimator and setCurrentPower.
     */
    private void setCircleColor(int mColor) {
        this.mCircleColor = mColor;
    }

    public float getCurrentPower() {
        return mCurrentPower;
    }

    public void setCurrentPower(float mCurrentPower) {
        this.mCurrentPower = mCurrentPower;
        // The colour follows the new power at once, also while an animation runs.
        setCircleColor(Color.parseColor(mCurrentPower > 50 ? "#DB4444" : "#83d1fd"));
        // A running animation is not restarted; the new power only changes the cap used in onDraw
        // and the value the listener gets.
        if (mAnimatorSet != null && !mAnimatorSet.isRunning()) {
            startAnimator();
        }
    }

    /**
     * Applies to the paint at once; the ring's inset follows at the next size change.
     */
    public void setStrokeWidth(float mStrokeWidth) {
        this.mStrokeWidth = mStrokeWidth;
        mPaint.setStrokeWidth(mStrokeWidth);
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }

    public void setOnPowerChangeListener(OnPowerChangeListener listener) {
        mOnPowerChangeListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Called on every animation frame with the percentage shown so far, not only the final power.
     */
    public interface OnPowerChangeListener {
        void onPowerChange(int power);
    }
}
