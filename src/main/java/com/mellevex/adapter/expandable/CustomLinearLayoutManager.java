package com.mellevex.adapter.expandable;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Layout manager of the notification list. The list's refreshes announce changed rather than
 * removed rows, so rows are laid out from the adapter as it is now, with no predictive pre-layout
 * over the old positions.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {
    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
