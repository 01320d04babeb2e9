/*
 * One page of a classify view from the server: themes, home pages and speak messages, plus markers
 * for paging between server data and local cache.
 */
package com.teltano.loochadroid.model.server.campus;

import com.teltano.loochadroid.model.server.BaseServerEntity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClassifyInfo extends BaseServerEntity {
    /**
     * Boxed types, so each marker is null when the response omits it.
     */
    public Boolean all;// 标示服务器是否有更多数据
    public Long before;// 标示拉取本地缓存数据的时间点
    public Long after;// 标示拉取服务器数据的时间点
    public List<ThemeTop> themes;
    public List<NewHomePage> newHomePages;
    public List<SpeakMessage> speaks;
    public SmallClassify classify;
    @Deprecated
    public boolean hasNew = false;
}
