package com.brarono.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of RadioButtons of which one is checked (day / week / month on the analysis screen).
 */
public class SegmentedController extends RadioGroup {
    public SegmentedController(Context context) {
        super(context);
    }

    public SegmentedController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
