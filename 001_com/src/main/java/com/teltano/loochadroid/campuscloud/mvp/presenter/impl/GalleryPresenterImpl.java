package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.mvp.presenter.GalleryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CampusGalleryView;
import com.teltano.loochadroid.model.MediaItem;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.List;

/**
 * Shows the gallery's items ("media_items") from the one at "pic_index"; with no items there is
 * nothing to show and the page closes.
 */
public class GalleryPresenterImpl extends BasePresenter2<CampusGalleryView> implements GalleryPresenter<CampusGalleryView> {

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        List<MediaItem> items = (List<MediaItem>) intent.getSerializableExtra("media_items");
        if (items == null || items.isEmpty()) {
            getContext().finish();
            return;
        }
        int index = Math.max(0, Math.min(intent.getIntExtra("pic_index", 0), items.size() - 1));
        getView().showGallery(intent, items.get(index), items, index);
    }
}
