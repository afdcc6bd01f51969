// Stand-in for MPAndroidChart's IBarDataSet: what the chart stand-in reads from a bar data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    ValueFormatter getValueFormatter();

    int getHighLightAlpha();
}
