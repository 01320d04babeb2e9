package com.teltano.loochadroid.campuscloud.mvp.model;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.model.server.ServerResponsePhotoDetail;
import com.teltano.loochadroid.model.server.campus.PhotoTag;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The tags a photo may get (type 1: all of them), fetched once and kept for the photo pages.
 */
public class TagProcessor {
    private volatile List<PhotoTag> tags = Collections.emptyList();

    public List<PhotoTag> getTags() {
        return tags;
    }

    /**
     * Fetches the tags and keeps them; returns them too.
     */
    public List<PhotoTag> fetchTags(int type) throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponsePhotoDetail response = NewBaseProcessor.queryFromCloud(headers,
                type == 1 ? ServerUrls.photoTagAll : ServerUrls.photoTagHot, null, ServerResponsePhotoDetail.class);
        if (response != null && response.photoTags != null) {
            tags = new ArrayList<PhotoTag>(response.photoTags);
        }
        return tags;
    }

    /**
     * Fetches the tags in the background, for the next time they are shown.
     */
    public void loadTags(final int type) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchTags(type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
