/*
 * Stand-in for the feedback SDK's star rating view (outside code, not served): a RatingBar that
 * tells its listener of each change, except the ones set with notify false.
 */
package com.instabug.survey.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class RatingView extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChanged(RatingView view, float rating, boolean fromUser);
    }

    private OnRatingChangeListener listener;
    private boolean notify = true;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (notify && listener != null) {
                listener.onRatingChanged(this, rating, fromUser);
            }
        });
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float rating, boolean notify) {
        this.notify = notify;
        setRating(rating);
        this.notify = true;
    }
}
