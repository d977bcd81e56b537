package com.app.spacebarlk.sidadiya.util;

import android.app.Activity;

public class Tools {

    /**
     * The banner pager's height: half the screen width.
     */
    public static int getFeaturedNewsImageHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels / 2;
    }
}
