package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StoreMyGiftPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.StoreMyGiftPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GiftView;
import com.teltano.loochadroid.model.server.campus.MyGiftInfo;

/**
 * My gifts of the store: the entries to liked, received and sent gifts and to the store orders.
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusMyGiftOfStore extends ActSlidingBase<StoreMyGiftPresenterContract<GiftView>> implements GiftView, View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_my_gift_of_store);
        setBodyLayout(R.layout.layout_my_gift_of_store);
        findViewById(R.id.id_my_enjoy).setOnClickListener(this);
        findViewById(R.id.id_my_rev).setOnClickListener(this);
        findViewById(R.id.id_my_send).setOnClickListener(this);
        findViewById(R.id.id_my_order).setOnClickListener(this);
        setPresenter(new StoreMyGiftPresenter());
    }

    @Override
    public void onClick(View v) {
        getPresenter().openStoreEntry(v.getId());
    }

    /** The gift info carries no field that this page shows. */
    @Override
    public void showGiftInfo(MyGiftInfo cacheGift) {
    }
}
