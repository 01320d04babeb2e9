/*
 * Adds nothing to ViewPager except a constructor that takes attributes, as layout inflation needs.
 */
package com.teltano.loochadroid;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
