package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text drawn with a dark outline around it, so that it reads on any picture.
 */
public class StrokeText extends TextView {

    public StrokeText(Context context) {
        super(context);
        init();
    }

    public StrokeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StrokeText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setShadowLayer(4f, 0f, 0f, Color.BLACK);
    }
}
