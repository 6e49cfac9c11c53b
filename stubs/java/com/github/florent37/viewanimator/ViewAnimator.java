// Stand-in for the unserved library ViewAnimator (com.github.florent37): only the swing that
// MainViewModel.shakeCup plays on the dice cup, built with android.animation.
package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.view.View;

public class ViewAnimator {
    private final View view;
    private float[] rotations;
    private long duration = 300;
    private int repeatCount;
    private ObjectAnimator animator;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    /**
     * Rocks the view side to side about its centre (the default pivot), dying out to upright.
     */
    public ViewAnimator swing() {
        rotations = new float[]{0, 10, -10, 6, -6, 3, -3, 0};
        return this;
    }

    /**
     * Length of one swing in milliseconds.
     */
    public ViewAnimator duration(long duration) {
        this.duration = duration;
        return this;
    }

    /**
     * How many times the swing is played again after the first one.
     */
    public ViewAnimator repeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public ViewAnimator start() {
        animator = ObjectAnimator.ofFloat(view, View.ROTATION, rotations);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        animator.start();
        return this;
    }

    /**
     * Stops the swing wherever it is and stands the view upright again.
     */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
        }
        view.setRotation(0);
    }
}
