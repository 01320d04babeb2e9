package com.teltano.loochadroid.model;

import android.graphics.drawable.Drawable;

/**
 * An emotion picked in the face panel: its text (the code inserted into the message, empty for
 * the delete key) and the drawable shown in its place.
 */
public class FaceObject {
    private final String text;
    private final Drawable drawable;

    public FaceObject(String text, Drawable drawable) {
        this.text = text;
        this.drawable = drawable;
    }

    public String getText() {
        return text;
    }

    public Drawable getDrawable() {
        return drawable;
    }
}
