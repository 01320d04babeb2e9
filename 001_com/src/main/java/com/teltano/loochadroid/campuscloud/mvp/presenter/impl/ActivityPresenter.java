/*
 * Drives the detail screen for one campus activity: a message waterfall read from the local store
 * for the activity's group, plus action items for enrolling, quitting, praising, requesting
 * tickets and opening related screens. Each network action starts a loader whose id names the
 * action and whose Bundle carries the group and activity ids. ActivityDataLoader maps that id to a
 * processor call in the background and passes the wrapped result to onLoaderResult, which picks a
 * handler that updates the view's action items and shows a toast. The activity field is shared by
 * almost every method, so setActivity must run before queries, network loads or clicks that
 * dereference it. The hasPraised and hasEnrolled flags decide whether a click sends a request or
 * opens a list instead.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSendSMsg;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusClassGroupSpace;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.YoungPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.ActivityNewInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageWaterfallPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityListView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActvitityPraised;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungParticipants;
import com.teltano.loochadroid.database.NewDatabaseHelper;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.model.server.campus.ActivityRealtimeInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActivityProcessor;
import com.teltano.loochadroid.provider.processor.EnrollProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class ActivityPresenter extends WaterfallPresenter<ActivityListView> implements YoungPresenter<ActivityListView> {
    /**
     * Set only through setActivity; many methods null-check it, but the selection, fetch, item and
     * several click paths dereference it directly, so it must be set before they run.
     */
    private ActivityInfo activity;
    /**
     * Becomes true once a praise request returns realtime info; after that, support clicks open
     * the praised list instead of praising again.
     */
    private boolean hasPraised = false;
    /**
     * Set false by a quit that returns status 0 and true by enroll results that confirm
     * enrollment; the enroll click uses it to choose between enrolling, quitting and a toast.
     */
    private boolean hasEnrolled = false;
    /**
     * Created lazily on the first showUploadDialog call and reused afterwards; the publish
     * listener dismisses it after any option is tapped.
     */
    CustomDialog shareDialog;

    @Override
    public void initUIData() {
        // The superclass is initialised first; the observer registered next makes later changes at
        // this URI trigger onContentChange, which reloads the first page.
        super.initUIData();
        registerContentObserver(ContentUris2.waterfallYoungQueryUri);
        // Without an activity the header stays empty; with one, the item keyed by the parsed
        // attribute is removed before the activity is shown, the same pair of calls
        // handleRefreshResult makes.
        if (activity != null) {
            getView().removeItem(ConvertUtil.stringToLong(activity.attribute));
            getView().setActivity(activity);
        }
    }

    @Override
    protected void onSendMessageReceived(CacheSendSMsg sendingMsg) {
        // Only messages sent to this screen's space type (4) and message type (1707) are cached
        // here; for example, a message with space type 4 but another message type is ignored.
        if (sendingMsg != null && ConvertUtil.stringToInt(getSpaceTypeText()) == sendingMsg.getSpace_type()
                && ConvertUtil.stringToInt(getMessageTypeText()) == sendingMsg.getMessage_type()) {
            // The type value 9 also fills the _type selection argument, so the locally saved
            // message matches this screen's query and shows up before the server echoes it.
            CacheWaterfall cache = new CacheWaterfall(registerSendMessageReceiver());
            cache.parserElement(sendingMsg);
            // A failed save or notify is printed and dropped, so the sent message then only
            // appears after a later reload.
            try {
                ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).saveWaterfall(cache, NewDatabaseHelper.getInstance().getWritableDatabase());
                ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).notifyDataChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onContentChange(Uri uri) {
        // The URI is compared by reference, so only the exact constant object resets paging; any
        // other URI is handled by the superclass.
        if (uri == ContentUris2.waterfallYoungQueryUri) {
            // Resetting the page index to "0" makes the reload start from the first page instead
            // of appending to the current one.
            mPageIndex = "0";
            loadWaterfall(false);
        } else {
            super.onContentChange(uri);
        }

    }

    protected int registerSendMessageReceiver() {
        // This fixed waterfall type is used both as the _type query argument and when caching sent
        // messages, which keeps the two in step.
        return 9;
    }


    @Override
    protected Uri getContentUri() {
        return ContentUris2.waterfallQueryUri;
    }

    @Override
    protected String getSelection() {
        // The three placeholders are filled in order by getSelectionArgs: waterfall type, owning
        // group and message type.
        return "_type=? AND _owner_id=? AND _message_type=?";
    }

    @Override
    protected String[] getSelectionArgs() {
        // Yields, for example, {"9", activity.group_id, "1707"}; a null activity throws here.
        return new String[]{String.valueOf(registerSendMessageReceiver()),
                activity.group_id, String.valueOf(1707)};
    }

    @Override
    protected String getSortOrder() {
        // Newest entries first, by descending info id.
        return "_info_id DESC";
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Fetches the current page for the activity's group with message type 1707, the same
        // message type the local selection filters on.
        return ProcessorFactory.getProcessor(SpaceMessageWaterfallPresenter.class).fetchGroupSpacePage(getPageIndex(),
                activity.group_id, String.valueOf(1707));
    }

    @Override
    protected void onWaterfallItemLoaded(CacheWaterfall cache) {
        // Decides per item whether to offer the delete menu; voting counts as started only when
        // the parsed start time is above 0 and the SNTP clock has passed it.
        long startTime = ConvertUtil.stringToLong(activity.realtimeInfo.vote_start_time);
        boolean isRewardStart = false;
        if (startTime > 0 && SntpTimeService.getInstance().getCurrentTime() > startTime) {
            isRewardStart = true;
        }
        // The delete option appears only when all four hold: logged in, the activity's
        // delete-authority bit is set, the item's publisher is the current user, and voting has
        // not started.
        if (LoochaCookie.isLoggedIn() && hasDeleteAuthority() && LoochaCookie.getLoochaUserId()
                .equals(cache.getPublisher().userId) && !isRewardStart) {
            List<Integer> listOption = new ArrayList<Integer>();
            listOption.add(R.string.menu_activity_message_delete);
            cache.setMenuOption(listOption);
        }
    }

    @Override
    public void refreshData() {
        // Starts the realtime-info request for the header and then the superclass refresh of the
        // waterfall; with no activity there is nothing to load, so the loading view is simply
        // dismissed.
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putString("key_group_id", activity.group_id);
            bundle.putString("key_activity_id", String.valueOf(activity.getId()));
            startLoader(R.id.id_refresh, bundle);
            super.refreshData();
        } else {
            getView().dismissDataLoadingView();
        }
    }

    private void enrollActivity() {
        if (activity != null) {
            // The enroll item is unchecked and relabelled as adding while the request runs;
            // showAddResult checks it again once a result arrives.
            getView().setItemChecked(R.string.str_campus_young_enroll, false);
            getView().updateItemCount(R.string.str_campus_young_enroll, R.string.str_campus_activities_proposer_adding);
            Bundle bundle = new Bundle();
            bundle.putString("key_group_id", activity.group_id);
            bundle.putString("key_activity_id", String.valueOf(activity.getId()));
            startLoader(R.id.id_enroll, bundle);
        }
    }

    private void quitEnroll() {
        if (activity != null) {
            // Same pending-state pattern as enrolling, with a deleting label; showEnrollResult
            // restores the item.
            getView().setItemChecked(R.string.str_campus_young_enroll, false);
            getView().updateItemCount(R.string.str_campus_young_enroll, R.string.str_campus_activities_proposer_deleting);
            Bundle bundle = new Bundle();
            bundle.putString("key_group_id", activity.group_id);
            bundle.putString("key_activity_id", String.valueOf(activity.getId()));
            startLoader(R.id.id_enroll_quit, bundle);
        }
    }

    private void praiseActivity() {
        if (activity != null) {
            // Only the plain support item is unchecked here; showPraiseResult re-checks whichever
            // support item the view currently shows.
            getView().setItemChecked(R.string.str_campus_young_support, false);
            Bundle bundle = new Bundle();
            bundle.putString("key_activity_id", String.valueOf(activity.getId()));
            startLoader(R.id.id_praise, bundle);
        }
    }

    private void requestTicket() {
        if (activity != null) {
            // Ticket requests carry only the activity id and leave the UI unchanged until
            // showTicketResult shows a toast.
            Bundle bundle = new Bundle();
            bundle.putString("key_activity_id", String.valueOf(activity.getId()));
            startLoader(R.id.id_ticket, bundle);
        }
    }


    private void startLoader(int loaderId, Bundle bundle) {
        // A null bundle becomes an empty one, so the loader can read its arguments without a null
        // check; getString then returns null for absent keys.
        bundle = bundle != null ? bundle : new Bundle();
        // Each action uses its own loader id, and that id is what later routes the result in
        // onLoaderResult.
        this.restartLoader(loaderId, bundle, new ActivityDataLoader(getContext(), this));
    }

    /**
     * Background loader shared by all action requests; the loader id alone selects which processor
     * call runs.
     */
    static class ActivityDataLoader extends HTTPDataLoader<Object, ActivityPresenter> {

        public ActivityDataLoader(Context context, ActivityPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // Praise and ticket bundles hold no group id, so groupId is null for those requests
            // and only used by the enroll, quit and refresh calls.
            String groupId = getBundleArgs().getString("key_group_id");
            String activityId = getBundleArgs().getString("key_activity_id");
            ActivityNewInfoPresenter presenter = ProcessorFactory.getProcessor(ActivityNewInfoPresenter.class);
            switch (getId()) {
                case R.id.id_enroll:
                    // The enrollment is submitted under the logged-in user's id, avatar and name
                    // with enterprise id "1"; the click path checks login first, so a login user
                    // is expected here.
                    UserEntity user = new UserEntity();
                    user.id = LoochaCookie.getLoginUser().getId();
                    user.avatar = LoochaCookie.getLoginUser().avatar;
                    user.name = LoochaCookie.getLoginUser().name;
                    user.enterprise_id = "1";
                    return presenter.submitNewInfo(groupId, activityId, user);
                case R.id.id_enroll_quit:
                    // The three declared network exceptions are rethrown so the loader reports
                    // them; any other exception is printed and control falls to the common return
                    // below.
                    try {
                        return EnrollProcessor.getInstance().cancelEnroll(groupId, activityId);
                    } catch (Exception e) {
                        if (e instanceof ConnectException) {
                            throw (ConnectException) e;
                        } else if (e instanceof HttpException) {
                            throw (HttpException) e;
                        } else if (e instanceof HttpRequestStatusException) {
                            throw (HttpRequestStatusException) e;
                        }
                        e.printStackTrace();
                    }
                    break;
                case R.id.id_praise:
                    // Praise is sent through the realtime-info fetch by activity id, and its
                    // result is handled as ActivityRealtimeInfo.
                    return presenter.fetchRealtimeInfoById(activityId);
                case R.id.id_refresh:
                    // Refresh needs both ids and returns the realtime info merged into the
                    // activity.
                    return presenter.fetchRealtimeInfo(groupId, activityId);
                case R.id.id_ticket:
                    // Breaking here sends ticket requests to the shared getNewInfoTitle call after
                    // the switch.
                    break;
                default:
                    // An unknown loader id returns no data, and onLoaderResult has no case for it.
                    return null;
            }
            // reached by ticket requests and by quit requests that failed without a network error
            return presenter.getNewInfoTitle(activityId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> data) {
            // The base handling runs first; the presenter callback is skipped when no presenter is
            // attached.
            super.onLoadFinished(loader, data);
            if (getPresenter() != null) {
                getPresenter().onLoaderResult(loader, data);
            }
        }
    }

    void onLoaderResult(Loader<EntityWrapper<Object>> loader, EntityWrapper<Object> wrapper) {
        // The finished loader is destroyed before the result is handled, so a new click with the
        // same id starts a fresh request.
        destroyLoader(loader.getId());
        // The status code drives every handler; -1 is treated by several of them as a network
        // error.
        int status = ConvertUtil.stringToInt(wrapper.getStatusCode());
        switch (loader.getId()) {
            case R.id.id_enroll:
                int enrollType = -1;
                if (wrapper.getEntity() != null) {
                    // The entity text is parsed with -1 as the fallback, so an entity of "2" gives
                    // 2, while an unparsable one gives -1 like a null entity.
                    enrollType = ConvertUtil.stringToInt(wrapper.getEntity().toString(), -1);
                }
                showAddResult(enrollType, status);
                break;
            case R.id.id_enroll_quit:
                enrollType = -1;
                if (wrapper.getEntity() != null) {
                    enrollType = ConvertUtil.stringToInt(wrapper.getEntity().toString(), -1);
                }
                showEnrollResult(enrollType, status);
                break;
            case R.id.id_praise:
                String response = null;
                // Any server response text is passed on so showPraiseResult can show it in place
                // of a stock failure message.
                if(wrapper.getServerResponse()!=null){
                    response = wrapper.getServerResponse().response;
                }
                // The entity is cast directly; refresh and praise loaders return realtime info
                // from their processor calls.
                showPraiseResult((ActivityRealtimeInfo) wrapper.getEntity(),response, status);
                break;
            case R.id.id_refresh:
                handleRefreshResult((ActivityRealtimeInfo) wrapper.getEntity(), status);
                break;
            case R.id.id_ticket:
                showTicketResult(wrapper.getEntity(), status);
                break;
        }
    }


    private void showEnrollResult(int enrollType, int ret) {
        try {

            int textId;
            int messageId;
            // Only status 0 clears hasEnrolled and restores the add label; 468 and -1 also restore
            // it with their own messages, and any other status keeps the delete label.
            switch (ret) {
                case 0:
                    hasEnrolled = false;
                    textId = R.string.str_campus_activities_proposer_add;
                    messageId = R.string.str_campus_activities_proposer_delete_success;
                    break;
                case 468:
                    textId = R.string.str_campus_activities_proposer_add;
                    messageId = R.string.proposer_delete_failure_force;
                    break;
                case -1:
                    textId = R.string.str_campus_activities_proposer_add;
                    messageId = R.string.network_error_try_later;
                    break;
                default:
                    textId = R.string.str_campus_activities_proposer_delete;
                    messageId = R.string.str_campus_activities_proposer_delete_failure;
                    break;
            }
            // The enroll item unchecked by quitEnroll is checked again whatever the outcome, and
            // any exception from the view or toast is printed and dropped.
            getView().setItemChecked(R.string.str_campus_young_enroll, true);
            getView().updateItemCount(R.string.str_campus_young_enroll, textId);
            ToastHelper.showToast(getContext(), messageId, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void handleRefreshResult(ActivityRealtimeInfo realtimeInfo, int ret) {
        // Realtime info is merged only when both it and the activity exist; a null result with
        // status 59, the same status the ticket handler reports as deleted, removes the activity
        // through ActivityProcessor instead.
        if (realtimeInfo != null && activity != null) {
            mergeRealtimeInfo(realtimeInfo);
            // Once voting has started, the delete option is stripped from every loaded item,
            // matching the rule onWaterfallItemLoaded applies to newly loaded items.
            if (unregisterSendMessageReceiver()) {
                // The view's data is cast as a list of CacheWaterfall; items of another type would
                // fail in the loop.
                List<CacheWaterfall> listWF = (List<CacheWaterfall>) getView().getData();
                for (CacheWaterfall cache : listWF) {
                    cache.removeOption(R.string.menu_activity_message_delete);
                }
            }
            // The header is rebuilt from the merged activity, so new counts and flags show without
            // reloading the waterfall.
            getView().removeItem(ConvertUtil.stringToLong(activity.attribute));
            getView().setActivity(activity);
        } else if (ret == 59 && activity != null) {
            ActivityProcessor.getInstance().deleteActivity(activity.getId());
        }
    }

    private void mergeRealtimeInfo(ActivityRealtimeInfo realtimeInfo) {
        if (realtimeInfo != null) {
            // The first result is adopted as is; later ones are copied field by field into the
            // existing object, so any holder of activity.realtimeInfo sees the new values.
            if (activity.realtimeInfo == null) {
                activity.realtimeInfo = realtimeInfo;
            } else {
                ActivityRealtimeInfo oldInfo = activity.realtimeInfo;
                oldInfo.user_sum = realtimeInfo.user_sum;
                oldInfo.enter_flag = realtimeInfo.enter_flag;
                oldInfo.praise_count = realtimeInfo.praise_count;
                oldInfo.message_count = realtimeInfo.message_count;
                oldInfo.image_count = realtimeInfo.image_count;
                oldInfo.praise_flag = realtimeInfo.praise_flag;
                oldInfo.donation_flag = realtimeInfo.donation_flag;
                oldInfo.show_message_flag = realtimeInfo.show_message_flag;
                oldInfo.vote_message_id = realtimeInfo.vote_message_id;
                // Vote times are kept when the new value is empty; for example, an old start of
                // "1000" with a new start of "" stays "1000".
                if (!TextUtils.isEmpty(realtimeInfo.vote_start_time)) {
                    oldInfo.vote_start_time = realtimeInfo.vote_start_time;
                }
                if (!TextUtils.isEmpty(realtimeInfo.vote_end_time)) {
                    oldInfo.vote_end_time = realtimeInfo.vote_end_time;
                }
            }
        }
    }

    private void showPraiseResult(ActivityRealtimeInfo realtimeInfo,String responseString, int ret) {
        int textId = R.string.str_campus_young_support;
        // When the view reports the plain support item in state -1, the reward variant is updated
        // instead.
        if (getView().getItemState(R.string.str_campus_young_support) == -1) {
            textId = R.string.str_campus_young_support_reward;
        }
        getView().setItemChecked(textId, true);
        // Realtime info means the praise went through: praise_flag picks the reward or plain
        // favoured label, and hasPraised turns later clicks into opening the list.
        if (realtimeInfo != null) {
            if (ConvertUtil.stringToBoolean(realtimeInfo.praise_flag)) {
                getView().updateItemCount(textId, R.string.young_has_favor_reward);
            } else {
                getView().updateItemCount(textId, R.string.young_has_favor);
            }
            hasPraised = true;
        } else {
            // Failure messages are tried in order: server response text, then status 72, then 73,
            // then a generic retry toast.
            if(!TextUtils.isEmpty(responseString)){
                ToastHelper.showTextToast(getContext(), responseString, Toast.LENGTH_SHORT);
            }else if (72 == ret) {// 未开始
                ToastHelper.showToast(getContext(), R.string.reward_fail_not_start_again, Toast.LENGTH_SHORT);
            } else if (73 == ret) {// 已结束
                ToastHelper.showToast(getContext(), R.string.reward_fail_time_out, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(getContext(), R.string.reward_fail_try_again, Toast.LENGTH_SHORT);
            }
        }
    }

    private void showAddResult(int enrollType, int ret) {
        // Two passes decide the result: the entity type sets the label and message first, then the
        // status can override the message and choose the button label.
        int textId = R.string.str_campus_activities_proposer_add_success;
        int buttonTextId = R.string.str_campus_activities_proposer_add_success;
        int messageId = R.string.str_campus_activities_proposer_add_success;
        switch (enrollType) {
            // Entity types 0 and 3 mean the enrollment needs review, so the notice page is opened
            // as well.
            case 0:
                messageId = R.string.proposer_add_success_need_audit;
                showAddNotice();
                break;
            case 1:
                messageId = R.string.proposer_add_success_auditing;
                break;
            // Type 2 confirms enrollment: activities that allow quitting show the delete label,
            // others the already-enrolled label.
            case 2:
                getView().setItemChecked(R.string.str_campus_young_enroll, false);
                textId = isEnrollType() ? R.string.str_campus_activities_proposer_delete : R.string.str_campus_young_enroll_already;
                hasEnrolled = true;
                break;
            case 3:
                messageId = R.string.proposer_add_success_need_reaudit;
                showAddNotice();
                break;
        }
        // Example: entity 0 with status 0 keeps the need-audit message, and the default branch
        // copies textId, still the add-success label, into the button.
        switch (ret) {
            case 464:
                messageId = R.string.proposer_add_success_auditing_e;
                break;
            // Statuses 465 and 3 mark the user enrolled even when the entity was unparsable and
            // gave -1.
            case 465:
                getView().setItemChecked(R.string.str_campus_young_enroll, false);
                buttonTextId = isEnrollType() ? R.string.str_campus_activities_proposer_delete : R.string.str_campus_young_enroll_already;
                hasEnrolled = true;
                messageId = R.string.str_campus_activities_proposer_add_success;
                break;
            case 466:
                messageId = R.string.proposer_add_success_need_reaudit_e;
                break;
            case 3:
                getView().setItemChecked(R.string.str_campus_young_enroll, false);
                buttonTextId = isEnrollType() ? R.string.str_campus_activities_proposer_delete : R.string.str_campus_young_enroll_already;
                hasEnrolled = true;
                messageId = R.string.proposer_add_fail_exist;
                break;
            case 459:
                // Condition mismatch and network errors (-1) restore the add label so the user can
                // try again.
                buttonTextId = R.string.str_campus_activities_proposer_add;
                messageId = R.string.enroll_condition_unmatch;
                break;
            case -1:
                buttonTextId = R.string.str_campus_activities_proposer_add;
                messageId = R.string.network_error_try_later;
                break;
            default:
                buttonTextId = textId;
                break;
        }
        // The item is always checked at the end, ending the pending state set by enrollActivity.
        getView().setItemChecked(R.string.str_campus_young_enroll, true);
        getView().updateItemCount(R.string.str_campus_young_enroll, buttonTextId);
        ToastHelper.showToast(getContext(), messageId, Toast.LENGTH_SHORT);
    }


    private void showTicketResult(Object entity, int ret) {
        // -1 means no stock message; it is left at -1 for unmatched statuses and for status 0.
        int messageId = -1;
        switch (ret) {
            case -1:
                messageId = R.string.network_error_try_later;
                break;
            case 446:
                messageId = R.string.str_campus_young_tick_already;
                break;
            case 59:
                messageId = R.string.activity_deleted;
                break;
            case 72:
                messageId = R.string.str_campus_young_tick_time_not_begin;
                break;
            case 73:
                messageId = R.string.str_campus_young_tick_time_already_end;
                break;
            case 0:
                // With status 0, a non-empty entity text is shown directly; an empty one falls
                // through to default, so nothing is shown.
                if (entity != null && !TextUtils.isEmpty(entity.toString())) {
                    ToastHelper.showTextToast(getContext(), entity.toString(), Toast.LENGTH_SHORT);
                    break;
                }
            default:
                messageId = -1;
        }
        // Only statuses mapped to a string resource reach this toast.
        if (messageId != -1) {
            ToastHelper.showToast(getContext(), messageId, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onEnrollClick() {
        if (activity != null) {
            // An unparsable or missing interaction end parses as 0, which means no deadline;
            // otherwise a time already past blocks the upload.
            long endTime = ConvertUtil.stringToLong(activity.interacting_end, 0);
            if (endTime != 0 && endTime < SntpTimeService.getInstance().getCurrentTime()) {
                ToastHelper.showToastWithDuration(getContext(), R.string.exceed_send_activity_content, Toast.LENGTH_SHORT, 1);
            } else {
                if (LoochaCookie.isLoggedIn()) {
                    // An unbound mobile gets a toast and the bind intent is prepared; only
                    // logged-in users with a bound mobile see the upload dialog.
                    if(!ApplicationUtil.isMobileBound()){
                        ToastHelper.showToastWithDuration(getContext(), R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
                        ApplicationUtil.prepareBindIntent();
                    }else {
                        showUploadDialog();
                    }
                } else {
                    CampusActivityManager.startLoginPage(getContext());
                }
            }

        }
    }

    /**
     * True only when vote_start_time parses and the SNTP clock has passed it; a null realtimeInfo,
     * an empty value or non-numeric text is caught and gives false.
     */
    public boolean unregisterSendMessageReceiver() {
        try {
            long voteStartTime = Long.parseLong(activity.realtimeInfo.vote_start_time);
            if (SntpTimeService.getInstance().getCurrentTime() > voteStartTime) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean isEnrollType() {
        // Activity type 6 or any type from 200 upward allows quitting; for example, type 201 gives
        // true and type 5 gives false.
        return activity != null && (activity.type == 6 || activity.type >= 200);
    }

    @Override
    public boolean hasDeleteAuthority() {
        // Tests bit 0x100000 of the parsed attribute; for example, an attribute of "1048577"
        // (0x100001) gives true and "1" gives false.
        return activity != null && ((ConvertUtil.stringToLong(activity.attribute) & 0x100000L) != 0);
    }

    @Override
    public void setHasPraised(boolean hasPraised) {
        // Lets the view set the flag from data it has loaded, so the support item first acts in
        // the right mode.
        this.hasPraised = hasPraised;
    }

    @Override
    public void setHasEnrolled(boolean hasEnrolled) {
        // Lets the view set the enrollment state from loaded data before the first enroll click.
        this.hasEnrolled = hasEnrolled;
    }

    @Override
    public void onActionClick(int titleId) {
        // Dispatches on the string resource id of the tapped action item; ids with no case are
        // ignored.
        switch (titleId) {
            case R.string.str_campus_young_comment: {
                StatisticsAgentUtil.onEvent(getContext(), "E_21_3_2");
                // Opens the group's message space titled with the activity name.
                Intent intent = new Intent(getContext(), ActCampusClassGroupSpace.class);
                intent.putExtra("space_title",getContext().getResources().getString(R.string.str_young_title));
                intent.putExtra("group_Id", activity.group_id);
                intent.putExtra("title", activity.name);
                intent.putExtra("sub_title", getContext().getString(R.string.campus_young_comment));
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            }
            case R.string.str_campus_young_detail: {
                StatisticsAgentUtil.onEvent(getContext(), "E_21_3_1");
                Intent intent = new Intent(getContext(), ActWebView.class);
                intent.putExtra("activity_id", String.valueOf(activity.getId()));
                intent.putExtra("attribute", ConvertUtil.stringToLong(activity.attribute));
                intent.putExtra("intent_link_type", WebViewLinkPresenter.LinkType.DETAIL);
                intent.putExtra("use_link_activity", true);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            }
            case R.string.str_campus_young_enroll: {
                StatisticsAgentUtil.onEvent(getContext(), "E_21_3_6");
                // Login is required; an unenrolled user past the parsed end time gets a toast, and
                // a parse failure is printed but still lets the enroll request go out.
                if (!LoochaCookie.isLoggedIn()) {
                    CampusActivityManager.startLoginPage(getContext());
                    break;
                }
                if (!hasEnrolled) {
                    try {
                        long endTime = ConvertUtil.stringToLong(activity.end_time);
                        if (SntpTimeService.getInstance().getCurrentTime() > endTime) {
                            ToastHelper.showToast(getContext(), R.string.activity_has_end, Toast.LENGTH_SHORT);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    enrollActivity();
                } else if (isEnrollType()) {
                    quitEnroll();
                } else {
                    ToastHelper.showToast(getContext(), R.string.str_campus_young_enroll_already, Toast.LENGTH_SHORT);
                }
                break;
            }
            case R.string.str_campus_young_list: {
                StatisticsAgentUtil.onEvent(getContext(), "E_21_3_7");
                // Opens the applicant list in the praised-list screen, told apart by its tag.
                Intent intent = createPraisedIntent(R.string.str_campus_young_list, "activity_normal_apply");
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            }
            case R.string.str_campus_young_player: {
                StatisticsAgentUtil.onEvent(getContext(), "E_21_3_3");
                Intent intent = new Intent(getContext(), ActCampusYoungParticipants.class);
                intent.putExtra("_activities_info", activity.getCacheActivityNewInfo());
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            }
            case R.string.str_campus_young_result: {
                StatisticsAgentUtil.onEvent(getContext(), "E_21_3_5");
                Intent intent = new Intent(getContext(), ActWebView.class);
                intent.putExtra("activity_id", activity.getId());
                intent.putExtra("attribute", ConvertUtil.stringToLong(activity.attribute));
                intent.putExtra("intent_link_type", WebViewLinkPresenter.LinkType.RESULT);
                intent.putExtra("use_link_activity", true);
                if (hasDeleteAuthority()) {
                    intent.putExtra("title", getContext().getString(R.string.str_campus_activity_rank));
                }
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
            }
            case R.string.str_campus_young_support: {
                // The plain support item does not check login here; only the reward variant below
                // sends users to the login page first.
                if (hasPraised) {
                    Intent intent = createPraisedIntent(R.string.young_has_favor, "activity_praised");
                    CampusActivityManager.launchIntent(getContext(), intent);
                } else {
                    praiseActivity();
                }
                break;
            }
            case R.string.str_campus_young_support_reward: {
                StatisticsAgentUtil.onEvent(getContext(), "E_21_3_4");
                // A failure while checking login or opening the login page is printed, and control
                // then goes on to the praise logic.
                try {
                    if (!LoochaCookie.isLoggedIn()) {
                        CampusActivityManager.openLoginPage();
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (hasPraised) {
                    Intent intent = createPraisedIntent(R.string.young_has_favor_reward, "activity_praised");
                    CampusActivityManager.launchIntent(getContext(), intent);
                } else {
                    praiseActivity();
                }
                break;
            }
            case R.string.young_grab_ticket: {
                requestTicket();
                break;
            }
            // The game page is opened only for logged-in users; others go to login.
            case R.string.young_grab_start_game: {
                if (LoochaCookie.isLoggedIn()) {
                    Intent intent = new Intent(getContext(), ActWebView.class);
                    intent.putExtra("activity_id", String.valueOf(activity.getId()));
                    intent.putExtra("attribute", ConvertUtil.stringToLong(activity.attribute));
                    intent.putExtra("intent_link_type", WebViewLinkPresenter.LinkType.GAME);
                    intent.putExtra("use_link_activity", true);
                    CampusActivityManager.launchIntent(getContext(), intent);
                } else {
                    CampusActivityManager.startLoginPage(getContext());
                }
                break;
            }
            case R.string.young_spokesperson_checking: {
                ToastHelper.showToastWithDuration(getContext(), R.string.toast_spokesperson_checking, Toast.LENGTH_SHORT, 1);
                break;
            }
            case R.string.young_spokesperson_apply: {
                // Requires the delete-authority bit; show_message_flag "0" shows a toast, "1"
                // opens the crop image picker for logged-in users, "2" shows the checking toast,
                // and any other value does nothing.
                if (hasDeleteAuthority() && activity != null) {
                    StatisticsAgentUtil.onEvent(getContext(), "E_21_3_6");
                    if (String.valueOf(0).equals(activity.realtimeInfo.show_message_flag)) {
                        ToastHelper.showToastWithDuration(getContext(), R.string.toast_spokesperson_not_show, Toast.LENGTH_SHORT, 1);
                    } else if (String.valueOf(1).equals(activity.realtimeInfo.show_message_flag)) {
                        if (LoochaCookie.isLoggedIn()) {
                            MediaPicker.openCropImageSelect(getContext(), 1, 1, null, 38);
                        } else {
                            CampusActivityManager.startLoginPage(getContext());
                        }
                    } else if (String.valueOf(2).equals(activity.realtimeInfo.show_message_flag)) {
                        ToastHelper.showToastWithDuration(getContext(), R.string.toast_spokesperson_checking, Toast.LENGTH_SHORT, 1);
                    }
                }
                break;
            }
        }
    }

    public String getGroupId() {
        // Used by the publish listener to address the group space the editor posts to.
        return activity.group_id;
    }

    public String getSpaceTypeText() {
        // Space type "4"; matched against sent messages in onSendMessageReceived and passed to the
        // editor.
        return String.valueOf(4);
    }

    public String getMessageTypeText() {
        // Message type "1707"; the same value filters the local query and the server fetch.
        return String.valueOf(1707);
    }


    /**
     * Builds the praised-list intent: the title comes from the given string id, the space title
     * from the activity address, and the activity id goes under "_activities_info".
     */
    private Intent createPraisedIntent(int id, String tag) {
        Intent intent = new Intent(getContext(), ActCampusActvitityPraised.class);
        intent.putExtra("title", getContext().getString(id));
        intent.putExtra("space_title", activity.address);
        intent.putExtra("_activities_info", activity.getId());
        intent.putExtra("group_Id", activity.group_id);
        intent.putExtra("tag", tag);
        return intent;
    }

    private void showAddNotice() {
        // Called for enroll results that need review (entity types 0 and 3).
        LoochaNavigation.openCampusPage(getContext(), 6, null);
    }


    private View.OnClickListener publishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Picture and take-photo both open the editor with argument 3, video with 5 and music
            // with 4; the dialog is dismissed after any tap, even on an unmatched view.
            switch (v.getId()) {
                case R.id.id_publish_picture:
                    PublishDialog.openRichEditorFull(getContext(), getGroupId(), getSpaceTypeText(), getMessageTypeText(), true, 3, getContext().getString(R.string.send_group_space), true, false);
                    break;
                case R.id.id_publish_take_photo:
                    PublishDialog.openRichEditorFull(getContext(), getGroupId(), getSpaceTypeText(), getMessageTypeText(), true, 3, getContext().getString(R.string.send_group_space), true, false);
                    break;
                case R.id.id_publish_video:
                    PublishDialog.openRichEditorFull(getContext(), getGroupId(), getSpaceTypeText(), getMessageTypeText(), true, 5, getContext().getString(R.string.send_group_space), true, false);
                    break;
                case R.id.id_publish_music:
                    PublishDialog.openRichEditorFull(getContext(), getGroupId(), getSpaceTypeText(), getMessageTypeText(), true, 4, getContext().getString(R.string.send_group_space), true, false);
                    break;
            }
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
        }
    };

    private void showUploadDialog() {
        // The layout is inflated and the four options are wired only on the first call; later
        // calls just show the existing dialog.
        if (shareDialog == null) {
            View uploadView = LayoutInflater.from(getContext()).inflate(R.layout.layout_upload_show, null);
            View sharePictureView = uploadView.findViewById(R.id.id_publish_picture);
            View shareTakePhotoView = uploadView.findViewById(R.id.id_publish_take_photo);
            View shareVideoView = uploadView.findViewById(R.id.id_publish_video);
            View shareMusicView = uploadView.findViewById(R.id.id_publish_music);
            sharePictureView.setOnClickListener(publishClickListener);
            shareTakePhotoView.setOnClickListener(publishClickListener);
            shareVideoView.setOnClickListener(publishClickListener);
            shareMusicView.setOnClickListener(publishClickListener);
            shareDialog = new CustomDialog.Builder(getContext()).setCustomViewWithMargins(uploadView).build();
            shareDialog.setPageName("P_21_4");
        }
        shareDialog.show();
    }

    @Override
    public void setActivity(ActivityInfo activity) {
        // Replaces the activity without touching the view or the praise and enroll flags; the
        // header is redrawn by initUIData or by a refresh result.
        this.activity = activity;
    }
}
