package com.mellevex.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The swipe-to-unlock handle; NotificationLockView moves it with the finger.
 */
public class SwipeButton extends AppCompatImageView {
    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
