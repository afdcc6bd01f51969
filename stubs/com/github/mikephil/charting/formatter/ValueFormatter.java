// Stand-in for MPAndroidChart's ValueFormatter (MPAndroidChart is not served): turns values into
// the labels the chart stand-in draws.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public abstract class ValueFormatter {
    /** The text above a bar, and by default an axis label. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
