/*
 * Carries a numeric status code and message explaining why a video is unavailable;
 * ERR_VIDEO_MISSING is one such code.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

public class VideoError implements Serializable {
    public static final int ERR_VIDEO_MISSING = -1004;
    /**
     * statusCode :错误码
     */
    public int statusCode;

    /**
     * error :错误描述
     */
    public String error;
}
