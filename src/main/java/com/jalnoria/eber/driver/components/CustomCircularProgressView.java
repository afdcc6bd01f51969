package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.ProgressBar;

/**
 * The spinning circle of the trip screen's full-screen progress dialog.
 */
public class CustomCircularProgressView extends ProgressBar {

    public CustomCircularProgressView(Context context) {
        super(context);
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the circle and starts it spinning. */
    public void startProgress() {
        setIndeterminate(true);
        setVisibility(VISIBLE);
    }
}
