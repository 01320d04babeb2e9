package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

/**
 * The friends' news adapter of the news control.
 */
public class NewsAdapter extends FriendsNewsAdapter {

    public NewsAdapter(Context context) {
        super(context);
    }
}
