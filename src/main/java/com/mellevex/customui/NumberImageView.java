/*
 * Draws a number and an optional label as centered text over an image, and scales the view in and
 * out. Attributes give the number, the label, the text color and whether the show animation is on.
 * When it is on, the view starts at scale zero, onVisibilityChanged grows it after a delay chosen
 * from the digit, and becoming invisible snaps it back to zero. onDraw sizes both texts from the
 * current view height on every draw.
 */
package com.mellevex.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import com.mellevex.notification.R;

public class NumberImageView extends androidx.appcompat.widget.AppCompatImageView {
    public boolean animateOnShow = true;
    public String number = "";
    public String label = "";
    public int viewWidth = 0, viewHeight;
    public Paint paint;
    public Rect textBounds = new Rect();

    public NumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int color = 0xFFFFFFFF;
        if (attrs != null) {
            // Values are read by their place in this array: 0 is number_anim, 1 is number_color, 2
            // is number_count (kept as number) and 3 is number_text (kept as label). Without
            // attrs, the number and label stay empty and the color stays white.
            TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    new int[]{
                            R.attr.number_anim,
                            R.attr.number_color,
                            R.attr.number_count,
                            R.attr.number_text,
                    });

            number = a.getString(2);
            label = a.getString(3);
            color = a.getColor(1, 0xFFFFFFFF);
            animateOnShow = a.getBoolean(0, true);
            a.recycle();
        }

        Typeface clock = Typeface.createFromAsset(context.getAssets(), "fonts/SFProTextLight.otf");

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(clock);
        // Center alignment makes the x passed to drawText the horizontal middle of the text, so
        // half the view width centers it.
        paint.setTextAlign(Paint.Align.CENTER);

        if (animateOnShow) {
            // Starting at scale zero keeps the view unseen until animateShow runs.
            setScaleX(0f);
            setScaleY(0f);
        }
    }

    public void animateHide() {
        this.animate()
                .scaleX(0f).scaleY(0f)
                .setDuration(136)
                .setStartDelay(0)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    public final void animateShow(int delay) {

        // Resets to scale zero first so the grow always covers the full 0-to-1 range, even if the
        // view was already partly or fully shown.
        setScaleX(0f);
        setScaleY(0f);

        this.animate()
                .scaleX(1f).scaleY(1f)
                .setDuration(333)
                .setStartDelay(delay)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public String getNumber() {
        return number;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        viewWidth = getWidth();
        viewHeight = getHeight();


        int xPadding = (viewWidth / 2);

        if (number != null) {
            // Example with a view 200 px high: the text size is 110. For a glyph 80 px tall, "0"
            // gets a baseline of 200 - 60 = 140, which centers it vertically, while any other
            // number gets 40 + 80 = 120, putting its top one fifth down.
            paint.setTextSize((float) (viewHeight * 0.55));
            int yPadding;

            paint.getTextBounds(number, 0, number.length(), textBounds);
            int defRowHeight = this.textBounds.height();
            if (number.equals("0")) {
                yPadding = (viewHeight - (viewHeight - defRowHeight) / 2);
            } else
                yPadding = (viewHeight / 5) + defRowHeight;

            canvas.drawText(number, xPadding, yPadding, paint);
        }
        if (label != null && !label.isEmpty()) {
            textBounds.setEmpty();
            // In the same 200 px view, the label is drawn at size 25 with its baseline at 160,
            // four fifths down.
            paint.setTextSize(viewHeight / 8.0f);
            paint.getTextBounds(label, 0, label.length(), textBounds);
            float yPadding = viewHeight * 4 / 5.0f;
            canvas.drawText(label, xPadding, yPadding, paint);

        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (animateOnShow) {
            if (visibility == View.VISIBLE) {
                // The number must parse as an integer here, since Integer.parseInt throws on
                // anything else, the empty default included.
                int digit = Integer.parseInt(number);

                // stagger the appearance by keypad row
                switch (digit) {
                    // 0 appears after 100 ms, and the three-digit groups follow at 220, 330 and
                    // 440 ms. Any other value gets no show animation and stays at scale zero.
                    case 0:
                        animateShow(100);
                        break;
                    case 7:
                    case 8:
                    case 9:
                        animateShow(220);
                        break;
                    case 4:
                    case 5:
                    case 6:
                        animateShow(330);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        animateShow(440);
                        break;
                }

            } else {
                // Returning to scale zero lets the next show grow the view from nothing.
                setScaleX(0f);
                setScaleY(0f);
            }
        }

    }
}
