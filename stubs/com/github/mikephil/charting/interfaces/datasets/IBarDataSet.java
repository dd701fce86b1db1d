package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
public interface IBarDataSet {
    int getEntryCount();

    BarEntry getEntryForIndex(int index);

    String getLabel();

    String[] getStackLabels();
}
