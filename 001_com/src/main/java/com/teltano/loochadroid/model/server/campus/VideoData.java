/*
 * Describes one playable video as parsed from JSON, ignoring unknown fields: identity, source site
 * and extractor, the available quality keys with a default, and per-quality VideoStream details in
 * streams keyed by those same quality strings, plus an optional VideoError.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoData implements Serializable {

    public boolean loadBaiduAds;
    public long sNo;
    public String title;

    /**
     * video id
     */
    public long id;
    /**
     * 视频源
     */
    public String site;

    /**
     * 视频提取器
     */
    public String extractor;

    /**
     * 视频清晰度列表
     */
    public List<String> qualities;

    /**
     * 默认清晰度
     */
    public String defaultType;
    public String cacheQuality;
    public String url;

    /**
     * 视频信息
     * key 为清晰度指征
     */
    public Map<String, VideoStream> streams;

    public VideoError error;
}
