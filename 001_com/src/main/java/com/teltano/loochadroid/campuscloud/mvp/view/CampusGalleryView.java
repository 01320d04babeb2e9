package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import android.content.Intent;
import com.teltano.loochadroid.model.MediaItem;
import java.util.List;

public interface CampusGalleryView extends IViewDataLoading {
    void showGallery(Intent intent, MediaItem current, List<MediaItem> data, int index);
}
