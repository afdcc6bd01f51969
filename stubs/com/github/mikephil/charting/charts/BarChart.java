// Stand-in for MPAndroidChart's BarChart (MPAndroidChart is not served): plain bars from zero in
// slots along the x values, each value written above its bar by the data set's formatter and each
// x value labelled below by the x axis formatter; a tap on a bar reports it to the listener.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private boolean drawValueAboveBar = true;
    private float bottom, top = 1, phaseY = 1;
    private Highlight highlighted;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The enabled flag is ignored, so no shadow is ever drawn; MPAndroidChart draws a shadow
     * behind each bar when it is set.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    /** Values go above the bar tops, else just inside them. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** The left axis gives the range: its set minimum or the data's less a tenth, up to the data's top plus its space. */
    @Override
    public void notifyDataSetChanged() {
        highlighted = null;
        if (data == null || data.getYMax() < data.getYMin()) {
            return;
        }
        float range = Math.max(data.getYMax() - data.getYMin(), 1e-6f);
        Float customMin = axisLeft.getCustomAxisMinimum();
        bottom = customMin != null ? customMin : data.getYMin() - range / 10;
        top = Math.max(data.getYMax(), bottom) + range * axisLeft.getSpaceTop() / 100;
        invalidate();
    }

    /** The bars grow from zero over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(update -> {
            phaseY = (float) update.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private float slotWidth() {
        return getWidth() / (data.getXMax() - data.getXMin() + 1);
    }

    private float labelRoom() {
        return xAxis.getTextSize() * density * 2;
    }

    private float yPixel(float value) {
        float height = getHeight() - labelRoom() - data.getValueTextSize() * density * 2;
        return getHeight() - labelRoom() - (value - bottom) / (top - bottom) * height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSetCount() == 0 || data.getYMax() < data.getYMin()) {
            return;
        }
        // Only the first data set is drawn, and only it is checked on a tap; MPAndroidChart draws
        // and highlights every set.
        IBarDataSet set = data.getDataSetByIndex(0);
        float slot = slotWidth();
        boolean showValues = set.getEntryCount() < maxVisibleValueCount;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight() - labelRoom());
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            float centre = (entry.getX() - data.getXMin() + 0.5f) * slot;
            float half = slot * data.getBarWidth() / 2;
            float zero = yPixel(Math.max(0, bottom)), end = yPixel(entry.getY() * phaseY);
            // Every bar gets this fixed colour; MPAndroidChart colours bars with their data set's
            // colours.
            paint.setColor(Color.rgb(140, 234, 255));
            canvas.drawRect(centre - half, Math.min(zero, end), centre + half, Math.max(zero, end), paint);
            if (highlighted != null && highlighted.getX() == entry.getX()) {
                paint.setColor(Color.argb(set.getHighLightAlpha(), 0, 0, 0));
                canvas.drawRect(centre - half, Math.min(zero, end), centre + half, Math.max(zero, end), paint);
            }
            if (showValues) {
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(data.getValueTextSize() * density);
                float offset = (drawValueAboveBar ? -1 : 1.5f) * paint.getTextSize() * (entry.getY() < 0 ? -1 : 1);
                canvas.drawText(set.getValueFormatter().getFormattedValue(entry.getY()), centre, end + offset, paint);
            }
        }
        canvas.restore();
        if (xAxis.isEnabled()) {
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(xAxis.getTextSize() * density);
            for (int i = 0; i < set.getEntryCount(); i++) {
                float x = set.getEntryForIndex(i).getX();
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(x, xAxis),
                        (x - data.getXMin() + 0.5f) * slot, getHeight() - labelRoom() / 3, paint);
            }
        }
    }

    /** A tap in a bar's slot selects that bar; a tap elsewhere selects nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP || data == null || data.getDataSetCount() == 0) {
            return true;
        }
        float x = data.getXMin() + (float) Math.floor(event.getX() / slotWidth());
        IBarDataSet set = data.getDataSetByIndex(0);
        // A second tap on the selected bar selects it again here; MPAndroidChart instead clears
        // the selection and calls onNothingSelected.
        highlighted = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            if (entry.getX() == x) {
                highlighted = new Highlight(entry.getX());
                if (selectionListener != null) {
                    selectionListener.onValueSelected(entry, highlighted);
                }
            }
        }
        if (highlighted == null && selectionListener != null) {
            selectionListener.onNothingSelected();
        }
        invalidate();
        return true;
    }
}
