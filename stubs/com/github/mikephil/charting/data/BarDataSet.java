// Stand-in for MPAndroidChart's BarDataSet: the bars of one series, with their value formatter.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {
    private List<BarEntry> values;
    private ValueFormatter valueFormatter = new ValueFormatter() {
    };
    private int highLightAlpha = 120;

    /**
     * The label is dropped here; MPAndroidChart keeps it as the set's label for its legend.
     */
    public BarDataSet(List<BarEntry> values, String label) {
        this.values = new ArrayList<>(values);
    }

    public void setValues(List<BarEntry> values) {
        this.values = new ArrayList<>(values);
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /** The stand-in draws no icons. */
    public void setDrawIcons(boolean enabled) {
    }

    /** How strongly a tapped bar is shaded (0-255). */
    public void setHighLightAlpha(int alpha) {
        highLightAlpha = alpha;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public ValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    @Override
    public int getHighLightAlpha() {
        return highLightAlpha;
    }
}
