package com.teltano.loochadroid.model;

import com.teltano.loochadroid.utils.JsonUtil;

/**
 * The meta_data of a synced file: size, the picture's and its thumbnail's size, and the length of
 * audio or video. It travels as JSON in SyncFile.meta_data.
 */
public class FileMetaData {

    public long fileSize;
    public int srcWidth;
    public int srcHeight;
    public int thumbnailWidth;
    public int thumbnailHeight;
    /** Length of audio or video. */
    public long duration;
    public boolean gifFlag;

    public FileMetaData() {
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    /**
     * The JSON that JsonUtil.getObject reads back into a FileMetaData.
     */
    public String toJson() {
        return JsonUtil.getJsonString(this);
    }

    public long getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }
}
