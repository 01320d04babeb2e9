package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.UserEntity;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * community message entity.<br>
 * communityId:the community the message belongs to.<br>
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class CommunityMessage extends UserEntity {
    public String messageId;
    public String communityId;
    public Integer notify;
    public int disabled;
    public CommunityTask task;// community task obj
    public CommunityMAttach attach;// community task attach obj
    public String time;
    public Integer floor;

    /**
     * The id is messageId.
     */
    @Override
    public String getId() {
        return messageId;
    }

    /**
     * Returns the raw number as text, such as "0" or "1". CommunityTask instead returns "true" or
     * "false".
     */
    @Override
    public String getDisabled() {
        return String.valueOf(disabled);
    }

    @Deprecated
    public boolean forAsync = false;

}
