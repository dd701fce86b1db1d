package com.github.mikephil.charting.data;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
public class BarEntry extends Entry {
    private final float[] yVals;

    /** A stacked bar; its y is the sum of the stack. */
    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        for (float val : vals) {
            sum += val;
        }
        return sum;
    }
}
