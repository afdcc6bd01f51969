package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jigo.driver.R;

import org.robolectric.shadows.ShadowDialog;

/** A finger on RecyclerView rows, as the app's listeners.RecyclerItemTouchListener hears it. */
public final class Touch {

    private Touch() {
    }

    /** A tap (down and up) on the row shown at this position. */
    public static void tapRow(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + 2;
        float y = row.getTop() + 2;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the field that opens a picker (layout dialog_picker) until its rows have arrived, then the row. */
    public static void pick(Activity screen, int field, int position) {
        RecyclerView[] list = new RecyclerView[1];
        Wait.until(() -> {
            screen.findViewById(field).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            list[0] = dialog.findViewById(R.id.rcvPicker);
            if (list[0].getChildCount() > position) {
                return true;
            }
            dialog.dismiss();
            return false;
        });
        tapRow(list[0], position);
    }
}
