package com.teltano.loochadroid.ui.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The full-screen popup holding the photo tags; a tap outside the tags asks the page to hide it.
 */
public class TagPopupWindow extends PopupWindow {

    public interface TagPopupListener {
        void hideTagsPopup();

        void onTagsChanged(boolean limitChanged);
    }

    private TagPopupListener listener;

    public TagPopupWindow(View content) {
        super(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.hideTagsPopup();
                }
            }
        });
    }

    public void setTagPopupListener(TagPopupListener listener) {
        this.listener = listener;
    }
}
