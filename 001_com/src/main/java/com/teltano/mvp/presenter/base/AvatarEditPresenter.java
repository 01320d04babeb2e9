package com.teltano.mvp.presenter.base;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AvatarPresenterImpl;
import com.teltano.mvp.presenter.content.MediaPagerPresenter;

/**
 * Own avatar pager: editing a photo picks a new avatar for the own profile.
 */
public abstract class AvatarEditPresenter extends MediaPagerPresenter {

    /** The profile whose avatar is edited: the own one. */
    protected CacheStudent profile;

    @Override
    public void initData() {
        profile = CampusSettings.getSelfProfile();
        super.initData();
    }

    public abstract void pickAvatar(int sourceId);

    @Override
    public void editPhoto(int position) {
        pickAvatar(position);
    }

    /** Opens the user's profile page (the own one for the logged-in user). */
    public static void openProfile(Context context, CacheUser user) {
        AvatarPresenterImpl.openProfile(context, user);
    }
}
