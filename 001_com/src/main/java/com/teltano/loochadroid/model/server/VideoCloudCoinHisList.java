/*
 * Holds pages of coin history entries in a list that starts empty.
 */
package com.teltano.loochadroid.model.server;

import java.util.ArrayList;
import java.util.List;

public class VideoCloudCoinHisList extends CollectionBase<VideoCloudCoinHis> {

    private List<VideoCloudCoinHis> list = new ArrayList<VideoCloudCoinHis>();

    /**
     * Returns the live list, not a copy.
     */
    @Override
    public List<VideoCloudCoinHis> getList() {
        return list;
    }

    @Override
    public String getBefore() {
        // Reports the index value from CollectionBase.
        return getIndex();
    }
}
