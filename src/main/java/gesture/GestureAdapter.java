/*
 * Maps GestureDetector callbacks onto GestureCallback. A fling becomes one of four swipes, chosen
 * by its faster velocity axis, and a tap's up event becomes onSingleTap.
 */
package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Turns a gesture detector's flings and taps into swipes in four directions and a single tap.
 */
public class GestureAdapter extends GestureDetector.SimpleOnGestureListener {

    public interface GestureCallback {
        void onSwipeRight();

        void onSwipeUp();

        void onSwipeLeft();

        void onSingleTap();

        void onSwipeDown();
    }

    private final GestureCallback callback;

    public GestureAdapter(GestureCallback callback) {
        this.callback = callback;
    }

    /**
     * Returning true claims the gesture, so the detector keeps getting its later events; with
     * false, no fling or tap up would follow.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        callback.onSingleTap();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Vertical wins only when it is strictly faster, so a tie goes horizontal. Screen y grows
        // downward: vx 300, vy -800 is a swipe up, and vx -500, vy 500 is a swipe left.
        if (Math.abs(velocityY) > Math.abs(velocityX)) {
            if (velocityY < 0) {
                callback.onSwipeUp();
            } else {
                callback.onSwipeDown();
            }
        } else if (velocityX > 0) {
            callback.onSwipeRight();
        } else {
            callback.onSwipeLeft();
        }
        return true;
    }
}
