/*
 * Drives a programmatic scroll by animating an int from 0 to a target and reporting each change
 * since the last report to a ScrollAnima callback. Starting a new animation cancels a running one,
 * and the duration grows with distance. velocityToDistance turns a fling speed into a distance,
 * and ViscousFluidInterpolator provides another easing curve.
 */
package com.galrero.pbmobile.stockdetail.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class PbScrollAnimation
{
    ScrollAnima     scrollCallback;
    Interpolator    interpolator;
    ValueAnimator   animator;
    /**
     * A step must be strictly larger than this before it is reported.
     */
    private int             minDistance = 10; // 最小移动距离
    private static final Interpolator defaultInterpolator = (input) -> easeOutQuint(input);

    public PbScrollAnimation(ScrollAnima callback)
    {
        scrollCallback = callback;
        interpolator = new DecelerateInterpolator();
    }

    public interface ScrollAnima
    {
        void onScroll(int orientation, int value, int type);
    }

    public void setMinDistance(int distance)
    {
        minDistance = distance;
    }

    public void setInterpolator(Interpolator interpolator)
    {
        this.interpolator = interpolator;
    }

    /**
     * Only a running animator is cancelled and cleared. A finished one stays referenced, but
     * isAnimRunning already reports false for it.
     */
    public void stopScrollAnimation()
    {
        if (isAnimRunning())
        {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isAnimRunning()
    {
        return animator != null && animator.isRunning();
    }

    /**
     * Half a millisecond per unit, ignoring sign, so 600 and -600 both give 300 ms.
     */
    public int getDuration(int moveDiff)
    {
        return Math.abs(moveDiff)/2;
    }

    public void startScrollAnimation(int orientation, int endValue, int type, Animator.AnimatorListener listener)
    {
        // Cancelling first keeps two animators from feeding the same callback.
        stopScrollAnimation();

        animator = ValueAnimator.ofInt(0, endValue);
        animator.setDuration(getDuration(endValue));
        animator.setStartDelay(0);
        animator.setRepeatCount(0);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(interpolator);

        // A one-element array lets the lambda update the base, which starts again at 0 for each
        // animation.
        final int[] lastx = {0};
        animator.addUpdateListener((valueAnimator) -> {
            int curx = (Integer) valueAnimator.getAnimatedValue();
            int step = curx - lastx[0];
            // Smaller steps accumulate. With minDistance 10, values 4 and 9 are held back, then 15
            // reports a step of 15 and becomes the new base.
            if(Math.abs(step) > minDistance)
            {
                lastx[0] = curx;
                scrollCallback.onScroll(orientation, step, type);
            }
        });

        if (listener != null)
        {animator.addListener(listener);}

        animator.start();
    }

    // 根据移动速度, 计算滑动距离
    public static float velocityToDistance(float speed)
    {
        float absVelocity = Math.abs(speed);
        float maxSpeed = 10000;

        // Below 10000 the factor is (|speed|/10000)^-0.5, so speed 2500 gives factor 2, distance
        // 5000 and result -1000. From 10000 upward the factor is 1, so 20000 gives -4000. The
        // result has the sign opposite to speed.
        float proportion = absVelocity >= maxSpeed ?  1 : (speed > 0 ? (float) Math.pow(Math.abs(speed / maxSpeed), -0.5) : (float) Math.pow(Math.abs(speed / maxSpeed), -0.5));
        float distance = proportion * speed;
        return distance / -5f;
    }

    /**
     * 0 maps to 0, 1 maps to 1, and 0.5 maps to 0.96875, so most of the motion happens early.
     */
    private static float easeOutQuint(float t)
    {
        return (t - 1f) * (t - 1f) * (t - 1f) * (t - 1f) * (t - 1f) + 1f;
    }


    static class ViscousFluidInterpolator implements Interpolator
    {
        /** Controls the viscous fluid effect (how much of it). */
        private static final float VISCOUS_FLUID_SCALE = 8.0f;
        private static final float VISCOUS_FLUID_NORMALIZE;
        private static final float VISCOUS_FLUID_OFFSET;

        /**
         * NORMALIZE must be set before OFFSET because OFFSET uses it. viscousFluid(1) is about
         * 0.9994, which makes NORMALIZE about 1.0006.
         */
        static
        {

            // must be set to 1.0 (used in viscousFluid())
            VISCOUS_FLUID_NORMALIZE = 1.0f / viscousFluid(1.0f);
            // account for very small floating-point error
            VISCOUS_FLUID_OFFSET = 1.0f - VISCOUS_FLUID_NORMALIZE * viscousFluid(1.0f);
        }

        /**
         * Input is scaled by 8. Below 1, meaning input under 0.125, it follows x - (1 - e^-x).
         * Otherwise it starts from 1/e and approaches 1 exponentially.
         */
        private static float viscousFluid(float x)
        {
            x *= VISCOUS_FLUID_SCALE;
            if (x < 1.0f)
            {
                x -= (1.0f - (float) Math.exp(-x));
            }
            else
            {
                float start = 0.36787944117f;   // 1/e == exp(-1)
                x = 1.0f - (float) Math.exp(1.0f - x);
                x = start + x * (1.0f - start);
            }
            return x;
        }

        @Override
        public float getInterpolation(float input)
        {
            final float interpolated = VISCOUS_FLUID_NORMALIZE * viscousFluid(input);
            // The offset is added only to positive values, so an input of 0 still returns exactly
            // 0.
            if (interpolated > 0)
            {
                return interpolated + VISCOUS_FLUID_OFFSET;
            }
            return interpolated;
        }
    }


}
