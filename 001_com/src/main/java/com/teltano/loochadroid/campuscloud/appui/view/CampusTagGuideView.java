package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

/**
 * The guide shown the first time the tags page opens: how to sort the tags.
 */
public class CampusTagGuideView extends TextView {

    public CampusTagGuideView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.str_tag_guide);
    }
}
