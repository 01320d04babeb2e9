package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MemeUserView;
import com.teltano.mvp.presenter.content.BasePresenter;

/**
 * The meme school's "find Ta" page: the users recommended near the user, in a strip of covers; a
 * cover opens its user.
 */
public class ActMemeTa extends ActSlidingBase {
    MemeUserView userView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_meme_ta);
        setTitleResource(R.string.str_meme_ta);
        userView = (MemeUserView) findViewById(R.id.id_meme_user);
        // the strip's presenter hangs under this page's plain presenter, which drives its lifecycle
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(userView.getPresenter());
        userView.getPresenter().loadRecommendations();
    }
}
