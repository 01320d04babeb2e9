package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.style.ImageSpan;

/**
 * A small icon put in a line of text in place of one character, on the baseline.
 */
public class PlainPresenter extends ImageSpan {

    public PlainPresenter(Context context, int drawableId) {
        super(context, drawableId, ALIGN_BASELINE);
    }
}
