/*
 * Reuses PageContentControl unchanged except for the layout it inflates: getInflateLayout returns
 * the chat page layout, and both constructors only pass their arguments through to the base class.
 */
package com.teltano.loochadroid.college.ui.control;

import com.teltano.loochadroid.campuscloud.ui.control.PageContentControl;
import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;

/**
 * 群聊私聊页主容器。
 */
public class ChatPageContentControl extends PageContentControl {
    public ChatPageContentControl(Context context) {
        super(context);
    }

    public ChatPageContentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.layout_chat_page_content_control;
    }

}
