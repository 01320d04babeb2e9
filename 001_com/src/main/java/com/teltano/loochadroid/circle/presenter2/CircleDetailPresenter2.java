/*
 * Drives a circle detail screen: it reads a circle id from the launching intent, starts background
 * loaders for the circle info, the member list and a local content-provider row, and passes their
 * results to the view. Clicks in handleClick branch on the cached circle's privilege and owner to
 * relieve, quit or apply to join, or to open other screens. Each network action is a static
 * HTTPDataLoader subclass that reads its arguments from a Bundle, calls a server API processor and
 * hands the wrapped reply to a private callback here. Only the cursor loader fills the field
 * circle, and handleClick and both setters do nothing until it is set.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.ActCircleChat;
import com.teltano.loochadroid.circle.ActCircleDetail;
import com.teltano.loochadroid.circle.ActCircleDetailPre;
import com.teltano.loochadroid.circle.ActCircleDetailQrCode;
import com.teltano.loochadroid.circle.ActCircleMembers;
import com.teltano.loochadroid.circle.ActCircleProfileEdit;
import com.teltano.loochadroid.circle.ActCircleVerify;
import com.teltano.loochadroid.circle.ActModifyVerify;
import com.teltano.loochadroid.circle.ActReportList;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CircleServerApi;
import com.teltano.loochadroid.circle.api.GroupMemberApi;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.common.CommunityUris;
import com.teltano.loochadroid.circle.presenter.CircleDetailContract;
import com.teltano.loochadroid.circle.view.GroupMembersView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.CMember;
import com.teltano.loochadroid.model.server.Community;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class CircleDetailPresenter2 extends BasePresenter2<GroupMembersView> implements CircleDetailContract<GroupMembersView> {
    private String communityId;
    private CommunityEntry circle;
    /**
     * Defaults to true, also when the intent lacks the extra. While true, a successful info load
     * sends the user to the chat or detail screen and finishes this one; while false, initUIData
     * loads the info as well, and onApplyResult clears it so its reload does not redirect.
     */
    private boolean fromNotice = true;
    /**
     * Set when the members screen is opened; onResume then reloads the member list once and clears
     * it, so a plain resume triggers no extra request.
     */
    boolean membersOpened=false;
    /**
     * Queries CommunityUris.detailUri for the row whose _ID equals communityId. It is started only
     * on the non-pre branch of initUIData, so it is the one path that fills circle.
     */
    private LoaderManager.LoaderCallbacks<Cursor> cursorCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                onCursorLoaded(loader, data);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }

            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                CursorLoader loader = new CursorLoader(getContext());
                loader.setUri(CommunityUris.detailUri);
                loader.setSelection(BaseColumns._ID + " =?");
                loader.setSelectionArgs(new String[] { String.valueOf(communityId) });
                return loader;
            }

            public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
                // A missing cursor or a query with no rows leaves circle and the view unchanged.
                if(data == null || !data.moveToFirst()){
                    return;
                }
                // The entry is created once and refilled in place on later loads, so changes made
                // to it by setCircleType and setReceiveMsg live on the same object the view shows.
                if(circle == null){
                    circle = new CommunityEntry();
                }
                circle.fromCursor(data);
                getView().showCircle(circle);
            }

        };
    @Override
    public void initUIData(){
        super.initUIData();
        Intent intent =getContext().getIntent();
        if (intent != null)
        {
            communityId = intent.getStringExtra("community_id");
            fromNotice=intent.getBooleanExtra("is_from_notice", true);
            // A missing or empty id finishes the activity before any loader starts; when there is
            // no intent at all, communityId stays null and the loaders still start.
            if(TextUtils.isEmpty(communityId)){
                getContext().finish();
                return;
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("group_Id", communityId);
        // The pre-detail view shows a progress dialog and loads only the circle info; with
        // fromNotice true, onInfoLoaded then forwards to the chat or detail screen. Other views
        // load info only when not from a notice, and always load members and the local row.
        if(getView() instanceof ActCircleDetailPre){
            showInteractingProgressDialog(R.string.loading_please_wait);
            restartLoader(R.id.id_circle_apply,bundle,new CircleInfoLoader(getContext(),this));
        } else{
            if (!fromNotice) {
                restartLoader(R.id.id_circle_apply,bundle,new CircleInfoLoader(getContext(),this));
            }
            restartLoader(R.id.id_circle_members,bundle,new MembersLoader(getContext(),this));
            restartLoader(R.id.id_mission_need,null,cursorCallbacks);
        }
    }

    /**
     * Status codes are compared as strings. "2" shows the deleted-circle toast, notifies
     * noticeReplyUri observers and finishes; "0" redirects only while fromNotice is set and an
     * entity is present. Example: privilege 116 starts ActCircleChat with id and name; privilege 3
     * starts ActCircleDetail with the id only. A null reply or any other code just closes the
     * dialog.
     */
    private void onInfoLoaded(Loader<EntityWrapper<CommunityEntry>> loader,EntityWrapper<CommunityEntry> data){
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if(data!=null&& TextUtils.equals(data.getStatusCode(),String.valueOf(2))){
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_has_delete));
            LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.noticeReplyUri, null);
            getContext().finish();
            return;
        }else if(data != null&& TextUtils.equals(data.getStatusCode(), String.valueOf(0))){
            if(fromNotice&&data.getEntity()!=null) {
                CommunityEntry community = data.getEntity();
                // these privilege values open the circle chat, any other one the detail page
                if (community.getPrivilege() == 116 || community.getPrivilege() == 52
                        || community.getPrivilege() == Integer.MAX_VALUE) {
                    Intent intent = new Intent(getContext(), ActCircleChat.class);
                    intent.putExtra("community_id", community.id);
                    intent.putExtra("community_name", community.name);
                    getContext().startActivity(intent);
                    getContext().finish();
                } else {
                    Intent intent = new Intent(getContext(), ActCircleDetail.class);
                    intent.putExtra("community_id", community.id);
                    getContext().startActivity(intent);
                    getContext().finish();
                }
            }
        }
    }

    /**
     * The member list reaches the view only for status "0" with a non-null entity; other codes
     * show nothing.
     */
    private void onMembersLoaded(Loader<EntityWrapper<GMembers>> loader,EntityWrapper<GMembers> data){
        destroyLoader(loader.getId());
        if(TextUtils.equals(data.getStatusCode(),String.valueOf(0))&&data.getEntity()!=null){
            getView().showMembers(data.getEntity());
        }
    }

    @Override
    public void setCircleType(int category){
        if(circle!=null&&circle.getType()!=category){
            circle.setType(category);
            Bundle bundle =new Bundle();
            bundle.putSerializable("cache_element",circle);
            restartLoader(R.id.id_community,bundle,new SaveCircleLoader(getContext(),this));
        }
    }
    @Override
    public void setReceiveMsg(int type) {
        // Same pattern as setCircleType: the local receiveMsg is updated, then sent to the server
        // by reloadCommunity.
        if(circle != null && circle.receiveMsg != type){
            circle.receiveMsg = type;
            reloadCommunity();
        }
    }

    /**
     * Despite its name it reloads nothing: it sends communityId and circle.receiveMsg (as "type")
     * to CommunityTypeLoader. It reads circle, so callers must have checked it is non-null.
     */
    private void reloadCommunity() {
        Bundle bundle =new Bundle();
        bundle.putString("community_id",communityId);
        bundle.putInt("type",circle.receiveMsg);
        restartLoader(R.id.id_community,bundle,new CommunityTypeLoader(getContext(),this));
    }

    @Override
    public void handleClick(int id){
        if(circle==null)return;
        if(id==R.id.id_confirm_ok){
            // Integer.MAX_VALUE relieves the circle, 52 and 116 quit it, any other privilege applies to join
            if(circle.getPrivilege()==Integer.MAX_VALUE){
                StatisticsAgentUtil.onEvent(getContext(),"E_35_4_7");
                Bundle bundle =new Bundle();
                bundle.putString("school_server_id",circle.groupId);
                bundle.putString("enterprise_id",communityId);
                restartLoader(R.id.id_relieve_circle,bundle,new RelieveCircleLoader(getContext(),this));
            }else if(circle.getPrivilege()==52||circle.getPrivilege()==116){
                StatisticsAgentUtil.onEvent(getContext(),"E_35_4_6");
                showInteractingProgressDialog(R.string.str_process_now);
                Bundle bundle =new Bundle();
                bundle.putString("community_id",communityId);
                restartLoader(R.id.id_quit_circle,bundle,new QuitCircleLoader(getContext(),this));
            }else{
                // With no verify question the join request goes out at once with an empty answer;
                // otherwise ActCircleVerify is opened for result under request code 84, which
                // onActivityResult matches to submit the typed answer.
                if(TextUtils.isEmpty(circle.verifyQuestion)){
                    submitAnswer("");
                }else{
                    Intent intent =new Intent(getContext(), ActCircleVerify.class);
                    intent.putExtra("message_text",circle.verifyQuestion);
                    getContext().startActivityForResult(intent,84);
                }
            }
        }else if(id==R.id.id_circle_member_l){
            StatisticsAgentUtil.onEvent(getContext(),"E_35_4_3");
            // Makes onResume fetch the member list again when the user returns from the members
            // screen.
            membersOpened = true;
            Intent intent =new Intent(getContext(),ActCircleMembers.class);
            intent.putExtra("enterprise_id",communityId);
            intent.putExtra("owner_id",circle.userId);
            getContext().startActivity(intent);
        }else if(id==R.id.id_qr_code_l){
            StatisticsAgentUtil.onEvent(getContext(),"E_35_4_2");
            Intent intent = new Intent(getContext(), ActCircleDetailQrCode.class);
            // The whole entry travels serialized under "group", the key QrCodePresenter reads
            // back.
            intent.putExtra("group", circle);
            getContext().startActivity(intent);
        }else if(id==R.id.id_circle_profile_l){
            // Only the owner can edit. The fields are copied into a Community, with the int type
            // turned into a string.
            if(circle==null||!TextUtils.equals(circle.userId, LoochaCookie.getLoochaUserId()))return;
            Intent intent =new Intent(getContext(),ActCircleProfileEdit.class);
            Community community =new Community();
            community.id=circle.id;
            community.name= circle.name;
            community.description=circle.description;
            community.verifyQuestion=circle.verifyQuestion;
            community.type= String.valueOf(circle.getType());
            intent.putExtra("cacheComment", community);
            getContext().startActivity(intent);
        }else if(id==R.id.id_apply_verify_l){
            if(!TextUtils.equals(LoochaCookie.getLoochaUserId(),circle.userId))return;
            Intent intent =new Intent(getContext(),ActModifyVerify.class);
            intent.putExtra("cache_element",circle);
            getContext().startActivity(intent);
        }else if(id==R.id.id_circle_report_l){
            // Owner-only, like the verify row: the circle's complaints, which its owner lists.
            if(!TextUtils.equals(LoochaCookie.getLoochaUserId(),circle.userId))return;
            Intent intent =new Intent(getContext(),ActReportList.class);
            intent.putExtra("enterprise_id",communityId);
            getContext().startActivity(intent);
        }else if(id==R.id.id_circle_share_l){
            StatisticsAgentUtil.onEvent(getContext(),"E_35_4_5");
            // Sharing is a broadcast, not an activity start; a receiver of shareDialogAction
            // handles the id, the code and the share flags.
            Intent intent = new Intent(BroadcastActions.shareDialogAction);
            intent.putExtra("community_id", circle.id);
            intent.putExtra("code",circle.qrcode);
            intent.putExtra("share_type", 2028);
            intent.putExtra("share_need_copy", true);
            getContext().sendBroadcast(intent);
        }else if(id==R.id.id_circle_owner_l){
            StatisticsAgentUtil.onEvent(getContext(),"E_35_4_1");
            // A logged-in owner opens the live activity; anyone else opens the topic activity.
            // Both receive a CacheUser built from the creator fields.
            if(LoochaCookie.isLoggedIn()&& LoochaCookie.getLoochaUserId().equals(circle.userId)){
                Intent intent= new Intent(getContext(), AppDelegate.getInstance().getLiveActivity());
                intent.putExtra("cache_user", new CacheUser(circle.userId, circle.creatorName, circle.creatorAvatar));
                getContext().startActivity(intent);
            }else{
                CacheUser user =new CacheUser(circle.userId, circle.creatorName, circle.creatorAvatar);
                Intent intent=new Intent(getContext(), AppDelegate.getInstance().getTopicActivity());
                intent.putExtra("cache_user", user);
                getContext().startActivity(intent);
            }
        }
    }

    /**
     * Uses circle.id (not communityId) and circle.groupId as the school id. The progress dialog
     * stays up until onApplyResult closes it.
     */
    private void submitAnswer(String verify){
        Bundle bundle =new Bundle();
        bundle.putString("message_content",verify);
        bundle.putString("enterprise_id",circle.id);
        bundle.putString("school_server_id",circle.groupId);
        showInteractingProgressDialog(R.string.loading_please_wait);
        restartLoader(R.id.id_submit_answer,bundle,new SubmitAnswerLoader(getContext(),this));
    }
    @Override
    public void onResume(){
        // The super call comes first so base-class resume work runs before the members reload.
        super.onResume();
        if(membersOpened){
            Bundle bundle =new Bundle();
            bundle.putString("group_Id",communityId);
            restartLoader(R.id.id_circle_members,bundle,new MembersLoader(getContext(),this));
            membersOpened=false;
        }
    }
    /**
     * Success needs both HTTP 200 and status "0". It then marks the page as not from a notice and
     * reloads info and members under the same Bundle. Codes 104, 107, 4 and 2 are matched on the
     * status string alone, each with its own toast; any other code shows nothing.
     */
    private void onApplyResult(Loader<EntityWrapper<Void>> loader,EntityWrapper<Void> data){
        dismissInteractingProgressDialog();
        destroyLoader(loader.getId());
        if(data==null)return;
        if(data.getHttpCode()==200&&TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            SystemUtil.showShortToast(getContext().getString(R.string.str_submit_join_circle_success));
            // The circle and its members are fetched again, so the page shows the new member at
            // once (the refreshed circle is stored, and the row's loader shows it); the page stays
            // a plain circle page. My circles reloads on noticeReplyUri.
            fromNotice = false;
            Bundle bundle = new Bundle();
            bundle.putString("group_Id", communityId);
            restartLoader(R.id.id_circle_apply, bundle, new CircleInfoLoader(getContext(), this));
            restartLoader(R.id.id_circle_members, bundle, new MembersLoader(getContext(), this));
            LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.noticeReplyUri, null);
        }else if(TextUtils.equals(data.getStatusCode(),String.valueOf(104))){
            SystemUtil.showShortToast(getContext().getString(R.string.str_already_apply_task));
        }else if(TextUtils.equals(data.getStatusCode(),String.valueOf(107))){
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_overflow));
        }else if(TextUtils.equals(data.getStatusCode(),String.valueOf(4))){
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_school_fail));
        }else if(TextUtils.equals(data.getStatusCode(),String.valueOf(2))){
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_not_exist));
        }
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only a confirmed result of request 84 submits the answer, read from the "result" extra;
        // cancels and other requests go to the base class.
        if(requestCode == 84 && resultCode == Activity.RESULT_OK){
            String content =data.getStringExtra("result");
            submitAnswer(content);
        }else{
            super.onActivityResult(requestCode,resultCode,data);
        }
    }
    /**
     * The reply is ignored, so a failed save leaves no trace on screen.
     */
    private void onSaveResult(Loader<EntityWrapper<Void>> loader,EntityWrapper<Void> data){
        destroyLoader(loader.getId());
    }
    /**
     * Only status "0" gives feedback: a toast, a noticeReplyUri notification, RESULT_OK for the
     * caller and finish. Other codes are silent.
     */
    private void onRelieveResult(Loader<EntityWrapper<Void>> loader,EntityWrapper<Void> data){
        destroyLoader(loader.getId());
        if(TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_del_success));
            LoochaApplication.getInstance().getContentResolver().notifyChange(CommunityUris.noticeReplyUri, null);
            getContext().setResult(Activity.RESULT_OK);
            getContext().finish();
        }
    }

    /**
     * Unlike relieve, every code other than "0" shows the quit-failed toast, and success sends no
     * noticeReplyUri notification before RESULT_OK and finish.
     */
    private void onQuitResult(Loader<EntityWrapper<Void>> loader,EntityWrapper<Void> data){
        destroyLoader(loader.getId());
        dismissInteractingProgressDialog();
        if(TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_quit_success));
            getContext().setResult(Activity.RESULT_OK);
            getContext().finish();
        }else{
            SystemUtil.showShortToast(getContext().getString(R.string.str_circle_quit_fail));
        }
    }

    /**
     * Like onSaveResult, only frees the loader id; the local receiveMsg stays as set.
     */
    private void onTypeUpdated(Loader<EntityWrapper<Void>> loader,EntityWrapper<Void> data){
        destroyLoader(loader.getId());
    }

    /**
     * Static nested loaders hold no implicit reference to the presenter and reach it only through
     * getPresenter(). This one fetches the circle for the "group_Id" argument.
     */
    static class CircleInfoLoader extends HTTPDataLoader<CommunityEntry,CircleDetailPresenter2> {

        public CircleInfoLoader(Context context, CircleDetailPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public CommunityEntry doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchCircle();
        }

        public CommunityEntry fetchCircle() throws ConnectException, HttpException, HttpRequestStatusException {
            String communityId = getBundleArgs().getString("group_Id");
            CircleServerApi processor = ProcessorFactory.getProcessor(CircleServerApi.class);
            return processor.loadCircle(communityId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<CommunityEntry>> loader, EntityWrapper<CommunityEntry> data) {
            super.onLoadFinished(loader, data);
            // Skips the callback when the presenter is gone, after the base class has handled the
            // result.
            if (getPresenter() != null)
                getPresenter().onInfoLoaded(loader, data);
        }
    }

    /**
     * Reads the same "group_Id" key as CircleInfoLoader, so both are started with one Bundle.
     */
    static class MembersLoader extends HTTPDataLoader<GMembers,CircleDetailPresenter2> {

        public MembersLoader(Context context, CircleDetailPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public GMembers doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchMembers();
        }

        public GMembers fetchMembers() throws ConnectException, HttpException, HttpRequestStatusException {
            String communityId = getBundleArgs().getString("group_Id");
            GroupMemberApi processor = ProcessorFactory.getProcessor(GroupMemberApi.class);
            return processor.getMembers(communityId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<GMembers>> loader, EntityWrapper<GMembers> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null)
                getPresenter().onMembersLoaded(loader, data);
        }
    }

    static class SubmitAnswerLoader extends HTTPDataLoader<Void,CircleDetailPresenter2>{

        public SubmitAnswerLoader(Context context, CircleDetailPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return submitVerify();
        }

        /**
         * Builds a CMember with only verifyReply set and sends it with the community and school
         * ids. It returns null; the outcome reaches onApplyResult through the wrapper's codes.
         */
        public Void submitVerify() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundleArgs=getBundleArgs();
            String communityId=bundleArgs.getString("enterprise_id");
            String answer=bundleArgs.getString("message_content");
            String schoolId=bundleArgs.getString("school_server_id");
            CMember user=new CMember();
            user.verifyReply=answer;
            CircleServerApi processor= ProcessorFactory.getProcessor(CircleServerApi.class);
            processor.addMember(communityId,user,schoolId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader,data);
            if (getPresenter() != null)
                getPresenter().onApplyResult(loader,data);
        }
    }

    static class SaveCircleLoader extends HTTPDataLoader<Void,CircleDetailPresenter2> {

        public SaveCircleLoader(Context context, CircleDetailPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return saveCircle();
        }

        /**
         * Sends the serialized entry that setCircleType put under "cache_element", holding the
         * already changed type.
         */
        public Void saveCircle() throws ConnectException, HttpException, HttpRequestStatusException {
            CommunityEntry circle = (CommunityEntry) getBundleArgs().getSerializable("cache_element");
            CircleServerApi processor = ProcessorFactory.getProcessor(CircleServerApi.class);
            processor.saveCircleDetail(circle);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader, data);
            if (getPresenter() != null)
                getPresenter().onSaveResult(loader, data);
        }
    }
    static class RelieveCircleLoader extends HTTPDataLoader<Void,CircleDetailPresenter2> {

        public RelieveCircleLoader(Context context, CircleDetailPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return relieveCircle();
        }

        /**
         * Calls quitCommunity with the school id first and the community id second, matching the
         * keys filled in handleClick's relieve branch.
         */
        public Void relieveCircle() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundleArgs=getBundleArgs();
            String schoolId=bundleArgs.getString("school_server_id");
            String communityId=bundleArgs.getString("enterprise_id");
            CircleServerApi processor= ProcessorFactory.getProcessor(CircleServerApi.class);
            processor.quitCommunity(schoolId,communityId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader,data);
            getPresenter().onRelieveResult(loader,data);
        }
    }
    static class QuitCircleLoader extends HTTPDataLoader<Void,CircleDetailPresenter2> {

        public QuitCircleLoader(Context context, CircleDetailPresenter2 presenter) {
            super(context, presenter);
        }

        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return quitCircle();
        }

        /**
         * Calls deleteCommunity with only the community id; this is the quit branch in
         * handleClick.
         */
        public Void quitCircle() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundleArgs=getBundleArgs();
            String communityId=bundleArgs.getString("community_id");
            CircleServerApi processor= ProcessorFactory.getProcessor(CircleServerApi.class);
            processor.deleteCommunity(communityId);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader,data);
            getPresenter().onQuitResult(loader,data);
        }
    }

    static class CommunityTypeLoader extends HTTPDataLoader<Void,CircleDetailPresenter2> {
        @Override
        public Void doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return updateCommunityType();
        }

        public CommunityTypeLoader(Context context, CircleDetailPresenter2 presenter) {
            super(context, presenter);
        }

        /**
         * "type" carries circle.receiveMsg from reloadCommunity; Bundle.getInt gives 0 if the key
         * were missing.
         */
        public Void updateCommunityType() throws ConnectException, HttpException, HttpRequestStatusException {
            Bundle bundleArgs=getBundleArgs();
            String communityId=bundleArgs.getString("community_id");
            int type = bundleArgs.getInt("type");
            CircleServerApi processor= ProcessorFactory.getProcessor(CircleServerApi.class);
            processor.updateStatus(communityId, type);
            return null;
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data) {
            super.onLoadFinished(loader,data);
            getPresenter().onTypeUpdated(loader,data);
        }
    }
}
