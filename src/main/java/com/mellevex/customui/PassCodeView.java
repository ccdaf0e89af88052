/*
 * Draws passCodeSize circles in a row, outlining each one and filling the first fillCount, with
 * layout values cached between draws. Callers set the fill count and the size, and resetFill
 * suppresses fills for one draw. startFillAnimation runs a repeating alpha animator whose
 * listeners fade the last circle and drop one filled circle per repeat, until the end clears them
 * all.
 */
package com.mellevex.customui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.mellevex.notification.R;

public class PassCodeView extends View {
    public Paint fillPaint, outlinePaint, highlightPaint;
    public float strokeWidth;
    public int viewWidth, viewHeight;
    public float circleSpacing;
    public float centerY;
    public boolean needsLayout = false;
    public int passCodeSize = 6;
    public int fillCount = 0;
    public ValueAnimator animator;
    public boolean isHighlightingLast = false;
    /**
     * Set by resetFill to suppress fills for exactly one draw; onDraw clears it afterwards.
     */
    public boolean skipNextDraw = false;

    public PassCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = 0xFFFFFFFF;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    new int[]{
                            R.attr.passcodeColor,
                    });

            color = a.getColor(0, 0xFFFFFFFF);

            a.recycle();
        }

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(color);
        fillPaint.setStyle(Paint.Style.FILL);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(color);
        highlightPaint.setStyle(Paint.Style.FILL);

        // Used as the stroke width and also subtracted from each radius, which keeps the stroke
        // inside the view height.
        strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.stroke_pass_code);
        outlinePaint = new Paint();
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(color);
        outlinePaint.setStrokeCap(Paint.Cap.BUTT);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(strokeWidth);

        // Counts from 255 down to 0 and restarts. The repeat count is set once, from the initial
        // passCodeSize of 6, so one run is seven cycles.
        animator = ValueAnimator.ofInt(0xFF, 0x00);
        animator.setRepeatCount(passCodeSize);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new FillResetListener());
        animator.addUpdateListener(new AlphaUpdateListener());
    }

    public void resetFill() {
        fillCount = 0;
        skipNextDraw = true;
        invalidate();
    }

    public void startFillAnimation(int duration) {
        isHighlightingLast = true;
        // Integer division splits the total across the circles: 300 ms with six circles gives 50
        // ms per cycle.
        animator.setDuration(duration / passCodeSize);
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Sizes are read again while either size is zero and after setPassCodeSize sets
        // needsLayout.
        if (viewWidth == 0 || viewHeight == 0 || needsLayout) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            centerY = viewHeight / 2.0f;
            // The spacing divides the width into size + 1 gaps. A 700 px width with six circles
            // gives 100 px, with centers at 100 through 600; a 60 px height with a 4 px stroke
            // gives a radius of 26.
            circleSpacing = viewWidth / (Float.valueOf(passCodeSize) + 1);
            needsLayout = false;
        }

        // Only the last circle uses highlightPaint, and only while the fill animation runs and
        // that circle is within fillCount.
        for (int i = 1; i <= passCodeSize; i++) {
            // Draw outline
            canvas.drawCircle(circleSpacing * i, centerY, centerY - strokeWidth, outlinePaint);

            // Draw filling if needed
            if (i <= fillCount && !skipNextDraw)
                if (isHighlightingLast && i == passCodeSize)
                    canvas.drawCircle(circleSpacing * i, centerY, centerY - strokeWidth, highlightPaint);
                else canvas.drawCircle(circleSpacing * i, centerY, centerY - strokeWidth, fillPaint);
        }
        skipNextDraw = false;
    }

    public void setFillCount(int value) {
        fillCount = value;
        invalidate();
    }

    public void setPassCodeSize(int size) {
        passCodeSize = size;
        needsLayout = true;
        invalidate();
    }


    public class FillResetListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            // Leaves no fill, no highlight and a fully opaque highlight paint, so the next
            // animation starts clean.
            PassCodeView.this.fillCount = 0;
            isHighlightingLast = false;
            highlightPaint.setAlpha(0xFF);
            super.onAnimationEnd(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            super.onAnimationRepeat(animation);
            // With six filled circles, the first cycle fades the sixth. Each of the six repeats
            // then drops one more from the end, reaching 0 before onAnimationEnd sets it anyway.
            PassCodeView.this.fillCount--;
        }

    }

    public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (animation != null) {
                int value = (int) animation.getAnimatedValue();
                // Each animated value becomes the highlight alpha and forces a redraw, so the last
                // circle fades during a cycle.
                highlightPaint.setAlpha(value);
                invalidate();
            }
        }

    }
}
