package com.teltano.loochadroid.loader;

import android.graphics.Bitmap;

/**
 * Receives each barcode the scanner decodes, with the frame it was read from.
 */
public interface DecodeCallback {

    void handleBarcode(String data, Bitmap barcode, float scaleFactor);
}
