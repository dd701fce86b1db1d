package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
public class YAxis extends AxisBase {
}
