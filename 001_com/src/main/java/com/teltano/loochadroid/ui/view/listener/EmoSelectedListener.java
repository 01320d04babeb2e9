package com.teltano.loochadroid.ui.view.listener;

import com.teltano.loochadroid.model.FaceObject;

/**
 * Told when the user picks a face in an emotion panel.
 */
public interface EmoSelectedListener {
    void onEmoSelected(FaceObject face);
}
