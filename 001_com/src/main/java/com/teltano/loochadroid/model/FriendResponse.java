package com.teltano.loochadroid.model;

import java.io.Serializable;

/**
 * The user's answer to a friend request: to a normal request through state (2 accept, 1
 * refuse), or to a request that came by SMS through smsState (2 accept, 3 ignore) while state
 * stays at its -100 default, which marks the SMS case.
 */
public class FriendResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    public String friendId;
    public int state = -100;
    public int smsState;
}
