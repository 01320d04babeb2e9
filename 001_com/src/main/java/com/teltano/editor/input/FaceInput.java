package com.teltano.editor.input;

import com.teltano.loochadroid.model.FaceObject;

/**
 * The face (emoji) input of an editor's media bar.
 */
public interface FaceInput {

    /** Gets each face the user picks, to insert it into the text. */
    interface FaceListener {
        void insertFace(FaceObject face);
    }
}
