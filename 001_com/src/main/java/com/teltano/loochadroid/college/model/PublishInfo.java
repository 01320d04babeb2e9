package com.teltano.loochadroid.college.model;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.server.IdList;

import java.util.List;

/**
 * What a post carries besides its text: the files, whether they are a video, and the friends it
 * mentions.
 */
public class PublishInfo {
    public boolean video;
    public List<CacheFile> files;
    public IdList atFriends;
}
