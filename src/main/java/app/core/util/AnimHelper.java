package app.core.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Builders for the property animations the splash screen plays.
 */
public class AnimHelper {

    public static PropertyValuesHolder alphaHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(View.ALPHA, from, to);
    }

    public static PropertyValuesHolder translationYHolder(float from, float to) {
        return PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, from, to);
    }

    /** One animator that moves all the holders' properties of the view together. */
    public static Animator animateHolders(View view, PropertyValuesHolder... holders) {
        return ObjectAnimator.ofPropertyValuesHolder(view, holders);
    }

    public static Animator createAnimator(View view, TimeInterpolator interpolator, PropertyValuesHolder... holders) {
        Animator animator = animateHolders(view, holders);
        animator.setInterpolator(interpolator);
        return animator;
    }

    /** The animators as one set that starts them together, all with the interpolator. */
    public static Animator animateSequence(TimeInterpolator interpolator, Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setInterpolator(interpolator);
        return set;
    }

    public static void setStartDelay(Animator animator, long delay) {
        animator.setStartDelay(delay);
    }
}
