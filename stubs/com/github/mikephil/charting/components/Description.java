package com.github.mikephil.charting.components;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
// A chart's description label; the app only removes it (setDescription(null)).
public class Description {
}
