package com.teltano.loochadroid.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;

/**
 * The views of one page of the hot groups: three groups, each with its logo, name and member count.
 */
class GroupHotHolder {
    final View[] groupViews = new View[3];
    final UserAvatarView[] logoViews = new UserAvatarView[3];
    final TextView[] nameViews = new TextView[3];
    final TextView[] memberCountViews = new TextView[3];
}
