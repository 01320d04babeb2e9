/*
 * A serializable topic vote option that backs the VoteItem accessors with its public fields;
 * setVoteNum is the only one that writes, letting callers update the count in place.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.ui.widget.VoteItem;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 话题投票
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicVote  extends VoteItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public long messageId;
    public long voteId;
    public String voteName;
    public long voteNum;

    @Override
    public long getMessageId() {
        return messageId;
    }

    @Override
    public long getVoteId() {
        return voteId;
    }

    /**
     * Overrides the VoteItem accessor, so the name must stay as declared there.
     */
    @Override
    public String geteVoteName() {
        return voteName;
    }

    @Override
    public long getVoteNum() {
        return voteNum;
    }

    @Override
    public void setVoteNum(long voteNum) {
        this.voteNum = voteNum;
    }
}
