package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Dialog;
import android.content.Context;

/**
 * The members of a chat room to mention after "@": picking one tells the listener.
 */
public class AtSelectDialog extends Dialog {
    private final ChatRoomAtSelectListView listView;

    public AtSelectDialog(Context context, int theme, String groupId) {
        super(context, theme);
        listView = new ChatRoomAtSelectListView(context, groupId);
        setContentView(listView);
    }

    public void setSelectListener(ChatRoomAtSelectListView.OnMemberSelectListener listener) {
        listView.setOnSelectItemListener(listener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        listView.getPresenter().initUIData();
    }
}
