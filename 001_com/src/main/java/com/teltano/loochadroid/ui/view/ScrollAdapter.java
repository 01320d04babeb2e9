package com.teltano.loochadroid.ui.view;

import android.view.View;

/**
 * Supplies the pages of a ScrollLayout: how many there are and the view of each.
 */
public abstract class ScrollAdapter {

    public abstract int getCount();

    public abstract View instantiateItem(int position);
}
