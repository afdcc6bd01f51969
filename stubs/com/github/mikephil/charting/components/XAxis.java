// Stand-in for MPAndroidChart's XAxis (the chart stand-in puts its labels below the bars).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public void setPosition(XAxisPosition position) {
    }

    public enum XAxisPosition {
        TOP, BOTTOM
    }
}
