package com.teltano.loochadroid.ui.view.emoji;

import com.teltano.loochadroid.model.FaceObject;

/**
 * Gets the faces that a media presenter adds to the text being written.
 */
public interface EmoSelectedListener {
    void addFace(FaceObject face);
}
