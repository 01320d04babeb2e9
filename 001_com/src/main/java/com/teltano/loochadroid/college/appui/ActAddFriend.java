package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.IAddFriendView;
import com.teltano.loochadroid.college.mvp.presenter.AddFriendPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.AddFriendPresenterImpl;

/**
 * Lists the ways to add a friend. Every entry forwards its view id to the presenter, which decides
 * what to open.
 */
public class ActAddFriend extends ActSlidingBase<AddFriendPresenter<IAddFriendView>> implements View.OnClickListener,IAddFriendView{

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setBodyLayout(R.layout.layout_add_friend);
        setTitleRes(R.string.act_add_friend);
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
        // The presenter is attached after the listeners. No click can arrive before onCreate
        // returns, so the order is harmless.
        attachPresenter(new AddFriendPresenterImpl());
    }

    @Override
    public void onClick(View view) {
        // The presenter dispatches on view ids, so the ids registered in onCreate are its
        // contract.
        getPresenter().onViewClick(view.getId());
    }
}
