package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

/**
 * Users who praised or visited, shown in the rows of the visitor list.
 */
public class PraisedAdapter extends AdapterVisitors {

    public PraisedAdapter(Context context) {
        super(context);
    }
}
