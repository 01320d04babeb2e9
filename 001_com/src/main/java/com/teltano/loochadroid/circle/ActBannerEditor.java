package com.teltano.loochadroid.circle;

import android.os.Bundle;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.presenter.BannerAddPresenter;
import com.teltano.loochadroid.circle.presenter2.BannerSendPresenterImpl;
import com.teltano.loochadroid.circle.view.BannerAddView;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

/**
 * The banner editor that ActAddBanner opens: it shows the picked "CacheFile" as the banner, under
 * the "title" extra, and its send button adds it to the school of "school_server_id".
 */
public class ActBannerEditor extends ActSlidingFrame<BannerAddPresenter<BannerAddView>> implements BannerAddView {
    CacheFile cacheFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_circle_banner_item);
        setTitleText(getIntent().getStringExtra("title"));
        cacheFile = (CacheFile) getIntent().getSerializableExtra("CacheFile");
        ((LoadableImageView) findViewById(R.id.id_banner_logo)).load(cacheFile.localPath);
        setTitleButtonText(R.id.id_send, getString(R.string.send));
        setPresenter2(new BannerSendPresenterImpl());
    }

    @Override
    public void onCommitClicked(int id) {
        if (id == R.id.id_send) {
            getPresenter().submitCacheFile(cacheFile);
        }
    }
}
