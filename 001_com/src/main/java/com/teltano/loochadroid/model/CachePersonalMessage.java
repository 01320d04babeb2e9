/*
 * Serializable holder for a cached personal message. It stores the message id, display text,
 * message type, otherId, enterpriseId, a status code, a failed-job id and a conversation type,
 * with plain getters and setters and no logic.
 */
package com.teltano.loochadroid.model;

import java.io.Serializable;

public class CachePersonalMessage implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored instances readable across compatible changes to the
     * fields.
     */
    private static final long serialVersionUID = 4034919605946766462L;
    private String messageId;
    private String displayText;
    /**
     * messageType is a string, while conversationType is an int code.
     */
    private String messageType;
    private String otherId;
    private String enterpriseId;
    /**
     * status, failJobId and conversationType are primitives, so an unset value reads as 0 rather
     * than null, and 0 cannot be told apart from a value that was never set.
     */
    private int status;
    private long failJobId;
    private int conversationType;

    public String getMessageId() {
        return messageId;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getOtherId() {
        return otherId;
    }

    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFailJobId() {
        return failJobId;
    }

    public void setFailJobId(long failJobId) {
        this.failJobId = failJobId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }
}
