package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

// Stand-in for MPAndroidChart 3.0.x (not served here): no renderer; it keeps what it is given.
public abstract class DataSet<T extends Entry> {
    private final List<T> entries;
    private String label;
    private final List<Integer> colors = new ArrayList<>();

    /**
     * A null list is kept, so getEntryCount throws. MPAndroidChart uses an empty list instead.
     */
    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setColors(int... colors) {
        this.colors.clear();
        for (int color : colors) {
            this.colors.add(color);
        }
    }
}
