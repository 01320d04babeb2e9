package com.teltano.loochadroid.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One queued upload, stored in the _uploads table until it is done (see sync.UploadTask).
 * cmd 0 sends a message with its contents: state 2 saves it locally first, state 1 sends it.
 * cmd 1 handles contents alone: state 1 applies them locally, state 2 syncs them; location says
 * where (0 locally, 1 remotely, 2 both). State 3 is done.
 */
public class Upload implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The row id in _uploads; -1 until stored. */
    public long id = -1;
    public int cmd;
    public int state;
    public int location;
    /** The message, or null when only contents are uploaded. */
    public Object msg;
    /** The local id the message was saved under, used when sending it. */
    public Object msgId;
    public List<Object> content;
    public int retryCount;
    /** Drop the local copy when the send finally fails. */
    public boolean deleteOnFail;
    /** Send the contents as the anonymous visitor, not as the user. */
    public boolean isVisitorAnonymousUser;
    /** The last error, for the record. */
    public String error;

    public Upload() {
    }

    /** A message send (cmd 0) starting at the given state: 2 saves it first, 1 only sends it. */
    public Upload(Object msg, List<Object> content, int state) {
        this(0, msg, state, content, state);
    }

    public Upload(int cmd, Object msg, int location, List<Object> content, int state) {
        this.cmd = cmd;
        this.msg = msg;
        this.location = location;
        // a copy: a sender may clear its list once the upload is queued (PrivateChatPresenter.forwardMessages)
        this.content = content == null ? null : new ArrayList<Object>(content);
        this.state = state;
    }

    public void setError(String error) {
        this.error = error;
    }
}
