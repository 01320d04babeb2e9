/*
 * Page of community messages from JSON, with banner fields and a task count. The paging getters
 * turn nullable fields into strings with defaults: a missing all gives "false", and a missing
 * after or before gives "1".
 */
package com.teltano.loochadroid.model.server;

import java.util.List;
import java.util.Vector;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CommunityMessages extends CollectionBase<CommunityMessage>{

    public List<CommunityMessage> messages = new Vector<CommunityMessage>();

    private Boolean all;

    private Long after;

    private Long before;

    public Long bannerId;
    public String bannerMsg;
    public String bannerImg;
    public Integer taskCount;

    @Override
    public List<CommunityMessage> getList() {
        return messages;
    }

    @Override
    public String getAll(){
        return String.valueOf(all == null ? false : all);
    }

    @Override
    public String getAfter(){
        return String.valueOf(after == null ? 1 : after);
    }

    @Override
    public String getBefore(){
        return String.valueOf(before == null ? 1 : before);
    }

}
