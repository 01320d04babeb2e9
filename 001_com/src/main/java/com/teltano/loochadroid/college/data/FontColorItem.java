package com.teltano.loochadroid.college.data;

/**
 * A text colour offered by the text settings dialog.
 */
public class FontColorItem {
    private final String color;

    public FontColorItem(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
