package com.teltano.loochadroid.ui.adapter.holder;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;

/**
 * The avatar of a list row and its presence mark. A click on the row counts as a click on the
 * avatar, which opens the user.
 */
public class AvatarViewHolder implements View.OnClickListener {

    public final UserAvatarView avatarView;
    public final View presenceView;

    public AvatarViewHolder(int avatarId, int presenceId, View parent) {
        avatarView = (UserAvatarView) parent.findViewById(avatarId);
        presenceView = parent.findViewById(presenceId);
    }

    /**
     * Shows the user; clickable lets a tap open the user, showPresence shows the presence mark.
     */
    public void bind(String avatar, String name, String userId, boolean clickable, boolean showPresence) {
        avatarView.setCacheUser(new CacheUser(userId, name, avatar));
        avatarView.setClickable(clickable);
        if (presenceView != null) {
            presenceView.setVisibility(showPresence ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        avatarView.performClick();
    }
}
