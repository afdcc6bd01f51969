package gesture;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Follows the touches on a survey page whose touch listener takes every event: a tap (up near where
 * it went down) still clicks the page, whatever its type. Swipes are left to the page's gesture
 * detector.
 */
public final class TouchHelper {

    /** What a swipe on a survey page does. */
    public interface TouchListener {
        void reloadSurvey();

        void openNextPage();
    }

    private static float downX;
    private static float downY;
    private static boolean tracking;

    private TouchHelper() {
    }

    public static void handleTouch(View view, MotionEvent event, boolean isSpecialType, boolean flag,
                                   TouchListener listener) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            tracking = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && tracking) {
            tracking = false;
            int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                view.performClick();
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
    }

    /** Forgets a touch in progress (a page came back to the screen). */
    public static void reset() {
        tracking = false;
    }

    /** Drops the touch state when a page goes away. */
    public static void release() {
        tracking = false;
    }
}
