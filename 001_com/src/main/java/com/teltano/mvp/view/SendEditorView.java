package com.teltano.mvp.view;

/**
 * A message editor: text with mentions, emojis and attachments.
 */
public interface SendEditorView extends CommentPanelView {

    /**
     * The screen that shows the messages the editor sends.
     */
    interface ViewListener {
    }

    /**
     * Empties the editor after a message went out.
     */
    void resetEditor();
}
