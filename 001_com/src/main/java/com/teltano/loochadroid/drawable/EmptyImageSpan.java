/*
 * An ImageSpan built from a null bitmap whose onAttachView hook does nothing unless a subclass
 * overrides it.
 */
package com.teltano.loochadroid.drawable;

import android.graphics.Bitmap;
import android.text.style.ImageSpan;
import android.view.View;

public class EmptyImageSpan extends ImageSpan {
    public void onAttachView(View view) {

    }

    protected EmptyImageSpan() {
        super((Bitmap) null);
    }
}
