// Stand-in for MPAndroidChart's YAxis: the value range the bars are drawn against (its labels are
// not drawn by the chart stand-in).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float spaceTop = 10f;

    public void setPosition(YAxisLabelPosition position) {
    }

    /** Room above the highest bar, in percent of the range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    public float getSpaceTop() {
        return spaceTop;
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }
}
