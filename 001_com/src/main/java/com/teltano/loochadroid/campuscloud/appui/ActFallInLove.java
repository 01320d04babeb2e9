/*
 * Uses a FallInLoveView built in code as the page body, on a gradient background. The activity's
 * own presenter is a plain BasePresenter, with the view's presenter added to it as a
 * sub-presenter. Choosing the settings entry in the popup menu calls load() on the view's
 * presenter.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.FallInLoveView;
import com.teltano.mvp.presenter.content.BasePresenter;

public class ActFallInLove extends ActSlidingBase {
    FallInLoveView loveView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loveView = new FallInLoveView(this);
        setBody(loveView);
        loveView.setBackgroundResource(R.drawable.bg_blue_gradient_white);
        setPresenter(new BasePresenter());
        getPresenter().addSubPresenter(loveView.getPresenter());
        setTitleResource(R.string.str_fall_in_love_one_eye);
        addPopupTextItem(R.id.id_setting, getString(R.string.str_settings));
    }

    @Override
    public void onItemSelected(int optionId) {
        switch (optionId) {
            case R.id.id_setting:
                loveView.getPresenter().load();
                break;
        }
    }

}
