/*
 * Hosts a two-tab friends list inside a fragment and handles renaming a friend's alias.
 * FriendsTabFragment switches between a friends control and a close-friends control. It creates
 * each control the first time it is shown, and pauses and hides the one it leaves. When a page
 * started with request code 50 returns RESULT_OK with a Friend extra, the activity runs
 * ModifyAliasTask. That task posts the change to the server in the background and caches the
 * friend locally on status "0". Back on the UI thread it toasts the outcome and notifies an
 * optional listener.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FriendProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.CloseFriendsControl;
import com.teltano.loochadroid.ui.controls.FriendsCloseControl;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 好友列表页面
 */
@ActivityConfig(needLogin = true)
public class ActCampusFriendsList extends BaseActivity {
        /**
         * Kept so createFragment hands back the same fragment on repeated calls.
         */
        private FriendsTabFragment fragment;

        @Override
        protected Fragment createFragment() {
            if (fragment == null) {
                fragment = new FriendsTabFragment();
            }
            return fragment;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                // Modify friends'alias
                case 50:
                    if (resultCode == RESULT_OK) {
                        // The edited Friend is read from the result intent. No listener is given,
                        // so the outcome shows only as a toast.
                        final Friend friend = (Friend) data.getSerializableExtra("friend");
                        new ModifyAliasTask(null).execute(friend);
                    }
                    break;
            }
            // The base class still sees every result, including code 50.
            super.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Callbacks for whoever started a ModifyAliasTask; exactly one of them is called per
         * finished task while the listener is still reachable.
         */
        public interface AliasModifyListener {
            public void onAliasSuccess();

            public void onAliasFailure();
        }

        public static class ModifyAliasTask extends AsyncTask<Friend, Void, String> {
            /**
             * Held weakly so a pending task does not keep its caller alive. It stays null when no
             * listener is passed, and the task then only toasts.
             */
            private WeakReference<AliasModifyListener> listenerRef;

            public ModifyAliasTask(AliasModifyListener listener) {
                if (listener != null) {
                    this.listenerRef = new WeakReference<AliasModifyListener>(listener);
                }
            }

            @Override
            protected String doInBackground(Friend... friends) {
                return updateAlias(friends);
            }

            @Override
            protected void onPostExecute(String result) {
                onAliasResult(result);
            }

            /**
             * Only the first Friend is used. The request carries the signed-in user's id, the
             * friend record id and the friend's user id. It returns the server status string, or
             * "" when the post throws or yields no response.
             */
            protected String updateAlias(Friend... friends) {
                ServerResponse serverResponse = null;
                Friend friend = friends[0];
                Map<String ,String> params = new HashMap<>();
                params.put("user_id", AccountManager.getUserId());
                params.put("friend_record_id", friend.getId());
                params.put("friend_user_id", friend.getFriend());
                try {
                    serverResponse = NewBaseProcessor.postToCloud(params, UrlConstant.aliasFriend, friend);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 请求失败时按修改失败处理
                if (serverResponse == null) {
                    return "";
                }
                // Only on status "0" is the friend copied into a CacheFriend with pinyin enabled
                // and saved through the friend processor.
                if (serverResponse.getStatus().equals("0")) {
                    CacheFriend cacheFriend = new CacheFriend().setFriendPinyinOn(true);
                    cacheFriend.parserElement(friend);
                    ProcessorFactory.getProcessor(FriendProcessor.class).saveCacheFriend(cacheFriend);
                }
                return serverResponse.getStatus();
            }

            /**
             * Runs on the UI thread. Any status other than "0", including "", gives the failure
             * toast and onAliasFailure.
             */
            protected void onAliasResult(String status) {
                String aliasHint = status.equals("0") ? AppContext.getContext().getString(R.string.alias_modified_successfully) : AppContext.getContext().getString(R.string.alias_modified_fail);
                Toast.makeText(AppContext.getContext(), aliasHint, Toast.LENGTH_SHORT).show();
                // The reference is checked before use because the listener may have been collected
                // while the request ran.
                if (listenerRef != null && (listenerRef.get()) != null) {
                    if (status.equals("0")) {
                        listenerRef.get().onAliasSuccess();
                    } else {
                        listenerRef.get().onAliasFailure();
                    }
                }
            }
        }

        /**
         * Tab 0 holds CloseFriendsControl and tab 1 holds FriendsCloseControl; currentTab starts
         * at 0.
         */
        public static class FriendsTabFragment extends BaseFragment {
            private TextView friendTab;
            private TextView closeFriendTab;
            private View homeView;
            private View headView;
            private CloseFriendsControl friendsControl;
            private FriendsCloseControl closeFriendsControl;
            private int currentTab = 0;

            @Override
            protected View createHeadView() {
                if (headView == null) {
                    // The conversation and group entries and their dividers are hidden. That
                    // leaves two tabs, registered as head tabs in the order friend, close friend.
                    headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_friends_head_control, null);
                    homeView = headView.findViewById(R.id.id_campus_friends_head_home);
                    headView.findViewById(R.id.id_campus_friends_head_conversation).setVisibility(View.GONE);
                    headView.findViewById(R.id.id_campus_head_divider).setVisibility(View.GONE);
                    friendTab = (TextView) headView.findViewById(R.id.id_campus_friends_head_friend);
                    closeFriendTab = (TextView) headView.findViewById(R.id.id_campus_friends_head_close_friend);
                    headView.findViewById(R.id.id_campus_friends_head_group).setVisibility(View.GONE);
                    headView.findViewById(R.id.id_campus_head_divider3).setVisibility(View.GONE);
                    setHomeButton(homeView);
                    setHeadTabs(new View[]{friendTab, closeFriendTab});
                }
                return headView;
            }

            @Override
            protected boolean onTabSelected(int id, Object tag) {
                // Example: with currentTab 0, a click on the close-friend tab gives nCurrentTab 1,
                // so tab 0 is paused and hidden and tab 1 is shown. A click on the already active
                // tab, or an unknown id, returns false and changes nothing.
                int oldTab = currentTab;
                int nCurrentTab = -1;
                boolean result = true;
                if (id == R.id.id_campus_friends_head_friend) {
                    nCurrentTab = 0;
                } else if (id == R.id.id_campus_friends_head_close_friend) {
                    nCurrentTab = 1;
                }
                if (oldTab == nCurrentTab || nCurrentTab == -1) {
                    result = false;
                    return result;
                }
                currentTab = nCurrentTab;
                hideTabContent(oldTab);
                showTabContent();
                return result;
            }

            /**
             * Creates the control for currentTab on first use, attaches it and adds it to the
             * body, then resumes and shows it. Later calls only resume and show it.
             */
            private void showTabContent() {
                switch (currentTab) {
                    case 0:
                        if (friendsControl == null) {
                            friendsControl = new CloseFriendsControl(getActivity());
                            friendsControl.onAttachContext(getActivity());
                            addBodyView(friendsControl);
                        }
                        friendsControl.resume();
                        friendsControl.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        if (closeFriendsControl == null) {
                            closeFriendsControl = new FriendsCloseControl(getActivity());
                            closeFriendsControl.onAttachContext(getActivity());
                            addBodyView(closeFriendsControl);
                        }
                        closeFriendsControl.onResume();
                        closeFriendsControl.setVisibility(View.VISIBLE);
                        break;

                }
            }

            /**
             * Does nothing for a tab whose control was never created.
             */
            private void hideTabContent(int tab) {
                switch (tab) {
                    case 0:
                        if (friendsControl != null) {
                            friendsControl.pause();
                            friendsControl.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        if (closeFriendsControl != null) {
                            closeFriendsControl.onPause();
                            closeFriendsControl.setVisibility(View.GONE);
                        }
                        break;
                }
            }


            @Override
            public void onDestroy() {
                // The two controls are torn down through different calls: release for the friends
                // control and onDetach for the close-friends one.
                if (friendsControl != null) {
                    friendsControl.release();
                }
                if (closeFriendsControl != null) {
                    closeFriendsControl.onDetach();
                }
                super.onDestroy();
            }

            @Override
            public void onResume() {
                super.onResume();
                // Only the current tab's control is resumed here.
                if (currentTab == 0 && friendsControl != null) {
                    friendsControl.resume();
                } else if (currentTab == 1 && closeFriendsControl != null) {
                    closeFriendsControl.onResume();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The first onStart is where tab 0's control gets built, since currentTab starts
                // at 0. Later starts reshow whichever tab was current.
                showTabContent();
            }

            @Override
            public void onPause() {
                super.onPause();
                // Pauses every control that has been created, whichever tab is showing.
                if (friendsControl != null) {
                    friendsControl.pause();
                }
                if (closeFriendsControl != null) {
                    closeFriendsControl.onPause();
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                // Hides the current tab so that the next onStart's showTabContent resumes and
                // shows it again.
                hideTabContent(currentTab);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                Object tag = v.getTag();
                // Every head tab loses its highlight before the clicked view gets the selected
                // background and horizontal padding, even when onTabSelected then finds nothing
                // new to select.
                if (headTabs != null) {
                    for (int i = 0; i < headTabs.length; i++) {
                        headTabs[i].setBackgroundResource(R.drawable.transparent_background);
                    }
                }
                v.setBackgroundResource(R.drawable.ic_page_head_icon_selected);
                v.setPadding(getResources().getDimensionPixelSize(R.dimen.padding_head_label), 0, getResources().getDimensionPixelSize(R.dimen.padding_head_label), 0);
                onTabSelected(id, tag);
            }
        }
    }
