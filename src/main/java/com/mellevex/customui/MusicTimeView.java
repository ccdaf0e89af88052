/*
 * Custom view that draws elapsed time at the left and remaining time, prefixed with a minus, at
 * the right. updateTime stores position and duration and, while playing, starts a one-second
 * countdown whose ticks recompute both values and request a redraw. Every draw reports the elapsed
 * time to the registered listener, so the listener advances in step with the countdown.
 */
package com.mellevex.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MusicTimeView extends View {

    /**
     * Reused on each draw to measure the right-hand text.
     */
    public Rect textBounds = new Rect();
    public Paint paint;
    public int width;
    public int height;
    public CountDownTimer timer;
    /**
     * All times are in milliseconds; remainingTime is kept equal to totalTime minus currentTime.
     */
    public long currentTime = 0;
    public long totalTime = 0;
    public long remainingTime = 0;
    public MusicTimeUpdateListener updateListener;

    public MusicTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextLight.otf");
        paint.setColor(0x99ffffff);
        paint.setTypeface(customFont);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.width = getWidth();
        this.height = getHeight();
        // Text fills the view height less two pixels and is drawn on a baseline one pixel above
        // the bottom.
        paint.setTextSize(height - 2);
    }

    /**
     * Replaces any running countdown, so only one timer ticks at a time. Example: position 65000
     * and duration 245000 give 180000 remaining; when playing, the timer ticks every second for
     * 180 seconds, otherwise the values stay fixed until the next call.
     */
    public synchronized void updateTime(long position, long duration, boolean isPlaying) {
        currentTime = position;
        totalTime = duration;
        remainingTime = totalTime - currentTime;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (isPlaying) {
            timer = new RemainingTimer(remainingTime, 1000).start();
        }
    }

    /**
     * The countdown stops with the view; the card's next playback update starts it again.
     */
    @Override
    public synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Minutes and leftover seconds, e.g. 125000 ms gives 2 and 125 - 120 = 5, drawn as 02:05.
        canvas.drawText(String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(currentTime),
                TimeUnit.MILLISECONDS.toSeconds(currentTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(currentTime))
        ), 0, height - 1, paint);
        textBounds.setEmpty();
        // The right-hand text is placed by the width of the fixed template -00:00, not by the
        // actual string.
        paint.getTextBounds("-00:00", 0, 6, textBounds);
        canvas.drawText(concat("-", String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(remainingTime),
                TimeUnit.MILLISECONDS.toSeconds(remainingTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime))
        )), width - textBounds.width() - 1, height - 1, paint);
        if (updateListener != null) {
            updateListener.onTimeChanged(currentTime);
        }
    }

    public class RemainingTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *   to {@link #start()} until the countdown is done and {@link #onFinish()}
         *   is called.
         * @param countDownInterval The interval along the way to receive
         *   {@link #onTick(long)} callbacks.
         */
        public RemainingTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time is derived from the stored total; the redraw this requests also updates
            // the listener through onDraw.
            remainingTime = millisUntilFinished;
            currentTime = totalTime - millisUntilFinished;
            postInvalidate();
        }

        @Override
        public void onFinish() {
            // At the end the display settles on 00:00 remaining and the full duration elapsed.
            remainingTime = 0;
            currentTime = totalTime;
            postInvalidate();
        }
    }

    public void setOnMusicTimeUpdate(MusicTimeUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public interface MusicTimeUpdateListener {
        /**
         * Receives elapsed milliseconds on every draw.
         */
        void onTimeChanged(long currentTime);
    }

    public static String concat(String first, String second) {
        return first + second;
    }

}
