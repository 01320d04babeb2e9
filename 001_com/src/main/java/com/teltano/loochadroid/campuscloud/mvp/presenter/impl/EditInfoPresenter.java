/*
 * Backs a one-field edit screen whose settings come from the launching intent, and returns the
 * entered text to the caller as the activity result. When a friend is passed, the field edits that
 * friend's alias, and the updated friend is sent back along with the text.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IEditInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EditInfoView;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class EditInfoPresenter extends BasePresenter2<EditInfoView> implements IEditInfoPresenter<EditInfoView> {

    private Friend friend;
    private String title;
    /**
     * The default limit of 12 is kept when the intent has no editLimit extra.
     */
    private int editLimit = 12;
    private String tips;
    private String from;
    private String content;
    private boolean isMobile = false;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent data = getContext().getIntent();
        title = data.getStringExtra("title");
        // The current limit is passed as the default, so a missing extra keeps 12.
        editLimit = data.getIntExtra("editLimit", editLimit);
        tips = data.getStringExtra("tips");
        content = data.getStringExtra("data");
        from = data.getStringExtra("from");
        isMobile = data.getBooleanExtra("isMobile", false);
        if (data.hasExtra("friend")) {
            friend = (Friend) data.getSerializableExtra("friend");
            title = getContext().getString(R.string.menu_friends_alias);
            // The friend's alias is prefilled, falling back to the friend's name when the alias is
            // blank.
            content = friend.alias;
            if (CommonTextUtils.isBlank(content)) {
                content = friend.name;
            }
        }
        getView().setFriendName(title);
        getView().setFriendCount(editLimit);
        getView().setFriendVisible(isMobile);
        getView().setFriendRemark(content);
        getView().showFriend(friend);
    }

    @Override
    public void openItem(String item, int actionID) {
        switch (actionID) {
            case R.id.id_save:
                // Saving acts only while the over-limit tip is hidden. Otherwise this click does nothing.
                if (!getView().isOverLimitTipShown()) {
                    // An empty name is refused only when the screen was opened with from equal to
                    // "chatroom"; other callers can save an empty value.
                    if (TextUtils.isEmpty(item) && TextUtils.equals(from, "chatroom")) {
                        ToastUtil.showToastWithDuration(getContext(), R.string.write_chat_room_name, 0, 1);
                        return;
                    }
                    Intent its = new Intent();
                    its.putExtra("name", item);
                    if (friend != null) {
                        // The friend object is changed in place before it is put in the result.
                        friend.alias = item;
                        its.putExtra("friend", friend);
                    }
                    // RESULT_OK carries the text under "name", plus the friend when one was
                    // passed.
                    getContext().setResult(Activity.RESULT_OK, its);
                    getContext().finish();
                }
                break;
        }
    }
}
