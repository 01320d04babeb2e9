package com.teltano.loochadroid.ui.view.listener;

import com.teltano.loochadroid.model.FaceObject;

/**
 * An editor with a media bar: a face picked in its emotion panel goes into its text, and its send
 * action (a head menu item) submits it.
 */
public interface MediaBarCallback extends EmoSelectedListener {

    /** The send action of the given id was chosen. */
    void submit(int sendNoticeResId);

    void insertFace(FaceObject faceObject);

    @Override
    default void onEmoSelected(FaceObject face) {
        insertFace(face);
    }
}
