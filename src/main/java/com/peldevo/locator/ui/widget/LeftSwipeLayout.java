/*
 * Lets the user slide its second child sideways to reveal the first child behind it, and reports
 * the drag to an optional DragCallback. Touches pass through onInterceptTouchEvent and
 * onTouchEvent, which record the down point, set the drag direction from the sign of the
 * horizontal move, and feed a ViewDragHelper. The helper's callback clamps the position and, on
 * release, settles the content open at plus or minus mThresholdOffset or back at zero. Whether the
 * revealed view is clickable marks the open state, and computeScroll reads it to slide closed
 * content back once settling ends.
 */
package com.peldevo.locator.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peldevo.locator.utils.DipPixelUtil;

public class LeftSwipeLayout extends FrameLayout {
    /**
     * Release speed in pixels per second, compared with the x velocity ViewDragHelper passes to
     * onViewReleased.
     */
    public static final int DEFAULT_THRESHOLD_VEL = 2000;
    /**
     * In dp; the constructors convert it with DipPixelUtil.dip2px into mThresholdOffset, which is
     * in pixels.
     */
    public static final int DEFAULT_THRESHOLD_OFFSET = 100;
    public static final int DIRECTION_RIGHT = 0;
    public static final int DIRECTION_LEFT = 1;
    /**
     * Set from the latest move: a negative horizontal delta from the down point means left,
     * anything else right. Both clamping and release read it.
     */
    private int mDragDirection = DIRECTION_RIGHT;
    private ViewDragHelper mDragHelper;
    private View mCapturedView;
    private View mDeleteView;
    private int mThresholdVel = DEFAULT_THRESHOLD_VEL;
    private int mThresholdOffset;
    private boolean mRightSwipeEnable = false;
    /**
     * By default only left swipes move the content, and a rightward drag is clamped to 0.
     */
    private boolean mLeftSwipeEnable = true;

    private float mDownX;
    private float mDownY;

    ViewDragHelper.Callback mCallback = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Every capture attempt first marks the revealed view as not clickable, so it becomes
            // clickable only after a release that settles open.
            mDeleteView.setClickable(false);
            if (view == mDeleteView) {
                return true;

            } else {
                mCapturedView = view;
                return true;
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            super.onViewCaptured(capturedChild, activePointerId);
            // Whichever child is captured becomes mCapturedView, the view computeScroll slides
            // back to zero.
            if (mCapturedView != capturedChild) {
                mCapturedView = capturedChild;
            }
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            if (null != mDragCallback) {
                mDragCallback.onDrag(left);
            }
            // This is reported on every position change while the content is more than 300 px from
            // zero either way, so a listener may get it many times in one drag.
            if (Math.abs(left) > 300 && mDragCallback != null) {
                mDragCallback.onReadyDismiss();
            }
        }

        // A nonzero range lets ViewDragHelper start a drag even over children that consume clicks;
        // the actual movement limits come from clampViewPositionHorizontal.
        @Override
        public int getViewHorizontalDragRange(View child) {
            return 10;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return 10;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {

            // Example: a left drag to -80 stays -80 if left swipe is on, else 0; if the content
            // moves to positive x during a left drag, it is held at 0.
            if (mDragDirection == DIRECTION_LEFT) {
                return mLeftSwipeEnable ? Math.min(left, 0) : 0;
            }

            if (mDragDirection == DIRECTION_RIGHT) {
                return mRightSwipeEnable ? Math.max(left, 0) : 0;
            }
            return 0;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);

            // && binds tighter than ||, so an offset past mThresholdOffset matches here whatever
            // the direction, and only the velocity test needs a rightward drag. Example with an
            // offset of 200: release at left 250 lands here; release at -250 with x velocity -500
            // fails this test and matches the next one through the offset.
            if (mDragDirection == DIRECTION_RIGHT && xvel > mThresholdVel || releasedChild.getLeft() > mThresholdOffset) {

                // The callback hears the dismiss even when right swipe is off and nothing settles
                // open.
                if (mDragCallback != null) {
                    mDragCallback.onDismiss(DIRECTION_RIGHT);
                }
                if (mRightSwipeEnable) {

                    mDeleteView.setClickable(true);
                    // Settles the content one threshold to the right; the clickable flag stops
                    // computeScroll from closing it again.
                    mDragHelper.settleCapturedViewAt(mThresholdOffset, 0);
                }

            } else if (mDragDirection == DIRECTION_LEFT && xvel < -mThresholdVel || releasedChild.getLeft() < -mThresholdOffset) {

                if (mDragCallback != null) {
                    mDragCallback.onDismiss(DIRECTION_LEFT);
                }
                if (mLeftSwipeEnable) {
                    mDeleteView.setClickable(true);
                    mDragHelper.settleCapturedViewAt(-mThresholdOffset, 0);
                }

            } else {

                if (null != mDragCallback) {
                    mDragCallback.onDragCanceled();
                }
                mDeleteView.setClickable(false);
                // Not past either threshold: the content settles back at zero, and the revealed
                // view stops taking clicks.
                mDragHelper.settleCapturedViewAt(0, 0);

            }
            // Starts the redraw cycle in which computeScroll keeps the settling going.
            invalidate();
        }

    };

    public LeftSwipeLayout(Context context) {
        this(context, null);
    }

    public LeftSwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The default is converted here at construction, while setThresholdOffset later takes
        // pixels directly.
        mThresholdOffset = DipPixelUtil.dip2px(context, DEFAULT_THRESHOLD_OFFSET);
        mDragHelper = ViewDragHelper.create(this, mCallback);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LeftSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mThresholdOffset = DipPixelUtil.dip2px(context, DEFAULT_THRESHOLD_OFFSET);
        mDragHelper = ViewDragHelper.create(this, mCallback);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Child order matters: the first child is the revealed view and the second is the
            // draggable content. With a single child, getChildAt(1) gives null.
            mDeleteView = getChildAt(0);
            mCapturedView = getChildAt(1);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Children added in code get the same places as inflated ones; only inflation calls
        // onFinishInflate.
        mDeleteView = getChildAt(0);
        mCapturedView = getChildAt(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = MotionEventCompat.getActionMasked(ev);
        boolean interceptRet = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - mDownX;
                // The direction comes from the total move since the down point, so it can flip
                // during one gesture.
                mDragDirection = dx < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                //水平滑动距离超过触摸阈值时拦截
                if (Math.abs(dx) > mDragHelper.getTouchSlop()) {
                    // This early return skips shouldInterceptTouchEvent for that move event.
                    return true;
                }
                break;
            }
        }
        // For the down event and all other events the helper decides; it needs the down event here
        // to track the gesture.
        interceptRet = mDragHelper.shouldInterceptTouchEvent(ev);
        return interceptRet || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = event.getX() - mDownX;
                float deltaY = event.getY() - mDownY;

                mDragDirection = deltaX < 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                // Example: a move of 30 px sideways and 10 px down, or any move over 100 px
                // sideways, stops parents such as a scrolling list from taking over the gesture.
                if (Math.abs(deltaX) > Math.abs(deltaY) || Math.abs(deltaX) > 100) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view after the down event.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each settling step needs another redraw until continueSettling reports it is done. Content
        // that is not held open is then slid back closed; content held open stays.
        if (mDragHelper.continueSettling(true)) {
            invalidate();
        } else if (mCapturedView != null && !mDeleteView.isClickable()) {
            mDragHelper.smoothSlideViewTo(mCapturedView, 0, 0);
        }
    }

    /**
     * Optional; every use checks it for null.
     */
    public DragCallback mDragCallback;

    public void setDragCallback(DragCallback callback) {
        this.mDragCallback = callback;
    }

    public interface DragCallback {
        void onDrag(int dragDistance);

        void onDismiss(int direction);

        void onReadyDismiss();

        void onDragCanceled();
    }

    public int getThresholdVel() {
        return mThresholdVel;
    }

    public void setThresholdVel(int thresholdVel) {
        this.mThresholdVel = thresholdVel;
    }

    public int getThresholdOffset() {
        return mThresholdOffset;
    }

    /**
     * Takes pixels, unlike DEFAULT_THRESHOLD_OFFSET, and is used both as the open position and in
     * the release test.
     */
    public void setThresholdOffset(int thresholdOffset) {
        this.mThresholdOffset = thresholdOffset;
    }

    public boolean isLeftSwipeEnable() {
        return mLeftSwipeEnable;
    }

    public void setLeftSwipeEnable(boolean leftSwipeEnable) {
        this.mLeftSwipeEnable = leftSwipeEnable;

    }

    public boolean isRightSwipeEnable() {
        return mRightSwipeEnable;
    }

    public void setRightSwipeEnable(boolean rightSwipeEnable) {
        this.mRightSwipeEnable = rightSwipeEnable;
    }
}
