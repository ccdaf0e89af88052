/*
 * Image button that shrinks and dims while pressed and springs back on release, leaving click
 * handling to the normal ImageView path.
 */
package com.mellevex.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatImageView;

import core.common.anim.ClickInterpolator;

public class MusicControlClickAnimation extends AppCompatImageView {
    public MusicControlClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewPropertyAnimator animator = null;
        if (event != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A press animates to 80% size and opacity; the animator starts on the next
                    // frame by itself, so the duration and interpolator set below still apply.
                    animator = this.animate().alpha(0.8f).scaleX(0.8f).scaleY(0.8f);
                    break;
                // A cancel, such as a drag off the view, also restores full size.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    animator = this.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f);
                    break;
            }
            if (animator != null) {
                animator.setDuration(268L).setInterpolator(new ClickInterpolator());
            }
        }
        // The event always goes on to the superclass, so the animation never consumes touches and
        // click listeners still fire.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void setImageResource(int resId) {
        try {
            super.setImageResource(resId);
        } catch (Throwable t) {
            this.setImageDrawable(getResources().getDrawable(resId));
        }
    }
}
