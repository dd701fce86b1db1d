package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
