package com.teltano.loochadroid.college.data;

/**
 * A font size offered by the text settings dialog.
 */
public class FontSizeItem {
    private final int size;

    public FontSizeItem(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
