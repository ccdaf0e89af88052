/*
 * Shifts the children of a nested-scrolling target vertically by the distance the target could not
 * scroll, then animates them back when the gesture stops. onStartNestedScroll clears the offset
 * and accepts every nested scroll. onNestedScroll adds each unconsumed distance to the offset and
 * applies it as a translation, and onStopNestedScroll returns the children to zero. When a gesture
 * ends with no offset, a 150 px bounce also plays, in the direction recorded by the last
 * onNestedScroll call.
 */
package com.mellevex.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

public class OverScrollBounceBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * Sum of the negated unconsumed distances since the scroll started, in pixels; a positive
     * value moves children down.
     */
    private int overScrollOffset;
    /**
     * Kept between gestures, so a stop with no scroll events in between reuses the previous
     * direction; it is false until first set.
     */
    private boolean isBounceDown;
    public OverScrollBounceBehavior() {
        super();
    }

    public OverScrollBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target) {
        Log.d("devlog", "onStopNestedScroll :");
        // bounce to original position
        ViewGroup directTargetGroup = (ViewGroup) target;
        // Only the target's direct children move, and the cast above requires the target to be a
        // ViewGroup.
        int numberOfScrollingViews = directTargetGroup.getChildCount();

        for (int i = 0; i < numberOfScrollingViews; i++) {
            final View scrollingView = directTargetGroup.getChildAt(i);

            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(scrollingView);
            viewPropertyAnimatorCompat.translationY(0f );
            viewPropertyAnimatorCompat.start();

            // A nonzero offset means the children were pulled past the edge, so returning them to
            // zero is enough; the extra bounce runs only when nothing was overscrolled.
            if (overScrollOffset != 0) continue;

            // then bounce
            viewPropertyAnimatorCompat = ViewCompat.animate(scrollingView);
            // Each bounce lasts 250 ms, and its listener starts a second 250 ms animation back to
            // zero when it ends.
            if (isBounceDown) {
                viewPropertyAnimatorCompat.translationY(150f);
                viewPropertyAnimatorCompat.setDuration(250);
                viewPropertyAnimatorCompat.setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View v) {
                    }

                    @Override
                    public void onAnimationEnd(View v) {
                        // settle back to the rest position
                        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(v);
                        viewPropertyAnimatorCompat.setDuration(250);
                        viewPropertyAnimatorCompat.translationY(0f);
                        viewPropertyAnimatorCompat.start();
                    }

                    @Override
                    public void onAnimationCancel(View v) {

                    }
                });
            } else {
                viewPropertyAnimatorCompat.translationY(-150f);
                viewPropertyAnimatorCompat.setDuration(250);
                viewPropertyAnimatorCompat.setListener(new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View v) {

                    }

                    @Override
                    public void onAnimationEnd(View v) {
                        // settle back to the rest position
                        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(v);
                        viewPropertyAnimatorCompat.setDuration(250);
                        viewPropertyAnimatorCompat.translationY(0f);
                        viewPropertyAnimatorCompat.start();
                    }

                    @Override
                    public void onAnimationCancel(View v) {

                    }
                });
            }

            viewPropertyAnimatorCompat.start();
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        Log.d("devlog", "onNestedScroll : dyConsumed:" + dyConsumed +" dyUnconsumed:" + dyUnconsumed );
        // The direction is set on every call, before the zero check. For example, dyConsumed 20
        // with dyUnconsumed 0 sets it to false (bounce up), while dyConsumed -20 with dyUnconsumed
        // 0 sets it to true (bounce down).
        if (dyConsumed > dyUnconsumed) {
            isBounceDown=false;
        } else {
            isBounceDown=true;
        }

        // nothing left over to scroll
        if (dyUnconsumed == 0) return;

        // we change the Y value of the view and get out
        overScrollOffset -= dyUnconsumed;

        // Example: two calls with dyUnconsumed -30 take the offset from 0 to 30 and then 60, so
        // every child sits 60 px lower. The translation replaces any earlier value rather than
        // adding to it.
        ViewGroup v = (ViewGroup) target;
        int numberOfScrollingViews = v.getChildCount();
        for (int i = 0; i < numberOfScrollingViews; i++) {
            v.getChildAt(i).setTranslationY(overScrollOffset);
            Log.d("devlog", "mOverScrollY :" + overScrollOffset );
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        // Resetting here makes each gesture start with no offset, and returning true accepts
        // scrolling on any axis.
        overScrollOffset = 0;
        return true;
    }


}
