package com.github.mikephil.charting.data;

import java.util.Collections;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    /** A pie has one data set. */
    public PieDataSet getDataSet() {
        return getDataSets().get(0);
    }
}
