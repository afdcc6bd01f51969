// Stand-in for MPAndroidChart's AxisBase: what the x and y axes share. The chart stand-in draws no
// grid and labels each bar, so grid, granularity and label count are not used.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };
    private Float axisMinimum;

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void setGranularity(float granularity) {
    }

    public void setLabelCount(int count) {
    }

    public void setLabelCount(int count, boolean force) {
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    /** The minimum then follows the data again. */
    public void resetAxisMinimum() {
        axisMinimum = null;
    }

    /** Null while the minimum follows the data. */
    public Float getCustomAxisMinimum() {
        return axisMinimum;
    }
}
