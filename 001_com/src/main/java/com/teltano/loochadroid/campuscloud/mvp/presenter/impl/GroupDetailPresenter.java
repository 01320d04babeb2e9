/*
 * Drives a group's home screen. It reads the group id from the launching intent and starts cursor
 * loaders for the group row and for the group's newest cached space message. It also starts a
 * network loader that refreshes messages, group data and members. When the group row loads it is
 * cached in a field, shown, and an unread-count query is restarted; when no row exists, the screen
 * hands over to the group detail screen and finishes. A broadcast receiver, registered at start
 * and unregistered in onDestroy, shows incoming group announcements in a dialog, and the remaining
 * methods launch other screens with the group id and handle results for request codes 52 and 7.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupSpace;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActRichMediaEditor;
import com.teltano.loochadroid.campuscloud.appui.dialog.LayoutDialog;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCache;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GroupDetailContract;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageActionView;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupGroupDetail;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.view.GroupAnnounceView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class GroupDetailPresenter extends BasePresenter2<SpaceMessageActionView> implements GroupDetailContract<SpaceMessageActionView> {

    /**
     * Set from the launching intent's "group_Id" extra and read by every loader, launched intent
     * and the unread-count query; an empty value ends the screen in initUIData.
     */
    private String groupId;
    /**
     * Stays null until the group query first returns a row, then is created once and refilled in
     * place on later loads; it is passed to the group detail screen and its type is read by the
     * message editor.
     */
    CacheGroup group;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // Defaults to true when there is no intent or no extra; onTabClick launches its space
        // screen with false, and false skips both space loaders below.
        boolean needLoadSpace = true;
        if (intent != null) {
            groupId = intent.getStringExtra("group_Id");
            needLoadSpace = intent.getBooleanExtra("need_load_space", true);
        }
        // Without a group id the activity is finished before any loader starts or the receiver is
        // registered.
        if (TextUtils.isEmpty(groupId)) {
            getContext().finish();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("group_Id", groupId);
        // The group query always runs; the local space query and the network refresh share the
        // same bundle, and each reads the id under "group_Id".
        initLoader(R.id.id_query, bundle, groupCallbacks);
        if (needLoadSpace) {
            initLoader(R.id.id_local_loading_space, bundle, spaceCallbacks);
            initLoader(R.id.id_net_loading_space, bundle, new GroupDataLoader(getContext(), this));
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.receiveGroupAnnounceAction);
        // Registered only after the id check passes; each announcement broadcast received while
        // registered opens its own dialog.
        getContext().registerReceiver(receiver, filter);

    }

    /**
     * Each broadcast carries a SpaceMessage under "cache_element"; the dialog is shown before its
     * content view is looked up and bound with the group id and a listener that dismisses the
     * dialog.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final SpaceMessage[] data = new SpaceMessage[1];
            data[0] = (SpaceMessage) intent.getSerializableExtra("cache_element");
            final LayoutDialog groupAnnounceDialog = new LayoutDialog(getContext(), R.layout.layout_group_announce_view);
            groupAnnounceDialog.show();
            GroupAnnounceView groupAnnounceView = (GroupAnnounceView) groupAnnounceDialog.getContentView().findViewById(R.id.id_content_area);
            groupAnnounceView.bind(data[0], groupId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupAnnounceDialog.dismiss();
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws when the receiver was never registered, as after the early
            // return in initUIData; the exception is ignored so teardown carries on.
            getContext().unregisterReceiver(receiver);
        } catch (Exception ex) {
        }
    }

    /**
     * Queries the newest cached space message of area 5 owned by this group; the LIMIT 1 appended
     * to the sort order keeps the cursor to at most one row.
     */
    private LoaderManager.LoaderCallbacks<Cursor> spaceCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String ownerId = args.getString("group_Id");

            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.spaceAreaQueryUri);
            loader.setSelection("_area=? and _owner=?");
            loader.setSelectionArgs(new String[]{String.valueOf(5), ownerId});
            loader.setSortOrder("_create_time DESC LIMIT 1");
            return loader;
        }


        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            CacheSpaceMessage cacheSpaceMessage = null;
            // An empty or null cursor leaves cacheSpaceMessage null, and that null is still passed
            // to showSpaceMessage.
            if (data != null && data.moveToFirst()) {
                cacheSpaceMessage = new CacheSpaceMessage();
                cacheSpaceMessage.fromCursor(data);
            }
            getView().showSpaceMessage(cacheSpaceMessage);
            // A message created within about ten seconds is first shown and then passed to
            // removeSpaceMessage; older messages stay as shown.
            if (cacheSpaceMessage != null && isRecent(cacheSpaceMessage.getCreate_time())) {
                getView().removeSpaceMessage(cacheSpaceMessage);
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * True when fewer than 11 whole seconds have passed since timeStamp, or when timeStamp lies in
     * the future: 8,500 ms gives sec 8 and true, 12,000 ms gives sec 12 and false, and a negative
     * distance makes every unit zero or below and also returns true.
     */
    private boolean isRecent(long timeStamp) {
        long timeDistance = System.currentTimeMillis() - timeStamp;
        int day = (int) (timeDistance / (24 * 60 * 60 * 1000));
        int hour = (int) (timeDistance / (60 * 60 * 1000));
        int min = (int) (timeDistance / (60 * 1000));
        int sec = (int) (timeDistance / 1000);
        return day <= 0 && hour <= 0 && min <= 0 && sec <= 10;
    }

    /**
     * Loads the group row by id; a found row is shown and triggers the unread count, a missing row
     * sends the user to the group detail screen.
     */
    private LoaderManager.LoaderCallbacks<Cursor> groupCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            String groupId = args.getString("group_Id");
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ContentUris2.groupsUri);
            loader.setSelection("_id=?");
            loader.setSelectionArgs(new String[]{groupId});
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data != null && data.moveToFirst()) {
                // The same CacheGroup instance is reused across reloads, so openGroupDetail and
                // openMessageEditor read the latest row.
                if (group == null) {
                    group = new CacheGroup();
                }
                group.fromCursor(data);
                if (getView() != null) {
                    getView().showGroup(group);
                }
                // Restarted rather than initialized, so each reload of the group row runs a fresh
                // unread-count query; that loader destroys itself after its result.
                restartLoader(R.id.id_show_unread_message, null, unreadCountCallbacks);
            } else {
                //本地无该群记录，跳到群详情页
                Intent intent = new Intent(getContext(), ActNewGroupGroupDetail.class);
                intent.putExtra("group_Id", groupId);
                CampusActivityManager.launchIntent(getContext(), intent);
                // Finishes this screen after launching the detail screen, so only the detail
                // screen remains.
                getContext().finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };

    /**
     * Reads the unread count stored under this group's id with category "6"; it takes the id from
     * the groupId field because restartLoader passes null args.
     */
    private LoaderManager.LoaderCallbacks<Cursor> unreadCountCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = new CursorLoader(getContext());
            loader.setUri(ProviderUris.unreadCountUri);
            loader.setSelection("_id = ? and _category = ? ");
            loader.setSelectionArgs(new String[]{groupId, "6"});
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            int unreadCount = 0;
            if (data != null) {
                if (data.moveToFirst()) {
                    int index = data.getColumnIndex("_unread");
                    if (index != -1) {
                        unreadCount = data.getInt(index);
                    }
                }
            }
            // Only a positive count updates the tab; zero, a missing row or a missing "_unread"
            // column leave the tab unchanged.
            if (unreadCount > 0) {
                getView().setTabIndex(unreadCount);
            }
            // Destroying the loader after one result stops further deliveries until the group row
            // reloads and restarts it.
            destroyLoader(R.id.id_show_unread_message);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }
    };

    /**
     * Network refresh for the group: doHTTPDataLoadingTask calls refreshGroupData, whose return
     * value is always null, and onLoadFinished destroys the loader after passing the result to
     * HTTPDataLoader.
     */
    static class GroupDataLoader extends HTTPDataLoader {

        public GroupDataLoader(Context context, GroupDetailPresenter spacePresenter) {
            super(context, spacePresenter);
        }

        public Void refreshGroupData() throws ConnectException, HttpException, HttpRequestStatusException {
            // The three requests run in order with the id from the loader's bundle: the message
            // area from "0", the group record, then members with "1", null and 10; an exception
            // from any one skips those after it.
            String groupId = getBundleArgs().getString("group_Id");
            ProcessorFactory.getProcessor(SpaceMessageCache.class).fetchGroupMessageArea("0", groupId);
            ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(groupId);
            ProcessorFactory.getProcessor(GroupMemberProcessor.class).fetchMembers(groupId, "1", null, 10);
            return null;
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return refreshGroupData();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            super.onLoadFinished(loader, wrapper);
            // When getPresenter returns null, the loader is not destroyed here.
            if (getPresenter() != null) {
                ((GroupDetailPresenter) getPresenter()).destroyLoader(loader.getId());
            }
        }

    }

    @Override
    public void openGroupDetail() {
        // Launched for result with request code 52, which onActivityResult checks to close this
        // screen when the detail screen asks.
        Intent intent = new Intent(getContext(), ActNewGroupGroupDetail.class);
        intent.putExtra("cache_group", group);
        intent.putExtra("group_Id", groupId);
        CampusActivityManager.launchIntentForResult(getContext(), intent, 52);
    }

    @Override
    public void onTabClick(int tabId) {
        // Only the tab layout id reacts; it logs the event and opens the space screen with
        // need_load_space false.
        if (tabId == R.id.id_tab_layout) {
            StatisticsAgentUtil.onEvent(getContext(),"E_15_12_2");
            Intent intent = new Intent(getContext(), ActCampusNewGroupSpace.class);
            intent.putExtra("group_Id", groupId);
            intent.putExtra("need_load_space", false);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void openMessageEditor() {
        Intent intent = new Intent(getContext(), ActRichMediaEditor.class);
        // The draft gets space type 5, the same value the local space query uses for _area,
        // message type 2004 and this group as owner.
        CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage(false);
        cacheSpaceMessage.setSpace_type(5);
        cacheSpaceMessage.setMessage_type(2004);
        cacheSpaceMessage.setOwner_id(groupId);
        intent.putExtra("cache_element", cacheSpaceMessage);
        intent.putExtra("title", getContext().getString(R.string.send_group_space));
        intent.putExtra("choice_for_home", true);
        // Reads group.type, so the group row must have loaded before the editor is opened.
        intent.putExtra("select_type", group.type);
        intent.putExtra("page_name", "P_15_20");
        intent.putExtra("hide_select_tag", true);
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    @Override
    public void openMessageDetail(CacheSpaceMessage cacheElement) {
        // Only messages with status 0 open a detail screen; micro-videos and pair messages use the
        // space detail screen, all others the common detail screen, and both receive the types as
        // strings.
        if (cacheElement.getStatus() == 0) {
            Intent intent = new Intent();
            if (cacheElement.isMicroVideo() || cacheElement.isPairMessage()) {
                intent.setClass(getContext(), ActCampusSpaceDetail.class);
            } else {
                intent.setClass(getContext(), ActCommonDetail.class);
            }
            intent.putExtra("cache_element", cacheElement);
            intent.putExtra("space_type", String.valueOf(cacheElement.getSpace_type()));
            intent.putExtra("message_type", String.valueOf(cacheElement.getMessage_type()));
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 52 comes from openGroupDetail; the screen closes only when the result carries
        // need_close equal to "1".
        if (requestCode == 52 && resultCode == Activity.RESULT_OK) {
            if (data != null && TextUtils.equals(data.getStringExtra("need_close"), "1")) {
                getContext().finish();
            }
        } else if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            //转发处理
            if (data != null) {
                ArrayList checkGroups = (ArrayList) data.getSerializableExtra("chat_friend_list");
                MessageContent messageContent = (MessageContent) data.getSerializableExtra("message_content");
                // Forwarding needs a message and at least one selected target, and an empty
                // content list sends nothing.
                if (messageContent != null && checkGroups != null && !checkGroups.isEmpty()) {
                    List<Object> contentList = messageContent.getContentList();
                    if (!contentList.isEmpty()) {
                        PrivateChatPresenter.forwardMessages(checkGroups, contentList);
                    }
                }
            }
        } else {
            // Other request codes, and codes 52 or 7 with a result other than OK, go to the base
            // presenter.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
