/*
 * Callback that receives the count of selected items after each selection change.
 */
package com.teltano.loochadroid.ui.adapter;

public interface OnImageSelectedListener {
    public void onImageSelected(int count);
}
