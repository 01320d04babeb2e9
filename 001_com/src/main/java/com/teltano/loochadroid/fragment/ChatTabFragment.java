/*
 * Builds one of three chat pages from an integer tab type kept in the fragment's arguments, and
 * passes the fragment's start and stop on to that page's presenter. newInstance stores the type,
 * onCreate reads it back and hands it to loadTabContent, and onStart and onStop reach the
 * presenter through the inherited view field.
 */
package com.teltano.loochadroid.fragment;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.appui.view.FriendListView;
import com.teltano.loochadroid.campuscloud.appui.view.GroupView;
import com.teltano.loochadroid.ui.controls.ConversationsControl;

public class ChatTabFragment extends BaseFragment {

    private int tabType;

    public static ChatTabFragment newInstance(int tabType) {
        ChatTabFragment f = new ChatTabFragment();
        Bundle args = new Bundle();
        // The int is boxed to an Integer by putSerializable, which is why getInt can read it back
        // under the same key.
        args.putSerializable("ChatTabFragment", tabType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments tabType stays 0, so the conversations page is shown.
            tabType = getArguments().getInt("ChatTabFragment");
        }
        loadTabContent(tabType);
    }

    protected void loadTabContent(int tabType) {
        // Any value other than 0, 1 or 2 sets no view here, which is one reason onStart and onStop
        // check view for null.
        if (tabType == 0) {
            setView(new ConversationsControl(getContext()));
        } else if (tabType == 1 ){
            setView(new FriendListView(getContext()));
        } else if (tabType == 2) {
            setView(new GroupView(getContext()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(view != null && view.getPresenter() != null)
            view.getPresenter().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if(view != null && view.getPresenter() != null)
            view.getPresenter().onStop();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        if(viewCreated){
        }
    }
}
