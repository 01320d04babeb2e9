/*
 * Searches recommended students by keyword and lets the user send normal or close-friend requests.
 * filterBy stores the trimmed keyword and refreshes. doNetDataLoadingTask clears a shared list,
 * passes it to the student service with the page index and keyword, and returns null;
 * onNetDataLoadFinished then reads the list back. Both methods are synchronized on the presenter,
 * so the clear-and-fill and the read of that list never overlap. An empty first-page result for a
 * keyword that looks like a phone number opens an invite dialog instead of the no-result toast.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.UserListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.StudentService;
import com.teltano.loochadroid.campuscloud.mvp.view.RecommendStudentListView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.campus.RecommendStudent;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.a.FriendRequestTask;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendStudentPresenter extends ListDataPresenter<RecommendStudentListView> implements UserListPresenter<RecommendStudentListView> {
    private String keyword;
    private FriendRequestTask requestTask;
    private SmsFriendRequestTask closeFriendTask;
    /**
     * Anchored pattern for exactly 11 digits starting with 1: "13912345678" matches, while a
     * 10-digit string or one containing a space does not.
     */
    private static final String REG_PHONENUM = "^[1][0-9]{10}$";
    /**
     * This list is the result channel between the two synchronized load methods, and it is also
     * the object showCursor receives.
     */
    private ArrayList<RecommendStudent> recommendStudents = new ArrayList<RecommendStudent>();

    @Override
    public synchronized Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Cleared on every load, even with no keyword set, so a refresh without a keyword ends
        // with an empty list.
        recommendStudents.clear();
        if (!TextUtils.isEmpty(keyword)) {
            // The return value is not used; results are read from recommendStudents afterwards.
            ProcessorFactory.getProcessor(StudentService.class).submitRecommendStudents(recommendStudents, getPageIndex()
                    , 1, String.valueOf(0), null, null, null, null, keyword, null, null, null, null, null, null,0);
        }
        return null;
    }

    @Override
    public synchronized void onNetDataLoadFinished(EntityWrapper<Object> wrapper) {
        // Only status "0" is handled; other codes change nothing here.
        if ("0".equals(wrapper.getStatusCode())) {
            if (recommendStudents.isEmpty()) {
                if ("0".equals(getPageIndex())) {
                    // On page "0" with no rows, a phone-like keyword opens the invite dialog and
                    // any other non-empty keyword gets a no-result toast.
                    if (keyword != null && isValidPhone(keyword)) {
                        showInviteRewardDialog(keyword);
                    } else if (!TextUtils.isEmpty(keyword)) {
                        ToastHelper.showToastWithDuration(getContext(), R.string.search_no_msg, Toast.LENGTH_SHORT, 1);
                    }
                } else {
                    // An empty later page tells the view there is nothing more to show.
                    getView().showNoData(null);
                }
            } else {
                getView().showCursor(recommendStudents, "0".equals(getPageIndex()) ? false : true);
            }
        }
    }

    @Override
    public void filterBy(String keyword) {
        // Blank input is ignored, so the last keyword and its results stay.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword.trim();
            refreshData();
        }
    }

 
    /**
     * 添加好友
     */
    @Override
    public void addUserList(CacheUser user, String levelText, ArrayList<Object> groups, boolean isCloseFriend) {
        if (isCloseFriend) {// 亲密好友
            // One close-friend task at a time: while the previous one has not finished, a toast is
            // shown instead of sending again.
            if (closeFriendTask != null && closeFriendTask.getStatus() != AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.sending_close_friend_req, Toast.LENGTH_SHORT);
            } else {
                closeFriendTask = new SmsFriendRequestTask(levelText, groups);
                closeFriendTask.start(user.userId);
            }
        } else {
            // Same guard for normal requests; the two kinds do not block each other.
            if (requestTask != null && requestTask.getStatus() != AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.friend_request_sending, Toast.LENGTH_SHORT);
            } else {
                requestTask = new FriendRequestTask(user.userId, 0, levelText,groups);
                requestTask.start();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled with interruption allowed and dropped before the base teardown
        // runs.
        if (requestTask != null && !requestTask.isCancelled()) {
            requestTask.cancel(true);
            requestTask = null;
        }
        if(closeFriendTask != null && !closeFriendTask.isCancelled()){
            closeFriendTask.cancel(true);
            closeFriendTask = null;
        }
        super.onDestroy();
    }

    private boolean isValidPhone(String phoneNumber) {
        // The pattern is compiled on each call; with its ^ and $ anchors, find() succeeds only on
        // a full match.
        Pattern p = Pattern.compile(REG_PHONENUM);
        Matcher m = p.matcher(phoneNumber);
        return m.find();
    }

    private void showInviteRewardDialog(final String phoneNumber) {
        new CustomDialog.Builder(getContext())
                .setTextContentRes(R.string.str_menu_dialog_fail)
                .setPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // getContext() must be an Activity here, since it is cast and finished
                        // right after the launch.
                        Intent intent = new Intent(getContext(), ActCampusInviteReward.class);
                        intent.putExtra("phoneNumber", phoneNumber);
                        CampusActivityManager.launchIntent(getContext(), intent);
                        ((Activity) getContext()).finish();
                    }
                })
                .setNegativeButtonRes(R.string.cancel, null).build()
                .show();
    }
}
