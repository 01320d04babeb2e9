/*
 * Backs a one-field edit screen whose title, length limit, initial text, mobile-input flag and
 * source come from the launching intent. When a serializable Friend is passed, the screen edits
 * that friend's alias instead. On save the entered text is returned as "name", plus the friend
 * with its alias updated when there is one, through the activity result, and the activity
 * finishes. An empty name from a chat room shows a reminder instead.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EditTextPresenterApi;
import com.teltano.loochadroid.campuscloud.mvp.view.EditTextView;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.BroadcastScheduler;
import com.teltano.loochadroid.utils.StringUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class EditTextPresenter extends BasePresenter2<EditTextView> implements EditTextPresenterApi<EditTextView> {

    private String title;
    private String data;
    private String tips;
    private Friend friend;
    private String from;
    /**
     * 12 is used when the intent has no "editLimit" extra.
     */
    private int editLimit = 12;
    private boolean isMobile = false;

    public void initUIData() {
        super.initUIData();

        Intent intent = getContext().getIntent();
        title = intent.getStringExtra("title");
        editLimit = intent.getIntExtra("editLimit", editLimit);
        tips = intent.getStringExtra("tips");
        data = intent.getStringExtra("data");
        from = intent.getStringExtra("from");
        isMobile = intent.getBooleanExtra("isMobile", false);

        if (intent.hasExtra("friend")) {
            friend = (Friend) intent.getSerializableExtra("friend");
            title = getContext().getString(R.string.menu_friends_alias);
            // The alias is preferred, and an empty alias falls back to the friend's name; the
            // intent's title is replaced by the friend-alias string.
            data = friend.alias;
            if (StringUtil.isEmpty(data)) {
                data = friend.name;
            }
        }

        getView().setTitle(title);
        getView().setEditLimit(editLimit);
        getView().setMobileInput(isMobile);
        getView().setText(data);
        getView().setFriend(friend);
    }

    @Override
    public void onEditAction(String alias, int action) {
        switch (action) {
            case R.id.id_save:
                // An input error reported by the view stops the save and leaves the screen open.
                if (getView().hasInputError()) {
                    break;
                }
                // An empty name is accepted except when "from" is "chatroom"; then a delayed
                // notice asks for a chat room name and the screen stays open.
                if (TextUtils.isEmpty(alias) && TextUtils.equals(from, "chatroom")) {
                    int resourceId = R.string.write_chat_room_name;
                    BroadcastScheduler.sendDelayedResourceWithExtra(getContext(), resourceId, 0, 1);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("name", alias);
                    if (friend != null) {
                        // The friend object is changed in place before it goes into the result, so
                        // the caller receives the new alias.
                        friend.alias = alias;
                        intent.putExtra("friend", friend);
                    }
                    getContext().setResult(Activity.RESULT_OK, intent);
                    getContext().finish();
                }
                break;
        }
    }
}
