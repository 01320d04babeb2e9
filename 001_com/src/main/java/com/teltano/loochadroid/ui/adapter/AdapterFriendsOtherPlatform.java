/*
 * Extends the friend recommendation list with avatar clicks turned off, and sends an invitation by
 * request when an item is clicked.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

public class AdapterFriendsOtherPlatform extends AdapterFriendsRecommend {

    public AdapterFriendsOtherPlatform(Context context) {
        super(context);
        avatarClickable = false;
    }

    @Override
    protected void handleItemClick(int position) {
        inviteByRequest(position);
    }
}
