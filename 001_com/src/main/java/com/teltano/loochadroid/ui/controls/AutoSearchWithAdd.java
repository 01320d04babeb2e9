/*
 * A search panel header whose add button opens an invite screen. The target screen is chosen at
 * click time from the forCloseFriends flag, not when the listener is attached, so
 * setForCloseFriends can change it at any point before the click.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusCloseFriendInvite;
import com.teltano.loochadroid.ui.controls.panel.AutoSearchPanel;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * Search panel with an extra add button that opens ActCampusInviteReward (a close-friend list's:
 * ActCampusCloseFriendInvite) through CampusActivityManager.
 */
public class AutoSearchWithAdd extends AutoSearchPanel {
    protected Button addButton;
    private boolean forCloseFriends = false;
    public AutoSearchWithAdd(Context context) {
        super(context);
    }

    public AutoSearchWithAdd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_loocha_friend_list_header;
    }

    @Override
    protected void init() {
        super.init();
        // The inflated layout may lack this button, so the listener and setAddVisibility both
        // check it for null and then do nothing.
        addButton = (Button) findViewById(R.id.id_loocha_friend_add);
        if (addButton != null) {
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // a close-friend list's add button invites friends as close friends
                    Intent intent = new Intent(getContext(), forCloseFriends ? ActCampusCloseFriendInvite.class : ActCampusInviteReward.class);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
            });
        }
    }

    /**
     * Only read inside the click handler. A change applies to the next tap without reattaching the
     * listener.
     */
    public void setForCloseFriends(boolean forCloseFriends) {
        this.forCloseFriends = forCloseFriends;
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setAddVisibility(int visibility){
        if (addButton != null){
            addButton.setVisibility(visibility);
        }
    }

}
