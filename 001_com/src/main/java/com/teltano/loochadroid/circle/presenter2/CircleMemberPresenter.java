/*
 * Shows a circle's members from the local member table, split into admins and ordinary members,
 * and sends tag changes and removals to the server. initUIData reads the circle id, the owner id
 * and the chat flag from the intent, observes CommunityUris.memberUri and starts the first query.
 * A change notification on that URI, or a new search keyword, reruns loadMembers. MemberListLoader
 * queries the content provider by group id, plus a pinyin LIKE match when a keyword is set.
 * onMembersLoaded buckets the rows by privilege before handing them to the view. The tag-update
 * and delete loaders call CircleServerApi, and their callbacks only destroy the loader.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.api.GroupMemberApi;
import com.teltano.loochadroid.circle.cache.GroupMemberEntry;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.common.UserProfileNavigator;
import com.teltano.loochadroid.circle.presenter.CircleMemberContract;
import com.teltano.loochadroid.circle.view.CircleMemberView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CircleMemberPresenter extends ListDataPresenter<CircleMemberView> implements CircleMemberContract<CircleMemberView> {

    /**
     * Pinyin search text. It stays null until setSearchKeyword is called, and an empty or blank
     * keyword queries the whole group.
     */
    String searchKeyword;
    String enterpriseId;
    String ownerId;
    /**
     * Passed to the view and to the loader. The loader then leaves the current user out of the
     * results.
     */
    boolean isChat;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        // Without an intent nothing is loaded and no observer is registered.
        if (null != intent) {
            enterpriseId = intent.getStringExtra("enterprise_id");
            ownerId = intent.getStringExtra("owner_id");
            isChat = intent.getBooleanExtra("is_chat",false);
            getView().setChatMode(isChat);
            // Paired with unregisterAllContentObservers in onDestroy.
            registerContentObserver(CommunityUris.memberUri);
            loadMembers();
        }
    }

    @Override
    protected void onContentChange(Uri uri) {
        if (uri == CommunityUris.memberUri) {
            loadMembers();
        }
    }

    @Override
    public void onDestroy() {
        // Observers are removed before super.onDestroy tears down the rest of the presenter.
        unregisterAllContentObservers();
        super.onDestroy();
    }

    /**
     * Builds a fresh Bundle from the current field values on each call and restarts loader id
     * R.id.id_mission_accept with it.
     */
    private void loadMembers() {
        Bundle bundle = new Bundle();
        bundle.putString("group_Id", enterpriseId);
        bundle.putBoolean("is_chat",isChat);
        bundle.putString("search_student_keyword", searchKeyword);
        restartLoader(R.id.id_mission_accept, bundle, new MemberListLoader(getContext(), this));
    }

    @Override
    public void setSearchKeyword(String keyword){
        // TextUtils.equals treats two nulls as equal. The comparison is against the stored trimmed
        // value, so calling with "ab " after "ab" still reloads, even though the query is the
        // same.
        if(!TextUtils.equals(searchKeyword,keyword)){
            searchKeyword = keyword.trim();
            loadMembers();
        }
    }

    /**
     * Network step of ListDataPresenter. Its result reaches onNetDataLoadFinished.
     */
    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // The members are stored in the member table (countMembers), whose URI observer
        // reloads the visible list through loadMembers.
        return ProcessorFactory.getProcessor(GroupMemberApi.class).countMembers(enterpriseId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        // the loading hint goes; the list comes from the member table
        super.onNetDataLoadFinished(wrapper);
    }

    /**
     * Buckets rows by privilege: Integer.MAX_VALUE is inserted at the front of admins, 116 is
     * appended to admins with its userId recorded, 52 goes to normalMembers, and any other value
     * is dropped. For privileges [116, MAX, 52, 7], admins becomes [MAX, 116], normalMembers
     * becomes [52], and admin_ids holds only the 116 member's id.
     */
    private void onMembersLoaded(Loader<List<GroupMemberEntry>> loader, List<GroupMemberEntry> members) {
        destroyLoader(loader.getId());
        List<GroupMemberEntry> admins = new ArrayList<GroupMemberEntry>();
        List<GroupMemberEntry> normalMembers = new ArrayList<GroupMemberEntry>();
        List<String> admin_ids = new ArrayList<String>();
        for (int i = 0; i < members.size(); i++) {
            GroupMemberEntry member = members.get(i);
            if (member.getPrivilege() == 116 || member.getPrivilege() == Integer.MAX_VALUE) {
                // the owner goes first
                if(member.getPrivilege() == Integer.MAX_VALUE){
                    admins.add(0,member);
                }else{
                    admins.add(member);
                }
                // Only ids of privilege 116 go into admin_ids; the Integer.MAX_VALUE entry is in
                // admins but not in this list.
                if(member.getPrivilege() == 116){
                    admin_ids.add(member.userId);
                }
            } else if (member.getPrivilege() == 52) {
                normalMembers.add(member);
            }
        }
        getView().showMembers(admins, normalMembers, ownerId,admin_ids);
    }

    /**
     * Result handler for updateMemberTag. It releases the loader, and a success status triggers
     * nothing further.
     */
    private void onTagUpdated(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
        }
    }

    private void onMemberDeleted(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
        destroyLoader(loader.getId());
        if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
            // delete success
            // don't need do anything
        }
    }

    @Override
    public void onTabSelected(int tab) {
    }

    @Override
    public void updateMemberTag(GroupMemberEntry member, int tag) {
        Bundle bundle = new Bundle();
        bundle.putString("enterprise_id", enterpriseId);
        bundle.putString("_user", member.userId);
        bundle.putString("templateId", member.id);
        bundle.putInt("tag", tag);
        restartLoader(R.id.id_circle_members, bundle, new UpdateMemberTagLoader(getContext(), this));
    }

    @Override
    public void deleteMember(GroupMemberEntry member) {
        Bundle bundle = new Bundle();
        bundle.putString("enterprise_id", enterpriseId);
        bundle.putString("userId", member.userId);
        bundle.putString("templateId", member.id);
        restartLoader(R.id.id_delete, bundle, new DeleteMemberLoader(getContext(), this));
    }

    @Override
    public void returnSelectedUsers(ArrayList<CacheUser> mSelectedCaches) {
        Intent intent = new Intent();
        // The selected users are returned to the calling activity under the key "cacheContent"
        // with RESULT_OK, and this screen then closes.
        intent.putExtra("cacheContent", mSelectedCaches);
        getContext().setResult(Activity.RESULT_OK, intent);
        getContext().finish();
    }

    @Override
    public void openUserProfile(CacheUser member) {
        UserProfileNavigator.openProfile(getContext(), member);
    }

    /**
     * Local query task. It runs queryMembers in loadInBackground and hands the list to
     * onMembersLoaded.
     */
    static class MemberListLoader extends PresenterDataLoader {

        public MemberListLoader(Context context, CircleMemberPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object loadInBackground() {
            return queryMembers();
        }

        public List<GroupMemberEntry> queryMembers() {
            String groupId = getBundleArgs().getString("group_Id");
            boolean isChat = getBundleArgs().getBoolean("is_chat");
            String searchKeyword =  getBundleArgs().getString("search_student_keyword");
            List<GroupMemberEntry> members = new ArrayList<GroupMemberEntry>();
            String selection =null;
            String[] selectionArgs;
            // With keyword "li" the arguments become [groupId, "%li%"], matching any row whose
            // _pinyin contains "li". A % or _ typed in the keyword acts as a LIKE wildcard.
            if(!TextUtils.isEmpty(searchKeyword)){
                selection = "_group_id =? AND _pinyin like ?";
                selectionArgs = new String[]{
                        groupId, "%" + searchKeyword + "%"
                };
            }else{
                selection = "_group_id =?";
                selectionArgs = new String[]{
                        groupId
                };
            }
            // A null projection requests all columns for fromCursor to read, and a null sort order
            // leaves the ordering to the provider.
            Cursor cursor = getContext().getContentResolver().query(CommunityUris.memberUri, null, selection ,
                    selectionArgs, null);
            // A null cursor and an empty result both give an empty list, which onMembersLoaded
            // turns into two empty groups.
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    GroupMemberEntry member = new GroupMemberEntry();
                    member.fromCursor(cursor);
                    // in chat mode the current user is left out
                    if(isChat && member.userId.equals(LoochaCookie.getLoochaUserId())){
                        continue;
                    }
                    members.add(member);
                } while (cursor.moveToNext());
            }
            if (null != cursor) {
                cursor.close();
            }
            return members;
        }

        public void deliverMembers(Loader<List<GroupMemberEntry>> loader, List<GroupMemberEntry> members) {
            // If the presenter is already gone when the load finishes, the result is dropped.
            if (getPresenter() != null) {
                ((CircleMemberPresenter) getPresenter()).onMembersLoaded(loader, members);
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            deliverMembers(loader, (List<GroupMemberEntry>) obj);
        }

    }

    static class UpdateMemberTagLoader extends HTTPDataLoader {

        public UpdateMemberTagLoader(Context context, CircleMemberPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return executeUpdateTag();
        }

        /**
         * Sends the tag change through CircleServerApi.postMessage with the circle id, the user
         * id, the tag and the member entry's id taken from the Bundle.
         */
        public Void executeUpdateTag() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String enterpriseId = bundle.getString("enterprise_id");
            String userId = bundle.getString("_user");
            int tag = bundle.getInt("tag");
            String templateId = bundle.getString("templateId");
            ProcessorFactory.getProcessor(CircleServerApi.class).postMessage(enterpriseId, userId, tag, templateId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            onLoadFinished(loader, (EntityWrapper) obj);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // super runs first, then onTagUpdated. The cast assumes the constructor received a
            // CircleMemberPresenter.
            super.onLoadFinished(loader, wrapper);
            ((CircleMemberPresenter) getPresenter()).onTagUpdated(loader, wrapper);
        }

    }

    static class DeleteMemberLoader extends HTTPDataLoader {

        public DeleteMemberLoader(Context context, CircleMemberPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return executeDelete();
        }

        /**
         * Removes the member through CircleServerApi.kickMember using the circle id, the user id
         * and the member entry's id from the Bundle.
         */
        public Void executeDelete() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundle = getBundleArgs();
            String enterpriseId = bundle.getString("enterprise_id");
            String userId = bundle.getString("userId");
            String templateId = bundle.getString("templateId");
            ProcessorFactory.getProcessor(CircleServerApi.class).kickMember(enterpriseId, userId, templateId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object obj) {
            onLoadFinished(loader, (EntityWrapper) obj);
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
            // super runs before onMemberDeleted, and the same cast assumption as the other loaders
            // applies.
            super.onLoadFinished(loader, wrapper);
            ((CircleMemberPresenter) getPresenter()).onMemberDeleted(loader, wrapper);
        }

    }

}
