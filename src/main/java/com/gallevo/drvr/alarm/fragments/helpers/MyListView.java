/*
 * A plain ListView subclass with only the two-argument constructor, which XML inflation calls; it
 * adds no behavior.
 */
package com.gallevo.drvr.alarm.fragments.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The driver feed's ListView, inflated by its class name from fragment_driver_feed.
 */
public class MyListView extends ListView {

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
