/*
 * A gift panel that leaves the sending itself to a caller's GiftClickListener. submitGift checks
 * for a receiver, takes the trimmed text or else the hint, puts the send button in a disabled
 * spinning state and passes the receiver and message to onSend. In the code shown, only bindGift
 * stops the spinner and re-enables the button. The receiver comes from setCacheUser, which also
 * locks the target view, or from handleFriendPicked after the friend selector returns.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.AnimationMetadata;
import com.teltano.loochadroid.ui.controls.download.GiftLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;

public class GiftSendViewNew extends RelativeLayout implements View.OnClickListener {

    private GiftLoadableImageView giftImage;
    private TextView honoraryNameView, targetView;
    private Button sendButton, cancelButton;
    private EditText messageEdit;
    private TextView  conditionView;

    /**
     * With no listener, cancel does nothing and a submit only shows the sending state.
     */
    private GiftClickListener listener;

    /**
     * Not cleared by bindGift, so a receiver stays across rebinding.
     */
    private CacheUser  targetUser;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_gift_target: {
                // Assumes the view's context is an Activity. The selector's result must be passed
                // to handleFriendPicked by the caller.
                CampusActivityManager.openFriendSelector((Activity) getContext(),1, null,false,false);
            }
            break;
            case R.id.id_campus_gift_send_desc: {
                submitGift();
            }
            break;
            case R.id.id_campus_gift_cancel: {
                if(listener!=null){
                    listener.onCancel();
                }
            }
            break;
            default:
                break;
        }
    }

    public GiftSendViewNew(Context context) {
        super(context);
        initViews();
    }

    private void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_gift_send, this, true);
        setGravity(Gravity.CENTER_HORIZONTAL);
        giftImage = (GiftLoadableImageView) findViewById(R.id.id_ani_gift);
        honoraryNameView = (TextView) findViewById(R.id.id_honorary_name);
        targetView = (TextView) findViewById(R.id.id_gift_target);
        messageEdit = (EditText) findViewById(R.id.id_gift_message);
        sendButton = (Button) findViewById(R.id.id_campus_gift_send_desc);
        cancelButton = (Button) findViewById(R.id.id_campus_gift_cancel);
        conditionView = (TextView) findViewById(R.id.id_honorary_condition);

        TextView totalScores = (TextView) findViewById(R.id.id_total_scores);
        // The rules-link text is underlined through Html.fromHtml.
        totalScores.setText(Html.fromHtml("<u>" + getResources().getString(R.string.str_howto_get_score) + "</u>"));
        totalScores.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The event is logged before the rules page opens.
                StatisticsAgentUtil.onEvent(getContext(), "E_32_1");

                Intent intent = new Intent(getContext(), ActCampusPkRuleLink.class);
                intent.putExtra("title", getContext().getString(R.string.my_level_credit));
                intent.putExtra("intent_url", "rules/grade.html");
                CampusActivityManager.launchIntent(getContext(), intent);
            }
        });

        targetView.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Placeholder text until a receiver is chosen.
        targetView.setText(R.string.send_gift_friend_select);
    }

    private void submitGift(){
        if (targetUser == null || TextUtils.isEmpty(targetUser.userId)) {
            ToastHelper.showToastWithDuration(getContext(), R.string.send_gift_friend_select_toast, 0, 1);
            return;
        }
        // Trimmed before the empty check, so whitespace-only input falls back to the hint.
        String giftMSg = messageEdit.getText().toString().trim();
        if (TextUtils.isEmpty(giftMSg))
            giftMSg = messageEdit.getHint().toString().trim();
        // The button stays disabled and spinning until the caller calls bindGift again.
        sendButton.setText(R.string.sending_gift);
        sendButton.setCompoundDrawablesWithIntrinsicBounds(progressDrawable, null, null, null);
        sendButton.setEnabled(false);
        progressDrawable.start();
        if(listener!=null){
            listener.onSend(targetUser,giftMSg);
        }
    }

    /**
     * Initialized before the constructor body runs, so submitGift and bindGift can always use it.
     */
    com.aviary.android.feather.graphics.AnimatedRotateDrawable progressDrawable = new com.aviary.android.feather.graphics.AnimatedRotateDrawable(getResources(), R.drawable.ic_progress_small);

    public void setOnGiftClickListener(GiftClickListener listener){
        this.listener = listener;
    }

    public void bindGift(int level,String honoraryName,String imageName,AnimationMetadata imageMetadata,CharSequence conditionText,String message,final boolean positiveEnable,int sendResId,String scoreDetail){
        honoraryNameView.setText(honoraryName);
        // Level 2 gets the special colour and icon; any other level gets the normal colour, and
        // the icon is cleared.
        if(level==2){
            honoraryNameView.setTextColor(getContext().getResources().getColor(R.color.honorary_remind_name_special));
            honoraryNameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_honorary_special, 0, 0, 0);
        }else{
            honoraryNameView.setTextColor(getContext().getResources().getColor(R.color.honorary_remind_name));
            honoraryNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        giftImage.restore();
        giftImage.loadAnimationMetadata(imageMetadata, imageName);
        // Shows scoreDetail with a score icon.
        conditionView.setText(scoreDetail);
        conditionView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sliding_pane_score,0,0,0);
        // A null message gives an empty hint, so an empty submit sends "".
        messageEdit.setHint(message==null?"":message);
        sendButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // When positiveEnable is false, sendResId labels the disabled button.
        if(positiveEnable){
            sendButton.setText(R.string.send_gift_btn);
            sendButton.setEnabled(true);
        }else{
            sendButton.setText(sendResId);
            sendButton.setEnabled(false);
        }
        // Stops any spinner left by an earlier submitGift.
        progressDrawable.stop();
    }

    public static interface GiftClickListener {
        public void onCancel();

        public void onSend(CacheUser targetUser,String message);
    }

    public void setCacheUser(CacheUser targetUser){
        if(targetUser!=null){
            this.targetUser = targetUser;
            targetView.setText(targetUser.getDisplayName());
            // A fixed receiver no longer opens the selector; a null user leaves the target
            // unchanged and clickable.
            targetView.setClickable(false);
        }
    }

    public boolean handleFriendPicked(int requestCode, int resultCode, Intent data) {
        // Returns true only for request 19 with data holding at least one friend, and the first
        // friend becomes the receiver. resultCode is not checked.
        if (requestCode == 19 && data != null) {
            ArrayList<CacheFriend> cfs = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
            if (cfs != null && !cfs.isEmpty()) {
                targetUser = cfs.get(0).getCacheUser();
                targetView.setText(targetUser.getDisplayName());
                return true;
            }
        }
        return false;
    }
}
