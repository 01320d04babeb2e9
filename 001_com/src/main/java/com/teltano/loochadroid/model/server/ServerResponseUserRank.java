/*
 * Ranking response holder with four separate sections: userranks, competeUsers, userVoteInfoes and
 * messageRanks. Each is bound by Jackson through its getter and setter pair. Unknown keys are
 * ignored, and any section the reply omits stays null.
 */
package com.teltano.loochadroid.model.server;

import com.teltano.loochadroid.model.server.campus.CompeteUsers;
import com.teltano.loochadroid.model.server.campus.MessageRanks;
import com.teltano.loochadroid.model.server.campus.UserRanks;
import com.teltano.loochadroid.model.server.campus.UserVoteInfoes;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * 返回用户排名信息
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ServerResponseUserRank extends BaseServerResponse  {


    private static final long serialVersionUID = -3208308094664897169L;

    /**
     * Bound through getUserranks and setUserranks, so the JSON key is userranks with a lowercase
     * r. Renaming the accessors to getUserRanks and setUserRanks would change the expected key to
     * userRanks.
     */
    private UserRanks userranks;

    private CompeteUsers competeUsers;

    private UserVoteInfoes userVoteInfoes;

    private MessageRanks messageRanks;


    public UserRanks getUserranks() {
        return userranks;
    }

    public void setUserranks(UserRanks userranks) {
        this.userranks = userranks;
    }

    public CompeteUsers getCompeteUsers() {
        return competeUsers;
    }


    public void setCompeteUsers(CompeteUsers competeUsers) {
        this.competeUsers = competeUsers;
    }

    public UserVoteInfoes getUserVoteInfoes() {
        return userVoteInfoes;
    }

    public void setUserVoteInfoes(UserVoteInfoes userVoteInfoes) {
        this.userVoteInfoes = userVoteInfoes;
    }

    public MessageRanks getMessageRanks() {
        return messageRanks;
    }

    public void setMessageRanks(MessageRanks messageRanks) {
        this.messageRanks = messageRanks;
    }
}
