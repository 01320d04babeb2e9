/*
 * Shows a user's space as a message list. A SpaceControl header sits on top, and the rows come
 * from a FriendsNewsAdapter. The header is created lazily in getHeadView, follows the owner id set
 * in setSpaceOwnerId, and gets its init-pending flag from CreditProcessor in onLoadFinished.
 * Collecting credit takes two steps. receiveAllCredit runs ReceiveAllCreditTask, which fetches an
 * amount and shows a ConfirmDialog. Confirming in onClick runs ReceiveCreditFromMessageTask with
 * that amount, and the result is reported by a toast or a credit popup. onDetach undoes the
 * MusicService registration, cancels the all-credit task and releases the header.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.campuscloud.CampusCloudDelegate;
import com.teltano.loochadroid.campuscloud.appui.dialog.PublishDialog;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceInfoService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.UserCredit;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.provider.processor.CreditProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.FriendsNewsAdapter;
import com.teltano.loochadroid.utils.StringUtils;

import java.net.ConnectException;

public class SpaceMessageStudentControl extends SpaceMessageControl implements DialogInterface.OnClickListener {
    /**
     * ownerIsSelf is set by setSpaceOwnerId and switches the update token and URI. official is
     * passed on to the adapter. loaded becomes true once the first load has finished.
     */
    private boolean ownerIsSelf = false;
    private boolean official = false;
    private boolean loaded = false;
    // 成员变量定义
    private SpaceControl headControl;
    private LoadingDialog loadingDialog;
    private ConfirmDialog creditDialog;
    private ReceiveAllCreditTask receiveAllTask;
    /**
     * Set from the Long that ReceiveAllCreditTask returns. It is shown in the confirm message and
     * later passed as the id argument of ReceiveCreditFromMessageTask.
     */
    private long pendingCreditId;

    public SpaceMessageStudentControl(Context context) {
        super(context);
    }

    public SpaceMessageStudentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_space_content_control_pull_to_refresh;
    }

    @Override
    protected int getListViewId() {
        return R.id.id_loocha_space_list;
    }

    @Override
    public void onAttachContext(Context context) {
        super.onAttachContext(context);
        if (listView != null) {
            listView.setBackgroundResource(R.drawable.transparent);
        }
        // Registers the adapter with MusicService if that service exists. onDetach removes the
        // same listener.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(messageAdapter);
        }
    }

    @Override
    public void setSpaceOwnerId(String ownerId) {
        if (headControl != null) {
            headControl.setUserId(ownerId);
        }
        // ownerIsSelf is computed before the superclass call, so the flag is already current when
        // super.setSpaceOwnerId runs.
        ownerIsSelf = AccountManager.getUserId().equals(ownerId);
        super.setSpaceOwnerId(ownerId);
    }

    /**
     * The flag is stored so that an adapter created later picks it up, and it is passed on at once
     * if the adapter already exists.
     */
    public void setOfficial(boolean official) {
        this.official = official;
        if (messageAdapter != null) {
            messageAdapter.setOfficial(official);
        }
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        // Created once. official and the owner id are read at creation time; later changes to
        // official reach the adapter through setOfficial.
        if (messageAdapter == null) {
            messageAdapter = new FriendsNewsAdapter(getContext());
            messageAdapter.setOfficial(official);
            messageAdapter.setSpaceOwnerId(getSpaceOwnerId());
        }
        return messageAdapter;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void onLoadFinished(Cursor cursor) {
        if (headControl != null) {
            // getFinishedInit can return null. Only an explicit FALSE marks the header as pending,
            // and null or TRUE clear it. loaded is set only after super.onLoadFinished returns.
            Boolean finishedInit = CreditProcessor.getInstance().getFinishedInit(getSpaceOwnerId());
            if (Boolean.FALSE.equals(finishedInit)) {
                headControl.setInitPending(true);
            } else {
                headControl.setInitPending(false);
            }
        }
        super.onLoadFinished(cursor);
        loaded = true;
    }

    @Override
    public View getHeadView() {
        // Built once. The fragment reference and initView come before setUserId and loadData, and
        // the back-reference lets the header reach this control.
        if (headControl == null) {
            headControl = new SpaceControl(getContext());
            headControl.setFragmentRef(getFragment());
            headControl.initView(getContext());
            headControl.setUserId(getSpaceOwnerId());
            headControl.loadData();
            headControl.setSpaceMessageStudentControlRef(this);
        }
        return headControl;
    }

    public void openSendMessage() {
        PublishDialog.openRichEditorOnlyText(getContext(), spaceOwnerId, String.valueOf(0), String.valueOf(0), false, null, true, true);
    }

    @Override
    public void onDetach() {
        // Teardown runs in this order: stop music callbacks to the adapter, cancel any running
        // all-credit task, release the header, then let the superclass detach.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().removeStateListener(messageAdapter);
        }
        if (receiveAllTask != null) {
            receiveAllTask.cancel(true);
        }
        if (headControl != null) {
            headControl.release();
        }
        super.onDetach();
    }

    @Override
    protected Drawable getDividerDrawable() {
        return null;
    }

    @Override
    protected int getDividerHeight() {
        return 0;
    }

    @Override
    public int getAsyncQueryToken() {
        return 91007;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.URI_SPACE_MESSAGES;
    }

    @Override
    protected int getAsyncUpdateToken() {
        // When the viewer owns the space, updates use token 91008 and URI_MY_SPACE_MESSAGES.
        // Otherwise the superclass values are used.
        return ownerIsSelf ? 91008 : super.getAsyncUpdateToken();
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ownerIsSelf ? ProviderUris.URI_MY_SPACE_MESSAGES : super.getAsyncUpdateUri();
    }

    @Override
    protected boolean shouldShowDivider() {
        return false;
    }

    public ConfirmDialog showCreditDialog(String message) {
        // The dialog is built once with this control listening to both buttons, and later calls
        // only replace its message. The caller has to call show.
        if (creditDialog == null) {
            creditDialog = new ConfirmDialog.Builder(getContext()).setTitle(R.string.receive_all_credit_title)
                    .setMessage(message).setNegativeButton(R.string.string_campus_cancel, this).setPositiveButton(R.string.string_campus_confirm, this).create();
        } else {
            creditDialog.updateMessage(message);
        }
        return creditDialog;
    }

    private LoadingDialog getCustomLoadingDialog() {
        // A single spinner dialog, created lazily and reused by every ReceiveCreditFromMessageTask
        // run.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getContext());
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setMessage(getContext().getString(R.string.receive_credit_from_message));
        }
        return loadingDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button of the credit dialog starts a request. Each confirm starts a
        // new task that is not kept in a field.
        if (dialog == creditDialog && which == DialogInterface.BUTTON_POSITIVE) {
            new ReceiveCreditFromMessageTask().execute(pendingCreditId);
        }
    }

    public void receiveAllCredit() {
        // Only one all-credit task runs at a time. While the last one is pending or running, a
        // toast is shown; once it has finished, or if none ever ran, a new task starts.
        if (receiveAllTask != null && receiveAllTask.getStatus() != AsyncTask.Status.FINISHED) {
            Toast.makeText(AppContext.getContext(), R.string.receive_all_credit_running, Toast.LENGTH_SHORT).show();
        } else {
            receiveAllTask = new ReceiveAllCreditTask();
            receiveAllTask.execute();
        }
    }

    private class ReceiveCreditFromMessageTask extends AsyncTask<Long, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the background work begins, and dismissed in
            // onPostExecute whatever the outcome.
            getCustomLoadingDialog().show();
        }

        /**
         * Returns the processor result, or a string code: "-1" for a connection failure, the
         * server code for a ServerException, or "0" for anything else. Code 98 also starts a
         * credit sync.
         */
        protected Object requestCredit(Long... params) {
            Object result = null;
            try {
                long creditId = params[0];
                // On success the result is whatever getUserCredit returns, which onPostExecute
                // checks for a UserCredit.
                result = ProcessorFactory.getProcessor(SpaceInfoService.class).getUserCredit(null, String.valueOf(creditId));
            } catch (Exception e) {
                if (e instanceof ConnectException) {
                    result = "-1";
                } else if (e instanceof HttpRequestStatusException) {
                    HttpRequestStatusException serverException = (HttpRequestStatusException) e;
                    // Status codes are compared as strings, so code 98 matches "98". That code
                    // also triggers an ActionCreditProcessor refresh before the code is returned.
                    if (String.valueOf(98).equals(serverException.getStatusCode())) {
                        ActionCreditProcessor.getInstance().refresh();
                    }
                    result = serverException.getStatusCode();
                } else {
                    e.printStackTrace();
                    result = "0";
                }
            }
            return result;
        }

        @Override
        protected Object doInBackground(Long... params) {
            return requestCredit(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            getCustomLoadingDialog().dismiss();
            // Outcomes are checked in order. A UserCredit with a non-empty now_credit opens the
            // credit popup. "-1" gives a network toast, "98" a wait-for-sync toast and "256" a
            // no-credit toast. Anything else, including null, "0" or another server code, gives
            // the failure toast.
            if (result != null && result instanceof UserCredit && !StringUtils.isEmpty(((UserCredit) result).getNow_credit())) {
                CampusCloudDelegate.showCreditAddition(getContext(), ((UserCredit) result).getNow_credit(), ((UserCredit) result).getCommos());
            } else if ("-1".equals(result)) {
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT).show();
            } else if (String.valueOf(98).equals(result)) {
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.wait_sync_credit), Toast.LENGTH_SHORT).show();
            } else if (String.valueOf(256).equals(result)) {
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.receive_credit_no), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.receive_credit_from_message_fail), Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    private class ReceiveAllCreditTask extends AsyncTask<Void, Void, Long> {
        protected Long fetchAllCredit(Void... existedIds) {
            // Returns the amount from ActionCreditProcessor, which can be null. onPostExecute
            // treats null as a network failure.
            return ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(1500));
        }

        @Override
        protected Long doInBackground(Void[] params) {
            return fetchAllCredit(params);
        }

        @Override
        protected void onPostExecute(Long credit) {
            showAllCreditResult(credit);
        }

        protected void showAllCreditResult(Long credit) {
            // A non-null amount is stored in pendingCreditId, formatted into the confirm message
            // and shown through showCreditDialog.
            if (credit != null) {
                pendingCreditId = credit;
                String content = getContext().getString(R.string.receive_all_credit, pendingCreditId);
                showCreditDialog(content).show();
            } else {
                Toast.makeText(AppContext.getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results reach the header only after getHeadView has created it. Before that
        // they are dropped.
        if (headControl != null) {
            headControl.handleActivityResult(requestCode, resultCode, data);
        }
    }
}
