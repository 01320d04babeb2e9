/*
 * Activity that only hosts its presenter in an untitled window: it turns off the title, sets
 * sliding mode 0, attaches the presenter, shows content at once, and returns zero insets.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.GroupInviteFriendsView;
import com.teltano.loochadroid.college.mvp.presenter.GroupInviteFriendsPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.GroupInviteFriendsPresenterImpl;

public class ActGroupInviteFriends extends ActSlidingBase<GroupInviteFriendsPresenter<GroupInviteFriendsView>> implements GroupInviteFriendsView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNoTitleMode(true);
        setSlidingMode(0);
        attachPresenter(new GroupInviteFriendsPresenterImpl());
        // Content is shown right after the presenter is attached, with no body layout set here.
        showContent();
    }
    @Override
    protected int[] getPaddingInsets() {
        // Both inset arrays are zero pairs, in place of the base class values.
        return new int[]{0, 0};
    }

    @Override
    public int getThemeId() {
        // Replaces the base theme with the TransNoTitleBar style.
        return R.style.TransNoTitleBar;
    }

    @Override
    protected int[] getMarginInsets() {
        return new int[]{0, 0};
    }
}
