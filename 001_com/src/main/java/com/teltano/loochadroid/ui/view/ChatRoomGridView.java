package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.ui.widget.ExpandableHeightGridView;

/**
 * The member grid of a chat room's settings page: it sits inside the page's scrolling body, so it
 * is always as tall as all its rows.
 */
public class ChatRoomGridView extends ExpandableHeightGridView {

    public ChatRoomGridView(Context context) {
        super(context);
        setExpanded(true);
    }

    public ChatRoomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setExpanded(true);
    }
}
