package com.teltano.mvp.view;

/**
 * A view that takes media input: emojis, pictures, voice, and the choice to post anonymously.
 */
public interface MediaView extends IView {

    void setAnimationEmojiEnabled(boolean enabled);

    void setAnonymousEnabled(boolean enabled);

    boolean isAnonymous();
}
