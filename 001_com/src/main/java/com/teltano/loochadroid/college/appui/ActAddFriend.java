/*
 * Menu screen listing the ways to find or add friends. Each of the thirteen option views uses this
 * activity as its click listener. onClick passes the clicked view's id to the
 * AddFriendMenuPresenter, which decides the page that follows. The activity keeps no state of its
 * own.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.view.BaseLoadingView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PositionPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AddFriendMenuPresenter;

public class ActAddFriend extends ActSlidingBase<PositionPresenter2<BaseLoadingView>> implements View.OnClickListener,BaseLoadingView{

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The body layout must be set before the findViewById calls below; without it they return
        // null and setOnClickListener throws.
        setBodyLayout(R.layout.layout_add_friend);
        setTitleResource(R.string.act_add_friend);
        findViewById(R.id.find_friend_by_school).setOnClickListener(this);
        findViewById(R.id.find_friend_by_place).setOnClickListener(this);
        findViewById(R.id.find_friend_by_city).setOnClickListener(this);
        findViewById(R.id.add_friend_by_nearby).setOnClickListener(this);
        findViewById(R.id.add_friend_by_newest).setOnClickListener(this);
        findViewById(R.id.add_friend_by_common_friend).setOnClickListener(this);
        findViewById(R.id.add_friend_exact).setOnClickListener(this);
        findViewById(R.id.add_friend_by_invite).setOnClickListener(this);
        findViewById(R.id.add_friend_by_third_part_friend).setOnClickListener(this);
        findViewById(R.id.id_search_by_phone_or_name).setOnClickListener(this);
        findViewById(R.id.add_friend_by_qr_code).setOnClickListener(this);
        findViewById(R.id.add_friend_by_radar).setOnClickListener(this);
        findViewById(R.id.add_friend_by_common_school).setOnClickListener(this);
        // Clicks are delivered only after onCreate returns, so the presenter is already attached
        // when the first onClick arrives.
        attachPresenter(new AddFriendMenuPresenter());
    }

    @Override
    public void onClick(View view) {
        // The view id itself is the page key. A new option needs both a listener registration
        // above and an id the presenter handles.
        getPresenter().setPage(view.getId());
    }
}
