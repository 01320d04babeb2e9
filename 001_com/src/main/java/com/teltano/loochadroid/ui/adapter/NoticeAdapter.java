package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The notices of a notice list: rows as AdapterNotices binds them; refresh hands the notices
 * opened since the last refresh to the upload queue, which marks them read, as the notice screens
 * do when they close.
 */
public class NoticeAdapter extends AdapterNotices {

    public NoticeAdapter(Context context) {
        super(context);
    }

    public void refresh() {
        List<CacheNotice> read = notifySelectionChanged();
        if (read != null) {
            UploadManager.getInstance().sendContents(new ArrayList<Object>(read));
        }
    }
}
