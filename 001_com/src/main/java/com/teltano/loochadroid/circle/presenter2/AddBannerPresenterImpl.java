/*
 * Passes a chosen cached file to another screen, together with the school server id this screen
 * was opened with, and then closes itself. initUIData must run before submitCacheFile, because
 * initUIData is where schoolServerId is read from the intent.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Intent;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.presenter.BannerAddPresenter;
import com.teltano.loochadroid.circle.view.BannerAddView;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class AddBannerPresenterImpl extends BasePresenter2<BannerAddView> implements BannerAddPresenter<BannerAddView> {

    /**
     * Stays null until initUIData runs, and stays null if the intent lacks the "school_server_id"
     * extra.
     */
    String schoolServerId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (null != intent) {
            schoolServerId = intent.getStringExtra("school_server_id");
        }
    }

    @Override
    public void submitCacheFile(CacheFile file) {
        Intent intent = new Intent(getContext(), AppDelegate.getInstance().getAlarmReceiver());
        intent.putExtra("school_server_id", schoolServerId);
        // The file goes under "CacheFile" and the banner-add title under "title". finish runs
        // right after startActivity, so this screen does not remain on the back stack.
        intent.putExtra("CacheFile", file);
        intent.putExtra("title", getContext().getString(R.string.str_banner_add));
        getContext().startActivity(intent);
        getContext().finish();
    }
}
