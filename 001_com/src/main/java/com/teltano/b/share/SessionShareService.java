package com.teltano.b.share;

/**
 * WeChat sharing to a chat (session) instead of the moments timeline.
 */
public class SessionShareService extends WeiChatShare {

    /** WeChat's scene code for a chat. */
    static final int SCENE_SESSION = 0;

    @Override
    protected int getShareScene() {
        return SCENE_SESSION;
    }

    @Override
    public String getCallback() {
        return "WeiChatSession";
    }
}
