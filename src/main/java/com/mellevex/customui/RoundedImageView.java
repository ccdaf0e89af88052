/*
 * Clips an image view's drawing to a rounded rectangle covering the whole view, with the corner
 * radius taken from the dimension resource that an attribute names.
 */
package com.mellevex.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.mellevex.notification.R;

public class RoundedImageView extends androidx.appcompat.widget.AppCompatImageView {
    private Path clipPath = new Path();
    private RectF bounds = new RectF();
    private int cornerRadiusRes;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0);
    }

    private void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0);
        // Keeps the resource id, not the pixel size; it is 0 when the attribute is absent.
        cornerRadiusRes = a.getResourceId(R.styleable.RoundedImageView_cornerRadius, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is resolved and the path rebuilt on every draw, so size changes are picked
        // up, and the id must name a dimension. The clip must be set before super.onDraw for it to
        // affect the image.
        int cornerRadius = getResources().getDimensionPixelSize(cornerRadiusRes);
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
