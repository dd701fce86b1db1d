package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
