/*
 * A vertical panel for sending one gift from a dialog. bind fills the image, the name and the
 * message hint. The receiver comes from setCacheUser or from the friend selector through
 * onActivityResult. send runs SendGiftTask, which calls CommodityProcessor.publishCommodity off
 * the UI thread and reduces the outcome to a result string. showResult turns that string into a
 * toast and, for some codes, closes the weakly held dialog. The shared spinner drawable is started
 * in onPreExecute and stopped in showResult or release.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import cn.sylenix.push.RomType;
import cn.sylenix.push.config.RomTypeDetector;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;

public class GiftSendView extends LinearLayout implements DialogInterface.OnDismissListener {
    private GiftLoadableImageView giftImage;
    private TextView honoraryNameView, targetView;
    /**
     * Returned by getPositiveButton; disabled while a send runs and re-enabled in showResult.
     */
    Button  sendButton;
    private EditText messageEdit;
    private Button cancelButton;
    /**
     * Held weakly, so this view does not keep the dialog reachable; set through
     * setCustomDialogRef.
     */
    private WeakReference<CustomDialog> dialogRef;
    /** The fragment whose activity opens the friend selector, held weakly like the dialog. */
    private WeakReference<Fragment> fragmentRef;

    private TextView  conditionView;

    /**
     * send returns silently while this is empty.
     */
    String  senderId;
    String targetName;
    CacheUser targetUser;
    /**
     * Passed to publishCommodity as the gift's id.
     */
    String  animationId;
    /**
     * activityId and giftType are passed to publishCommodity unchanged and stay null unless their
     * setters are called.
     */
    String activityId;
    String giftType;

    /**
     * Only one task runs at a time; send starts a new one only when this is null or FINISHED.
     */
    private SendGiftTask sendTask;
    /**
     * Set only when a send returns "0"; bind does not clear it.
     */
    boolean sent = false;
    /**
     * One listener for the target, send and cancel views, chosen by view id.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_gift_target: {
                    onTargetClick();
                }
                break;
                case R.id.id_campus_gift_send_desc: {
                    send();
                }
                break;
                case R.id.id_campus_gift_cancel:{
                    dismissDialog();
                }
                break;
                default:
                    break;
            }
        }

    };

    /**
     * Opens the friend selector (request 19); the pick comes back through onActivityResult.
     * Subclasses override it to offer another choice.
     */
    protected void onTargetClick(){
        // The fragment's activity comes first; otherwise the view's own context is used if it is
        // an Activity, and with neither the click does nothing.
        Fragment fragment = fragmentRef != null ? fragmentRef.get() : null;
        Activity activity = fragment != null ? fragment.getActivity()
                : (getContext() instanceof Activity ? (Activity) getContext() : null);
        if (activity != null) {
            CampusActivityManager.openFriendSelector(activity, 1, null, false, false);
        }
    }

    public void setFragmentRef(Fragment fragment) {
        // Passing null clears the reference, so onTargetClick falls back to the view's context.
        fragmentRef = fragment != null ? new WeakReference<Fragment>(fragment) : null;
    }

    /**
     * The first friend picked in the selector becomes the target. Other results are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code is accepted as long as data is present.
        if (requestCode == 19 && data != null) {
            ArrayList<CacheFriend> friends = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
            if (friends != null && !friends.isEmpty()) {
                targetUser = friends.get(0).getCacheUser();
                targetView.setText(targetUser.getDisplayName());
            }
        }
    }

    /** The condition text of the chosen gift, shown under it. */
    public void setConditionText(CharSequence conditionText) {
        conditionView.setText(conditionText);
    }

    /** A closed dialog drops the message typed for its gift. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only the typed text is cleared; the hint from bind stays.
        messageEdit.setText("");
    }

    /** Stops a send that is still running. */
    public void release() {
        if (sendTask != null) {
            // A cancelled AsyncTask reports to onCancelled rather than onPostExecute, so
            // showResult does not run; the spinner is stopped here instead.
            sendTask.cancel(true);
            sendTask = null;
        }
        progressDrawable.stop();
    }

    public void setCustomDialogRef(CustomDialog dialog) {
        // Each call replaces the previous dialog reference.
        dialogRef = new WeakReference<CustomDialog>(dialog);
    }

    public GiftSendView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_large);
        setPadding(padding, 0, padding, 0);

        // Attached to this layout, so the findViewById calls below find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_gift_send, this, true);
        giftImage = (GiftLoadableImageView) findViewById(R.id.id_ani_gift);
        honoraryNameView = (TextView) findViewById(R.id.id_honorary_name);
        targetView = (TextView) findViewById(R.id.id_gift_target);
        messageEdit = (EditText) findViewById(R.id.id_gift_message);
        sendButton = (Button) findViewById(R.id.id_campus_gift_send_desc);
        cancelButton = (Button) findViewById(R.id.id_campus_gift_cancel);
        conditionView = (TextView) findViewById(R.id.id_honorary_condition);

        targetView.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

    }

    /**
     * Field initializers run after super(context) and before the constructor body, so getResources
     * works here and the drawable exists before initViews.
     */
    com.aviary.android.feather.graphics.AnimatedRotateDrawable progressDrawable = new com.aviary.android.feather.graphics.AnimatedRotateDrawable(getResources(), R.drawable.ic_progress_small);

    /**
     * targetUser is cleared on every bind, so setCacheUser must be called after bind or send()
     * will ask for a friend. The gift's name goes to the honorary view; the target keeps the
     * placeholder until setCacheUser or the friend selector names the receiver.
     */
    public void bind(String senderId, String targetName, String honoraryName, AnimationMetadata imageMetadata, String animationId, String giftMsg) {
        this.senderId = senderId;
        this.targetName = targetName;
        this.animationId = animationId;

        this.targetUser = null;
        targetView.setText(R.string.send_gift_friend_select);
        // The honorary view shows the targetName argument; honoraryName goes to the image loader.
        honoraryNameView.setText(targetName);
        // A null or empty giftMsg leaves an empty hint, and send falls back to that hint when
        // nothing is typed.
        if (TextUtils.isEmpty(giftMsg)) {
            messageEdit.setHint("");
        } else {
            messageEdit.setHint(giftMsg);
        }

        giftImage.restore();

        giftImage.loadAnimationMetadata(imageMetadata, honoraryName);
    }


    public boolean isSent() {
        return sent;
    }

    void send() {
        if (targetUser == null || TextUtils.isEmpty(targetUser.userId)) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.send_gift_friend_select_toast), 0, 1);
            return;
        }

        // No toast here; the tap is ignored.
        if (TextUtils.isEmpty(this.senderId))
            return;

        final String giftMSg;

        // The check uses the untrimmed text, so "   " counts as typed and is sent as "" instead of
        // the hint.
        if (TextUtils.isEmpty(messageEdit.getText().toString()))
            giftMSg = messageEdit.getHint().toString().trim();
        else
            giftMSg = messageEdit.getText().toString().trim();

        // A PENDING or RUNNING task makes the tap a no-op. An AsyncTask can execute only once, so
        // each send needs a new instance.
        if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
            sendTask = new SendGiftTask();
            sendTask.execute(new String[]{giftMSg});
        }
    }

    void dismissDialog() {
        try {
            if (dialogRef != null && dialogRef.get() != null) {
                // Any exception from dismiss is printed and swallowed.
                dialogRef.get().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As an inner class, the task reads senderId, targetUser, animationId, activityId and giftType
     * from the view at the time it runs.
     */
    class SendGiftTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return sendGift(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground; the disabled button blocks taps until
            // showResult re-enables it.
            sendButton.setText(R.string.sending_gift);
            sendButton.setCompoundDrawablesWithIntrinsicBounds(progressDrawable, null, null, null);
            sendButton.setEnabled(false);
            progressDrawable.start();
            super.onPreExecute();
        }

        // "0" on success, "-1" when unreachable, "-3" on an account error, "-2" otherwise, or the server's status code
        protected String sendGift(String... params) {
            String result;
            try {
                CommodityProcessor processor = ProcessorFactory.getProcessor(CommodityProcessor.class);
                // params[0] is the message chosen in send; targetUser is read on the background
                // thread.
                processor.publishCommodity(senderId, targetUser.userId, params[0], animationId,activityId ,giftType);
                result = "0";
            } catch (Exception e) {
                if (e instanceof ConnectException)
                    result = "-1";
                else if (e instanceof HttpRequestStatusException) {
                    // The server's status code string passes through and is matched in showResult.
                    result = ((HttpRequestStatusException) e).getStatusCode();
                } else if (e instanceof AccountException) {
                    result = "-3";
                } else
                    result = "-2";
            }
            return result;
        }

        protected void showResult(String result) {
            // The button is restored before any toast, whatever the result.
            progressDrawable.stop();
            sendButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            sendButton.setText(R.string.send_gift_btn);
            sendButton.setEnabled(true);

            // Most toasts use the application context; the "-3" and "68" branches use the view's
            // context.
            Context context = LoochaApplication.getInstance();
            // For "-1", MIUI, Flyme or EMUI with app notifications disabled get the duration-aware
            // toast; every other case gets the plain one.
            if (String.valueOf("-1").equals(result)) {
                if ((ApplicationUtil.isMiui() && !NotificationManagerCompat.from(context).areNotificationsEnabled()) ||
                        (ApplicationUtil.isFlyme() && !NotificationManagerCompat.from(context).areNotificationsEnabled()) ||
                        ((RomTypeDetector.getRomType() == RomType.EMUI) && !NotificationManagerCompat.from(context).areNotificationsEnabled())) {
                    ToastHelper.showTextToastWithDuration(context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), 0, 1);
                } else
                    ToastHelper.showTextToast(context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), 0);
            } else if (String.valueOf(96).equals(result)) {
                ToastHelper.showTextToastWithDuration(context, context.getString(R.string.credit_not_enough), 0, 1);
            } else if (String.valueOf(254).equals(result)) {
                ToastHelper.showTextToastWithDuration(context, context.getString(R.string.buy_gift_not_exsit), 0, 1);
            } else if (String.valueOf(259).equals(result)) {
                // 259 is the only failure code that also closes the dialog.
                dismissDialog();
                ToastHelper.showTextToastWithDuration(context, context.getString(R.string.buy_gift_exceed_limit), 0, 1);
            } else if ("0".equals(result)) {
                // Success marks the view as sent and closes the dialog before the toast.
                sent = true;
                dismissDialog();
                ToastHelper.showTextToastWithDuration(context, context.getString(R.string.send_gift_success_toast), 0, 1);
            } else if ("-3".equals(result)) {
                ToastHelper.showToastWithDuration(getContext(), com.teltano.loochadroid.R.string.need_bind_mobile, 0, 1);
            } else if ("68".equals(result)) {
                // 10强 投票结束
                ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_vote_gift_finish, 0, 1);
            } else {
                // Reached for "-2" and for any server status code not listed above.
                ToastHelper.showTextToastWithDuration(context, context.getString(R.string.send_gift_fail_toast), 0, 1);
            }

        }
    }

    public void setCacheUser(CacheUser user) {
        // A null user is ignored and the current target stays.
        if (user != null) {
            this.targetUser = user;
            targetView.setText(user.getDisplayName());
        }
    }

    public Button getPositiveButton(){
        return sendButton;
    }

    public EditText getETSendMessage(){
        return messageEdit;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        // Read on the next send.
        this.activityId = activityId;
    }

    public void setType(String type) {
        // Read on the next send as the gift type.
        giftType = type;
    }
}
