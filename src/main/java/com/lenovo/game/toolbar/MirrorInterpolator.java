/*
 * Runs the wrapped interpolator forward over the first half of the animation and backward over the
 * second, so the motion returns to its start: progress 0.25 and 0.75 both map to 0.5.
 */
package com.lenovo.game.toolbar;

import android.view.animation.Interpolator;

public class MirrorInterpolator implements Interpolator {

    Interpolator interpolator;

    public MirrorInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    @Override
    public float getInterpolation(float currentProgress) {

        if (currentProgress < 0.5) {
            currentProgress = currentProgress * 2;
        } else {
            currentProgress = 1 - currentProgress;
            currentProgress = currentProgress * 2;
        }

        return interpolator.getInterpolation(currentProgress);
    }
}
