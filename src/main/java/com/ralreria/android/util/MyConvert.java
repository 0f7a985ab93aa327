package com.ralreria.android.util;

import android.content.res.Resources;

public class MyConvert {

    /** dp to px with the screen density */
    public static int dp2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values. For example,
        // 3 dp at density 1.5 gives 4.5, then 5.0, then 5, where truncation alone would give 4.
        // System resources give the device's density.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
