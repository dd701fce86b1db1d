package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
public abstract class Chart<T extends ChartData<?>> extends View {
    private final Legend legend = new Legend();
    private Description description = new Description();
    private T data;
    private boolean touchEnabled = true;
    private float extraRightOffset;

    protected Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Here the data is only stored. MPAndroidChart also works out the axis ranges and legend from
     * it.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data. */
    public void clear() {
        data = null;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    /** null: no description label. */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setExtraRightOffset(float offset) {
        this.extraRightOffset = offset;
    }
}
