/*
 * Interpolates from the start value to the end value along a back ease-out curve, which passes the
 * end and returns to it. At fraction 0.5 it is already about 1.09 of the way.
 */
package com.bririrex.app.ui.widget.popwindow;

import android.animation.TypeEvaluator;

/**
 * An evaluator that overshoots the end value and settles back on it (an ease-out-back curve),
 * for items that spring into place. The duration (in ms) shapes how far it overshoots.
 */
public class KickBackAnimator implements TypeEvaluator<Float> {
    private float mDuration;

    public void setDuration(float duration) {
        mDuration = duration;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        // t / d works out to the fraction itself, so every positive duration gives the same curve;
        // while no duration is set (0), the end value is returned at once.
        float t = mDuration * fraction;
        float b = startValue;
        float c = endValue - startValue;
        float d = mDuration;
        return calculate(t, b, c, d);
    }

    /** Back ease out: time t of duration d, from b by change c. */
    private static float calculate(float t, float b, float c, float d) {
        if (d <= 0) {
            return b + c;
        }
        float s = 1.70158f;
        t = t / d - 1;
        return c * (t * t * ((s + 1) * t + s) + 1) + b;
    }
}
