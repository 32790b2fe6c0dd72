/*
 * An image view that wobbles in place on request: a rotation of ±5 degrees and a sideways shift of
 * ±5 pixels play together for 900 ms, and both end at zero. Every constructor builds the
 * animation, so beginToShake and stopShaking work as soon as the view exists.
 */
package com.peldevo.locator.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class ShakingLocator extends AppCompatImageView {
    public ShakingLocator(Context context) {
        super(context);
        initAnimation();
    }

    public ShakingLocator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAnimation();
    }

    public ShakingLocator(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnimation();
    }

    ObjectAnimator rotateAnimation;
    ObjectAnimator slideAnimation;
    AnimatorSet animationSet;

    private void initAnimation() {
        // The two value lists run in opposite phase, so the view shifts right while tilting left;
        // both end at 0 so the view comes to rest upright and in place.
        rotateAnimation = ObjectAnimator.ofFloat(this, "rotation", 0.0f, -5.0f, 5.0f, -5.0f, 5.0f, -5.0f, 5.0f, -5.0f, 5.0f, 0.0f);
        slideAnimation = ObjectAnimator.ofFloat(this, "translationX",  0.0f,  5.0f, -5.0f,  5.0f, -5.0f,  5.0f, -5.0f,  5.0f, -5.0f,  0.0f);

        animationSet = new AnimatorSet();
        animationSet.playTogether(rotateAnimation, slideAnimation);
        // The 900 ms covers the whole ten-value sequence, so each of the nine steps takes 100 ms.
        animationSet.setDuration(900);
    }

    public void beginToShake() {
        animationSet.start();
    }

    public void stopShaking() {
       // Cancelling leaves the view at whatever rotation and offset it had reached mid-shake.
       if (animationSet.isRunning())  {
           animationSet.cancel();
       }
    }
}
