package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

/**
 * The rank of the best two-person posts (space area 4): each row is the pair's post, bound as the
 * pair posts of the hands list are.
 */
public class AdapterBestDoubleRank extends HandsAdapter {

    public AdapterBestDoubleRank(Context context) {
        super(context, true);
    }
}
