/*
 * View contract that shows a community entry and takes an avatar Bitmap, added to the
 * IViewDataLoading callbacks.
 */
package com.teltano.loochadroid.circle.view;

import android.graphics.Bitmap;

import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.mvp.view.IViewDataLoading;

public interface CircleAvatarView extends IViewDataLoading {
    void showCircle(CommunityEntry entry);
    void setAvatar(Bitmap bitmap);
}
