package com.teltano.loochadroid.college.data;

/**
 * A stationery (paper style) offered by the text settings dialog.
 */
public class StationeryItem {
    private final String name;

    public StationeryItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
