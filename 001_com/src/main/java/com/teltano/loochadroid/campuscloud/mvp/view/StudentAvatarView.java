/*
 * Extends IViewDataLoading with two independent setters, one for a CacheStudent and one for a
 * Bitmap avatar.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.graphics.Bitmap;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.mvp.view.IViewDataLoading;

public interface StudentAvatarView extends IViewDataLoading {

    public void setStudent(CacheStudent cacheStudent);

    public void setAvatar(Bitmap avatar);
}
