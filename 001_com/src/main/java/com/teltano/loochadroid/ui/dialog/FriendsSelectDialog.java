/*
 * Shows a friend picker inside an AbstractDialog. createContentView inflates the list layout and
 * keeps the list view, whose presenter then receives the dialog's create, resume, pause and
 * destroy calls. The title bar's back button and the OK button both just dismiss, and callers read
 * the choice afterwards through getSelectedFriends. listView is assigned only in
 * createContentView, so setChoiceLimit and getSelectedFriends rely on that having run.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.ui.control.FriendsSelectListView;
import com.teltano.loochadroid.college.R;

import java.util.List;

public class FriendsSelectDialog extends AbstractDialog {
    private FriendsSelectListView listView;
    public FriendsSelectDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView.getPresenter().initUIData();
    }

    /**
     * Configures the base class's titleBar and returns null, so no separate title view is supplied
     * from here.
     */
    @Override
    protected View initTitleBar() {
        titleBar.setTitleText(R.string.select_friends);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return null;
    }

    @Override
    protected View createContentView() {
        View content = LayoutInflater.from(context).inflate(R.layout.layout_friend_select_dialog, null);
        listView = (FriendsSelectListView) content.findViewById(R.id.id_friends);
        listView.setShowSelectionBarSearchImg(false);
        content.findViewById(com.teltano.loochadroid.vr.R.id.id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return content;
    }

    public void setChoiceLimit(int limit) {
        listView.setChoiceLimit(limit);
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.getPresenter().onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        listView.getPresenter().onPause();
    }

    /**
     * The presenter is torn down before the base class's onDestroy, the reverse of resume and
     * pause, which forward after super.
     */
    @Override
    public void onDestroy() {
        listView.getPresenter().onDestroy();
        super.onDestroy();
    }

    public List<CacheFriend> getSelectedFriends() {
        return listView.getSelectedFriends();
    }
}
