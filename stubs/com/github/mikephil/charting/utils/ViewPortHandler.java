package com.github.mikephil.charting.utils;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
// The drawing area a value formatter is told about; nothing is drawn here.
public class ViewPortHandler {
}
