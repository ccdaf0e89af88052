/*
 * Runs a passcode keypad: ten digit buttons append to enteredCode, a PassCodeView shows one filled
 * dot per digit, and a text view acts as delete or cancel. When the entry reaches passCodeLength,
 * it is compared with savedPassCode. A match runs CorrectPassRunnable after a short delay, while a
 * mismatch shakes the lock icon and the dots with a spring, then clears the entry. Cancel on an
 * empty entry fades the screen out, and FadeOutListener hides the digits. Results and fade events
 * go to the optional OnWrongPassListener.
 */
package com.mellevex.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.mellevex.notification.R;

public class PassCodeScreen extends ConstraintLayout implements View.OnClickListener {
    public NumberImageView digitButton0, digitButton1, digitButton2, digitButton3, digitButton4, digitButton5, digitButton6, digitButton7, digitButton8, digitButton9;
    public AppCompatImageView lockIcon;
    public PassCodeView passCodeView;
    public OnWrongPassListener wrongPassListener;
    public TextViewCustomFont deleteCancelText;
    /**
     * Takes savedPassCode's length once setPassCodeSaved runs. Until then it is 6 and the saved
     * code is empty, so any six-digit entry counts as wrong.
     */
    public int passCodeLength = 6;
    public String enteredCode = "";
    public String savedPassCode = "";
    /**
     * A view animation from opaque to transparent; it does not change the view's alpha property,
     * which is why the end listener sets alpha itself.
     */
    public AlphaAnimation fadeAnimation = new AlphaAnimation(1f, 0f);
    public SpringForce springForce = new SpringForce();


    public PassCodeScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clears children and detaches from any parent before inflating, swallowing any failure.
        try {
            removeAllViews();
            if (getParent() != null)
                ((ViewGroup) getParent()).removeView(this);
        } catch (Throwable throwable){

        }
        LayoutInflater.from(context).inflate(R.layout.pass_code_view, this, true);
        digitButton0 = findViewById(R.id.button_0);
        // All ten digit buttons and the delete/cancel text share this view as their click
        // listener, and onClick tells them apart by type and id.
        digitButton0.setOnClickListener(this);
        digitButton1 = findViewById(R.id.button_1);
        digitButton1.setOnClickListener(this);
        digitButton2 = findViewById(R.id.button_2);
        digitButton2.setOnClickListener(this);
        digitButton3 = findViewById(R.id.button_3);
        digitButton3.setOnClickListener(this);
        digitButton4 = findViewById(R.id.button_4);
        digitButton4.setOnClickListener(this);
        digitButton5 = findViewById(R.id.button_5);
        digitButton5.setOnClickListener(this);
        digitButton6 = findViewById(R.id.button_6);
        digitButton6.setOnClickListener(this);
        digitButton7 = findViewById(R.id.button_7);
        digitButton7.setOnClickListener(this);
        digitButton8 = findViewById(R.id.button_8);
        digitButton8.setOnClickListener(this);
        digitButton9 = findViewById(R.id.button_9);
        digitButton9.setOnClickListener(this);
        lockIcon = findViewById(R.id.icon_lock);
        passCodeView = findViewById(R.id.pass_code_view);
        deleteCancelText = findViewById(R.id.delete_cancel);
        deleteCancelText.setOnClickListener(this);
        fadeAnimation.setDuration(286);
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setAnimationListener(new FadeOutListener());
        // Starts transparent; onVisibilityChanged fades it in when it becomes visible.
        setAlpha(0f);

        // spring used for the shake on a wrong pass code
        springForce.setFinalPosition(0f);
        // A damping ratio below 1 makes the spring overshoot and oscillate around its final
        // position of 0, so a kick of velocity gives a shake that settles back at zero offset.
        springForce.setDampingRatio(0.23f);
        springForce.setStiffness(1000f);
    }

    public void startFadeOut() {
        this.startAnimation(fadeAnimation);
    }


    public SpringForce getSpringForce() {
        return springForce;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof NumberImageView) {
            // Once the entry is full, further digit presses are ignored, including during the
            // delay before the result runnable clears it.
            if (enteredCode.length() >= passCodeLength)
                return;
            deleteCancelText.setText(R.string.delete);
            enteredCode = enteredCode + ((NumberImageView) v).getNumber();
            passCodeView.setFillCount(enteredCode.length());
            if (enteredCode.length() == passCodeLength) {
                Log.d("devlog", "pass code complete");
                Runnable runnable;
                long delay;
                // Example: with savedPassCode "1234", the fourth press gives "1234", which
                // matches, and CorrectPassRunnable runs 268 ms later. An entry of "1235" takes the
                // wrong branch instead and resets after 168 ms.
                if (enteredCode.equals(savedPassCode)) {
                    runnable = new CorrectPassRunnable();
                    delay = 268;
                } else {
                    if (wrongPassListener != null)
                        wrongPassListener.onWrongPass();
                    // Both views get new animations that share springForce and the same start
                    // velocity of 69, so they shake together.
                    SpringAnimation springAnimation = new SpringAnimation(lockIcon, DynamicAnimation.TRANSLATION_X);
                    springAnimation.setSpring(springForce);
                    springAnimation.setStartVelocity(69f);
                    springAnimation.start();

                    springAnimation = new SpringAnimation(passCodeView, DynamicAnimation.TRANSLATION_X);
                    springAnimation.setSpring(springForce);
                    springAnimation.setStartVelocity(69f);
                    springAnimation.start();

                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            deleteCancelText.setText(R.string.str_cancel);
                            // The fill animation empties the dots step by step, while enteredCode
                            // is cleared at once, which re-enables digit input.
                            passCodeView.startFillAnimation(300);
                            enteredCode = "";
                        }
                    };
                    delay = 168;
                }

                this.postDelayed(runnable, delay);
            }
        } else if (v != null && v.getId() == R.id.delete_cancel && enteredCode != null) {
            // On an empty entry this button acts as cancel and fades the screen out; otherwise it
            // deletes one digit, so "123" becomes "12".
            if (enteredCode.length() <= 0)
                this.startFadeOut();
            else {
                enteredCode = enteredCode.substring(0, enteredCode.length() - 1);
                passCodeView.setFillCount(enteredCode.length());
                if (enteredCode.length() <= 0) {
                    deleteCancelText.setText(R.string.str_cancel);
                }
            }
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Also resets any vertical offset, so the screen ends fully opaque at its laid-out
            // position.
            this.animate().alpha(1f).translationY(0f)
                    .setStartDelay(0)
                    .setDuration(500)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        } else {
            // Hiding sets alpha to zero immediately so the next show fades in from transparent.
            this.setAlpha(0f);
        }
    }

    public void setOnWrongPassListener(OnWrongPassListener wrongPassListener) {
        this.wrongPassListener = wrongPassListener;
    }

    public void setPassCodeSaved(String passCode) {
        savedPassCode = passCode;
        // The saved code's length sets how many digits complete an entry and how many dots are
        // drawn; "1234" gives four of each.
        passCodeLength = passCode.length();
        passCodeView.setPassCodeSize(passCodeLength);
    }

    public class FadeOutListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
            // When the fade starts, every digit button shrinks away and the listener is told.
            digitButton0.animateHide();
            digitButton1.animateHide();
            digitButton2.animateHide();
            digitButton3.animateHide();
            digitButton4.animateHide();
            digitButton5.animateHide();
            digitButton6.animateHide();
            digitButton7.animateHide();
            digitButton8.animateHide();
            digitButton9.animateHide();
            if (wrongPassListener != null)
                wrongPassListener.onFadeStart();

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (wrongPassListener != null)
                wrongPassListener.onFadeEnd();
            // Clearing the view animation and setting alpha to zero keeps the screen transparent
            // after the fade, since the AlphaAnimation alone leaves the alpha property unchanged.
            PassCodeScreen.this.clearAnimation();
            PassCodeScreen.this.setAlpha(0f);

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    public class CorrectPassRunnable implements Runnable {

        @Override
        public void run() {
            // After notifying the listener, resets the label, the dots and the entry so another
            // attempt can start.
            if (wrongPassListener != null)
                wrongPassListener.onCorrectPass();
            deleteCancelText.setText(R.string.str_cancel);
            passCodeView.resetFill();
            enteredCode = "";
        }
    }

    /**
     * Receives all four events: correct and wrong entries, and the start and end of the fade-out.
     * Every call site checks it for null first.
     */
    public interface OnWrongPassListener {
        void onCorrectPass();

        void onWrongPass();

        void onFadeStart();

        void onFadeEnd();
    }
}
