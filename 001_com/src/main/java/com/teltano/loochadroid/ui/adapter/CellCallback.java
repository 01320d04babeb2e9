package com.teltano.loochadroid.ui.adapter;

/**
 * The tag of a grid cell: the grid unbinds it when the cell is recycled and releases it when the
 * grid lets go of all its views.
 */
public interface CellCallback {
    void unbind();

    void release();
}
