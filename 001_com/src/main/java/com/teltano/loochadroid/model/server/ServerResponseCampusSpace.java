/*
 * Deserializes campus-space replies and exposes the topic in spacemessage as the generic server
 * entity. Other sections, such as the caller's space, competition data, photo walls and the
 * homepage topic, stay in plain public fields.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.CampusNewComment;
import com.teltano.loochadroid.model.server.campus.EntityTopic;
import com.teltano.loochadroid.model.server.campus.InfoList;
import com.teltano.loochadroid.model.server.campus.MyTopicSpace;
import com.teltano.loochadroid.model.server.campus.PhotoWalls;
import com.teltano.loochadroid.model.server.campus.TopicMessage;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseCampusSpace extends BaseServerResponse<TopicMessage> {
    private static final long serialVersionUID = -5740637919262757534L;
    public MyTopicSpace myspace;
    public TopicMessage spacemessage;
    public CompeteInfo competeInfo;
    public CompeteArea area;
    public InfoList infoList;
    public PhotoWalls photos;
    public EntityTopic homePage;
    public CampusNewComment campusNewComment;

    /**
     * Returns spacemessage unchanged, which is null when the reply had no such section.
     */
    @Override
    public TopicMessage getServerEntity() {
        return spacemessage;
    }

    /**
     * Always null, so callers must read the specific fields for lists.
     */
    @Override
    public List<TopicMessage> getEntityList() {
        return null;
    }
}
