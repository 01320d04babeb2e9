/*
 * Shows the results of one campus activity as an expandable list, where each group row is a
 * message from the activity's group and its children are the members stored against that message.
 * The host activity reads the activity info from its intent and passes it to the inner fragment.
 * The fragment queries two provider URIs and queries again whenever its content observers report a
 * change. The query callbacks rebuild the adapter's group list and its map from message id to
 * users, then refresh the list. A new result is entered on an edit screen, published as a space
 * message by a background task, and then the group's space is synced again.
 */
package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheActivityNewInfo;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.college.ui.fragment.SecondaryParentFragment;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.model.server.Content;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.model.server.campus.UserInfoes;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ResultProcessor;
import com.teltano.loochadroid.provider.processor.SpaceProcessor;
import com.teltano.loochadroid.ui.controls.ActivityResultControl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.WeakTargetTask;
import com.teltano.loochadroid.utils.QueryHandler;
import com.teltano.loochadroid.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActActivityResult extends ActSlidingBase {

    public static final String TAG = ActActivityResult.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InnerFragment fragment = new InnerFragment();
        // The fragment's loads dereference this activity info, so the intent must carry it under
        // this key. It is set on the fragment before the fragment is handed to bindNavigation.
        CacheActivityNewInfo activity = (CacheActivityNewInfo) getIntent().getSerializableExtra(
                "_activities_info");
        fragment.setActivity(activity);
        setHeadVisible(true);
        bindNavigation(fragment);
    }

    /**
     * Holds the list and the activity info. It starts both provider queries when created and feeds
     * their results into one ResultAdapter.
     */
    public static class InnerFragment extends SecondaryParentFragment implements View.OnClickListener {
        private CampusTitledHead headView;
        ExpandableListView listView;
        ResultAdapter adapter;
        private ActivityResultControl resultControl;
        CacheActivityNewInfo activity;
        /**
         * Both observers are built on this main-looper handler, so their onChange reloads start on
         * the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Any change reported on GROUP_MESSAGES_URI triggers a full re-query of the result groups.
         */
        private ContentObserver messageObserver = new ContentObserver(handler) {

            @Override
            public void onChange(boolean selfChange) {
                Logger.log(TAG, "mMessageContentObserver changed");
                loadMessages();
            }
        };
        private ContentObserver memberObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                Logger.log(TAG, "mMemberContentObserver changed");
                loadMembers();
            }
        };
        /**
         * Builds a fresh group list with one GroupInfo per message row, in the query's _time
         * order. The row id is read from the column spelled "_message_Id", while the member query
         * uses "_message_id".
         */
        private QueryHandler.QueryListener messageCallback = new QueryHandler.QueryListener() {
            @Override
            public void onQueried(Cursor cursor) {
                List<GroupInfo> list = new ArrayList<GroupInfo>();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            GroupInfo group = new GroupInfo();
                            group.messageId = cursor.getString(cursor
                                    .getColumnIndexOrThrow("_message_Id"));
                            group.title = cursor.getString(cursor.getColumnIndexOrThrow("_label"));
                            group.activity = activity;
                            list.add(group);

                            // keep the loaded state of groups that were already shown
                            if (adapter != null) {
                                // Matching is by message id against the groups the adapter holds
                                // now. A group whose members were already requested keeps
                                // membersLoaded true and is not requested again on its next
                                // expansion. With n new rows and m old groups this checks n×m
                                // pairs.
                                for (GroupInfo temp : adapter.getGroups()) {
                                    if (temp.messageId.equals(group.messageId)) {
                                        group.membersLoaded = temp.membersLoaded;
                                    }
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    // The callback owns the cursor and closes it once all rows are copied out.
                    cursor.close();
                }
                // The new list replaces the old one as a whole, so a group whose message row is
                // gone disappears from the list.
                if (adapter != null) {
                    adapter.setGroups(list);
                    adapter.notifyDataSetChanged();
                }

            }
        };
        /**
         * Groups member rows by message id. For example, rows (u1, m1), (u2, m1) and (u3, m2)
         * become the map m1 → [u1, u2] and m2 → [u3], with users kept in cursor order.
         */
        private QueryHandler.QueryListener memberCallback = new QueryHandler.QueryListener() {
            @Override
            public void onQueried(Cursor cursor) {
                Map<String, UserInfoes> map = new HashMap<String, UserInfoes>();
                UserInfoes users;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            UserEntity user = new UserEntity();
                            user.setId(cursor.getString(cursor.getColumnIndexOrThrow("_user_id")));
                            user.setAvatar(cursor.getString(cursor.getColumnIndexOrThrow("_avatar")));
                            user.setName(cursor.getString(cursor.getColumnIndexOrThrow("_name")));
                            user.setVerifyState(cursor
                                    .getString(cursor.getColumnIndexOrThrow("_verifyState")));

                            String message_id = cursor.getString(cursor
                                    .getColumnIndexOrThrow("_message_id"));
                            // Creates the UserInfoes bucket the first time a message id appears
                            // and reuses it for the following rows with that id.
                            if (map.containsKey(message_id)) {
                                users = map.get(message_id);
                            } else {
                                users = new UserInfoes();
                                map.put(message_id, users);
                            }
                            users.users.add(user);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // The whole map is swapped, so children shown for a message reflect only this
                // query's rows.
                if (adapter != null) {
                    adapter.setUserMap(map);
                    adapter.notifyDataSetChanged();
                }
            }
        };

        @Override
        protected View getHeaderView() {
            // The header is built once and reused when the view is created again, but bindHeader
            // runs on every call.
            if (headView == null) {
                headView = new CampusTitledHead(getActivity());
                headView.initView();
                headView.setTitle(R.string.campus_activities_result);
            }
            bindHeader(headView.getHeadHomeView());
            return headView;
        }

        /**
         * Queries the messages of the activity's group, sorted by _time. The results arrive in
         * messageCallback.
         */
        void loadMessages() {
            QueryHandler.getInstance().startGroupedQuery(messageCallback, ProviderUris.GROUP_MESSAGES_URI, null,
                    "_group_Id=?", new String[] { String.valueOf(activity.getGroupId()) }, null,
                    "_time");
        }

        /**
         * Queries the members of this activity across all its messages. The results arrive in
         * memberCallback, which splits them by message id.
         */
        void loadMembers() {
            QueryHandler.getInstance().startGroupedQuery(memberCallback, ProviderUris.ACTIVITY_MEMBERS_URI, null,
                    "_activity_id=?", new String[] { String.valueOf(activity.getId()) }, null,
                    "_time");
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The adapter is created before the first queries start, because both callbacks drop
            // their rows when the adapter is null.
            adapter = new ResultAdapter(this);
            // With notifyForDescendants false, only changes reported on exactly these two URIs
            // trigger a reload.
            getActivity().getContentResolver().registerContentObserver(ProviderUris.GROUP_MESSAGES_URI, false,
                    messageObserver);
            getActivity().getContentResolver().registerContentObserver(ProviderUris.ACTIVITY_MEMBERS_URI, false,
                    memberObserver);
            // Starts a space sync in the background. The queries just below it read the provider
            // right away, without waiting for the sync.
            refreshMyspace();
            loadMessages();
            loadMembers();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Removes the observers registered in onCreate, so provider changes no longer start
            // queries for this fragment once it is destroyed.
            getActivity().getContentResolver().unregisterContentObserver(messageObserver);
            getActivity().getContentResolver().unregisterContentObserver(memberObserver);
        }

        /**
         * Wraps the activity in a GroupInfo only to carry it to the task. The task reads only
         * group.activity.
         */
        public void refreshMyspace() {
            GroupInfo group = new GroupInfo();
            group.activity = activity;
            new MyspaceSyncTask(this).execute(2, group);
        }

        public void setActivity(CacheActivityNewInfo activity) {
            this.activity = activity;
        }

        @Override
        protected View createView(LayoutInflater inflater) {
            View layout = inflateContent(inflater);

            // selectFirstTab runs before the result control is set up.
            selectFirstTab();

            // The result control is created and shown once. On later view creations the existing
            // control is reused, and its list is looked up again.
            if (resultControl == null) {
                resultControl = new ActivityResultControl(getActivity());
                resultControl.initView(getActivity());
                pageControl.showContent(resultControl);
            }
            listView = (ExpandableListView) resultControl.findViewById(R.id.id_loocha_expandable_listView);
            listView.setGroupIndicator(null);
            listView.setHeaderDividersEnabled(false);

            // Transparent dividers with a fixed height leave an empty gap between rows instead of
            // a drawn line.
            listView.setDivider(getResources().getDrawable(android.R.color.transparent));
            listView.setChildDivider(getResources().getDrawable(android.R.color.transparent));
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.group_divider_height));
            // The adapter already exists from onCreate, so it may hold groups from earlier queries
            // when it is attached here.
            listView.setAdapter(adapter);
            return layout;
        }

        @Override
        public void onClick(View v) {
            // A click on a view with the group-row id opens the edit screen for a new result.
            // Every other click goes to the parent fragment.
            if (v.getId() == R.id.id_activity_result_group_view) {
                Intent intent = new Intent(getActivity(), ActCampusEdit.class);
                intent.putExtra("title", getString(R.string.campus_activities_select_create_new_result));
                // Request code 61 is the one matched in onActivityResult, which creates a result
                // from the returned text.
                startActivityForResult(intent, 61);
            } else {
                super.onClick(v);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled or failed edits return without a RESULT_OK code and create nothing.
            if (resultCode == Activity.RESULT_OK) {
                switch (requestCode) {
                case 61:
                    // The entered title comes back in the "data" extra.
                    createResult(data.getStringExtra("data"));
                    break;
                default:
                    break;
                }
            }
        }

        /**
         * Builds a GroupInfo with only a title and the activity and publishes it as a new result
         * in the background.
         */
        private void createResult(String title) {
            GroupInfo group = new GroupInfo();
            group.title = title;
            group.activity = activity;
            new PublishResultTask(this).execute(2, group);
        }

        /**
         * Called when a group is expanded for the first time. It runs ResultDeleteTask for that
         * message id in the background.
         */
        public void loadMembers(String messageId) {
            new ResultDeleteTask(this).execute(2, messageId);
        }
    }

    /**
     * Maps groups to result messages and children to the members stored under each message's id. A
     * message with no entry in the user map has no children.
     */
    public static class ResultAdapter extends BaseExpandableListAdapter {

        /**
         * A weak reference, so a click that arrives after the fragment is gone is ignored.
         */
        WeakReference<InnerFragment> fragmentRef;

        private List<GroupInfo> groups = new ArrayList<GroupInfo>();
        private Map<String, UserInfoes> userMap = new HashMap<String, UserInfoes>();
        private LayoutInflater inflater;
        /**
         * Expanded groups are tracked by position written as text, not by message id.
         */
        Set<String> expandedGroups = new HashSet<String>();

        public ResultAdapter(InnerFragment fragment) {
            fragmentRef = new WeakReference<InnerFragment>(fragment);
            inflater = LayoutInflater.from(fragment.getActivity());
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A position equal to the group count reports no children instead of reading past the
            // end of the list.
            if (groupPosition == groups.size()) {
                return 0;
            }
            GroupInfo group = groups.get(groupPosition);
            return userMap.containsKey(group.messageId) ? userMap.get(group.messageId).users.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return getGroupInfo(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return getUser(groupPosition, childPosition);
        }

        public GroupInfo getGroupInfo(int groupPosition) {
            return groups.get(groupPosition);
        }

        /**
         * Returns null when the group position is out of range or the child position is beyond
         * that message's user list. Otherwise it looks up the group's users by message id.
         */
        public UserEntity getUser(int groupPosition, int childPosition) {
            if (groupPosition < groups.size()) {
                GroupInfo group = groups.get(groupPosition);
                List<UserEntity> users = userMap.get(group.messageId).users;
                if (childPosition < users.size()) {
                    return users.get(childPosition);
                }
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, and hasStableIds returns false, which matches this.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * The list is kept by reference, not copied. Callers must call notifyDataSetChanged
         * afterwards, as both query callbacks do.
         */
        public void setGroups(List<GroupInfo> groups) {
            this.groups = groups;
        }

        public List<GroupInfo> getGroups() {
            return groups;
        }

        public void setUserMap(Map<String, UserInfoes> userMap) {
            this.userMap = userMap;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            // Recycled group views are reused as they are, and only the text, tag, listener and
            // arrow are set again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_activity_result_group, null);
                convertView.setBackgroundResource(R.drawable.bg_content_item);
            }

            GroupInfo group = getGroupInfo(groupPosition);
            TextView textView = (TextView) convertView.findViewById(R.id.id_activity_result_group_textview);
            textView.setText(group.title);

            // The position stored in the tag is what the click listener uses to expand or collapse
            // this group.
            convertView.setTag(groupPosition);
            convertView.setOnClickListener(clickListener);

            ImageView expandView = (ImageView) convertView.findViewById(R.id.id_campus_result_icon);
            // The arrow follows the expanded state passed in by the list view.
            if (isExpanded) {
                expandView.setImageResource(R.drawable.ic_arrow_expand);
            } else {
                expandView.setImageResource(R.drawable.ic_arrow_close);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            // A new row stores its holder in the default tag, while a recycled row brings its
            // holder back from that tag.
            FriendViewHolder friendViewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_loocha_result_friends_item, null);
                friendViewHolder = new FriendViewHolder();
                friendViewHolder.avatarView = (LoadableImageView) convertView
                        .findViewById(R.id.id_loocha_friends_item_avatar);
                friendViewHolder.nameView = (VerifyNameTextView) convertView
                        .findViewById(R.id.id_loocha_friends_item_name);
                convertView.setTag(friendViewHolder);
                convertView.setOnClickListener(clickListener);
            } else {
                friendViewHolder = (ActActivityResult.FriendViewHolder) convertView.getTag();
            }

            UserEntity user = getUser(groupPosition, childPosition);

            // System users get the launcher icon instead of a loaded avatar.
            if (AccountManager.isSystemUser(user.getId()) == true) {
                friendViewHolder.avatarView.setImageResource(R.drawable.ic_launcher);
            } else {
                friendViewHolder.avatarView.load(user.getAvatar());
            }

            friendViewHolder.avatarView.setVisibility(View.VISIBLE);
            friendViewHolder.nameView.setUserName(user.getName(), user.getId());
            LoochaNavigation.setVerifyNameText(friendViewHolder.nameView, user.getId());

            // The user is stored under the R.id.position key, so it sits beside the holder in the
            // default tag. The click listener reads it from there.
            convertView.setTag(R.id.position, user);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * One listener serves both row kinds and tells them apart by view id.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InnerFragment fragment = fragmentRef.get();
                // Returns early once the fragment has been collected.
                if (fragment == null) {
                    return;
                }
                if (v.getId() == R.id.id_activity_result_group_view) {
                    int groupPosition = (Integer) v.getTag();
                    // Toggles the group. Expanding it also requests that message's members once,
                    // and membersLoaded is set right after the request is started.
                    if (expandedGroups.contains("" + groupPosition)) {
                        fragment.listView.collapseGroup(groupPosition);
                        expandedGroups.remove("" + groupPosition);
                    } else {
                        fragment.listView.expandGroup(groupPosition);
                        expandedGroups.add("" + groupPosition);
                        GroupInfo group = getGroupInfo(groupPosition);
                        if (!group.membersLoaded) {
                            fragment.loadMembers(group.messageId);
                            group.membersLoaded = true;
                        }
                    }
                } else if (v.getId() == R.id.id_loocha_friends_item_group) {
                    // Opens the user's space only when the tag holds a UserEntity, so a row
                    // without a bound user does nothing.
                    Object object = v.getTag(R.id.position);
                    if (object instanceof UserEntity) {
                        UserEntity user = (UserEntity) object;
                        ChatFriend friend = new ChatFriend(user.getId(), user.getName(), user.getAvatar());
                        friend.official = false;
                        Intent intent = new Intent();
                        intent.setClass(fragment.getActivity(), ActUserSpace.class);
                        intent.putExtra("userId", friend.friendId);
                        fragment.getActivity().startActivity(intent);
                    }
                }
            }
        };
    }

    /**
     * One result row. messageId is null for the instances built only to carry the activity to a
     * task.
     */
    public static class GroupInfo {
        String messageId;
        String title;
        /**
         * Set once a member request has been made for this message. The message callback copies it
         * over when the list is rebuilt.
         */
        boolean membersLoaded;
        CacheActivityNewInfo activity;
    }

    public static class FriendViewHolder {
        LoadableImageView avatarView;
        VerifyNameTextView nameView;
    }

    /**
     * Fetches the group's space by group id and syncs it when one is found. The result is not used
     * by the fragment.
     */
    public static class MyspaceSyncTask extends WeakTargetTask<GroupInfo, Void, Myspace, InnerFragment> {

        public MyspaceSyncTask(InnerFragment fragment) {
            super(fragment);
        }

        @Override
        protected Myspace runInTarget(InnerFragment fragment, GroupInfo... params) {
            GroupInfo group = params[0];
            Myspace myspace = SpaceProcessor.getInstance().getMyspace(String.valueOf(group.activity.getGroupId()));
            if (myspace != null) {
                SpaceProcessor.getInstance().syncMyspace(myspace, String.valueOf(group.activity.getGroupId()));
            }
            return myspace;
        }
    }

    /**
     * Wraps the title in a single text MContent inside a SpaceMessage and publishes it to the
     * activity's group space.
     */
    public static class PublishResultTask extends WeakTargetTask<GroupInfo, Void, SpaceMessage, InnerFragment> {

        public PublishResultTask(InnerFragment fragment) {
            super(fragment);
        }

        @Override
        protected SpaceMessage runInTarget(InnerFragment fragment, GroupInfo... params) {
            GroupInfo group = params[0];
            String title = group.title;
            MContent mContent = new MContent();
            mContent.setType(String.valueOf(0));
            mContent.setMessage(title);
            List<MContent> contents = new ArrayList<MContent>();
            contents.add(mContent);
            Content content = new Content();
            content.content = contents;
            SpaceMessage message = new SpaceMessage();
            message.setSpace_type(String.valueOf(4));
            message.setMessage_type(String.valueOf(1710));
            message.setContent(content);
            SpaceMessage result = null;
            // Any exception is printed and returns null, and onPostTarget reads null as failure.
            try {
                result = SpaceProcessor.getInstance().publishMessage(message, String.valueOf(group.activity.getGroupId()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostTarget(InnerFragment fragment, SpaceMessage result) {
            super.onPostTarget(fragment, result);
            // Only a successful publish starts a sync of the space again.
            if (result != null) {
                Logger.log(TAG, "SpaceMessage message OK");
                fragment.refreshMyspace();
            }
        }
    }

    /**
     * Takes a message id and calls the result processor's delete for this activity and that
     * message. It always returns null.
     */
    public static class ResultDeleteTask extends WeakTargetTask<String, Void, UserInfoes, InnerFragment> {

        public ResultDeleteTask(InnerFragment fragment) {
            super(fragment);
        }

        @Override
        protected UserInfoes runInTarget(InnerFragment fragment, String... params) {
            String messageId = params[0];
            ResultProcessor.getInstance().deleteResult(String.valueOf(fragment.activity.getId()), messageId);
            return null;
        }
    }
}
