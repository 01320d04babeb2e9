/*
 * Hosts CircleDetailPresenter2 behind the layout_circle_translate content view and ignores every
 * circle and member update, since both GroupMembersView callbacks are empty.
 */
package com.teltano.loochadroid.circle;

import android.os.Bundle;

import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.presenter.CircleDetailContract;
import com.teltano.loochadroid.circle.presenter2.CircleDetailPresenter2;
import com.teltano.loochadroid.circle.view.GroupMembersView;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.ui.ActSlidingFrame;

public class ActCircleDetailPre extends ActSlidingFrame<CircleDetailContract<GroupMembersView>> implements
        GroupMembersView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView replaces the whole window content rather than only a body area.
        setContentView(R.layout.layout_circle_translate);
        setPresenter2(new CircleDetailPresenter2());
    }

    @Override
    public void showMembers(GMembers membersEntity) {
    }

    @Override
    public void showCircle(CommunityEntry circle) {
    }
}
