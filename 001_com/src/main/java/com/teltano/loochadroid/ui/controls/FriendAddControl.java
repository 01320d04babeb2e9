package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.AddFriendMenuPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.BaseLoadingView;
import com.teltano.loochadroid.ui.view.BaseLayout;

/**
 * The ways to add a friend (by school, place, city, nearby, online, common friends, exact search,
 * invitation, phone or name ...): each entry hands its id to the add-friend menu presenter, which
 * opens the page for it.
 */
public class FriendAddControl extends BaseLayout<AddFriendMenuPresenter> implements BaseLoadingView, View.OnClickListener {

    private static final int[] ENTRIES = {R.id.find_friend_by_school, R.id.find_friend_by_place, R.id.find_friend_by_city,
            R.id.add_friend_by_nearby, R.id.id_load_online, R.id.add_friend_by_newest, R.id.add_friend_by_common_friend,
            R.id.add_friend_exact, R.id.add_friend_by_invite, R.id.add_friend_by_third_part_friend,
            R.id.id_search_by_phone_or_name, R.id.add_friend_by_qr_code, R.id.add_friend_by_radar,
            R.id.add_friend_by_common_school};

    public FriendAddControl(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_add_friend, this, true);
    }

    public void initView(Activity activity) {
        for (int id : ENTRIES) {
            View entry = findViewById(id);
            if (entry != null) {
                entry.setOnClickListener(this);
            }
        }
        setPresenter(new AddFriendMenuPresenter());
        getPresenter().initUIData();
    }

    @Override
    public void onClick(View v) {
        getPresenter().setPage(v.getId());
    }

    public void destroy() {
        if (getPresenter() != null) {
            getPresenter().onDestroy();
        }
    }
}
