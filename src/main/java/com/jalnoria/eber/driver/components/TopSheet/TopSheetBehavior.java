package com.jalnoria.eber.driver.components.TopSheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;

/**
 * A sheet that hangs from the top of a CoordinatorLayout: collapsed (4) it sits just above the top
 * edge, expanded (3) it shows whole. setState moves it there at once and reports the slide offset
 * (0 closed, 1 open) and the new state to the callback.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    private int state = STATE_COLLAPSED;
    private TopSheetCallback callback;
    private WeakReference<V> sheet;

    public TopSheetBehavior() {
    }

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The behaviour of a CoordinatorLayout child; one is set on it when its layout names none. */
    @SuppressWarnings("unchecked")
    public static <V extends View> TopSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) params;
        if (layoutParams.getBehavior() == null) {
            layoutParams.setBehavior(new TopSheetBehavior<V>());
        }
        if (!(layoutParams.getBehavior() instanceof TopSheetBehavior)) {
            throw new IllegalArgumentException("The view has another behavior");
        }
        return (TopSheetBehavior<V>) layoutParams.getBehavior();
    }

    @Override
    public boolean onLayoutChild(@NonNull CoordinatorLayout parent, @NonNull V child,
                                 int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        sheet = new WeakReference<>(child);
        child.setTranslationY(state == STATE_EXPANDED ? 0 : -child.getHeight());
        return true;
    }

    public void setCallback(TopSheetCallback callback) {
        this.callback = callback;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        if (this.state == state) {
            return;
        }
        this.state = state;
        V child = sheet == null ? null : sheet.get();
        if (child == null) {
            return;
        }
        child.setTranslationY(state == STATE_EXPANDED ? 0 : -child.getHeight());
        if (callback != null) {
            callback.onSlide(child, state == STATE_EXPANDED ? 1f : 0f);
            callback.onStateChanged(child, state);
        }
    }

    public abstract static class TopSheetCallback {

        public abstract void onStateChanged(@NonNull View topSheet, int newState);

        public abstract void onSlide(@NonNull View topSheet, float slideOffset);
    }
}
