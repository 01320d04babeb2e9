/*
 * Lets the user send a gift commodity through a dialog. The commodity is either passed in the
 * starting intent, which marks the gift free, or picked in ActCampusCommdityGiftPick. onCreate
 * reads the target user and commodity and starts an AsyncTask that loads the user's credit data
 * into userCondition. It then either shows the dialog at once or launches the picker with request
 * code 1. buildGiftDialog creates the GiftSendPanel and CustomDialog once and refreshes their
 * contents on each call. Dismissing the dialog finishes the activity, and finish reports RESULT_OK
 * only when the panel says a gift was sent.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusBase;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheCondition;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Commodity;
import com.teltano.loochadroid.model.server.CreditManage;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.provider.processor.ProfileProcessor;
import com.teltano.loochadroid.ui.adapter.CommodityListItems;
import com.teltano.loochadroid.ui.controls.GiftSendView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;

import java.util.ArrayList;

@ActivityConfig(needLogin = true)
public class ActCampusCommdityGiftReturn extends ActCampusBase implements DialogInterface.OnDismissListener{

    /**
     * True only when the commodity came in the starting intent; a commodity picked through
     * onActivityResult leaves it false.
     */
    private boolean forFree = false;
    private boolean isOtherUser = false;

    private GiftSendPanel giftSendPanel;
    private CustomDialog giftDialog;
    private CreditLoadTask creditLoadTask;

    private CacheUser cacheUser;
    private Commodity commodity;
    private CacheCondition commodityCondition;

    /**
     * Filled on the main thread by CreditLoadTask.onPostExecute and read by buildGiftDialog; it
     * stays null until the load returns a non-null result.
     */
    CacheCondition userCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.layout_gift_empty_bottom_view);
        if(getIntent() == null){
            finish();
            return;
        }
        cacheUser = (CacheUser) getIntent().getSerializableExtra("cache_user");
        // True only for a non-null cacheUser whose id differs from the signed-in user's id; a null
        // cacheUser or the user's own id gives false, and GiftSendPanel turns this into isForSelf.
        isOtherUser = (cacheUser != null &&
                !(cacheUser == null ? false:TextUtils.equals(AccountManager.getUserId(),cacheUser.getUserId())));
        if(getIntent().hasExtra("commodity")){
            commodity = (Commodity) getIntent().getSerializableExtra("commodity");
        }
        // The load runs in the background, so onPostExecute cannot run before onCreate returns;
        // the dialog shown below for a passed-in commodity is therefore built while userCondition
        // is still null.
        startCreditLoad();

        if(commodity != null){
            forFree = true;
            commodityCondition = new CacheCondition();
            commodityCondition.parserElement(commodity);
            buildGiftDialog().show();
        }else{
            Intent intent = new Intent(this, ActCampusCommdityGiftPick.class);
             // The picker answers through onActivityResult with request code 1.
             startActivityForResult(intent, 1);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 with RESULT_OK and data carries the picked commodity; if that commodity is
        // null, no dialog is shown and the activity stays open.
        if(resultCode == Activity.RESULT_OK && requestCode == 1 && data!=null) {
            commodity = (Commodity) data.getSerializableExtra("commodity");
            if(commodity != null) {
                commodityCondition = new CacheCondition();
                commodityCondition.parserElement(commodity);
                buildGiftDialog().show();
            }
        }else if(requestCode == 19 && data!=null){
            ArrayList<RecordPair> list = (ArrayList<RecordPair>)
                    data.getSerializableExtra("at_all_info_list");
            if(list != null && !list.isEmpty()){
                giftSendPanel.setFriend(list.get(0));
            }
        } else{
            // Any other case, including a cancelled picker, ends the activity.
            finish();
        }
    }


    /**
     * Overrides only isForSelf, so the panel treats the gift as the user's own exactly when the
     * target is not another user.
     */
    private static class GiftSendPanel extends GiftSendView {
        private boolean other;

        public GiftSendPanel(Context context,boolean other) {
            super(context);
            this.other = other;
        }

        @Override
        protected boolean isForSelf() {
            return !other;
        }
    }

    /**
     * Creates the panel and dialog on the first call and reuses them afterwards, so the dismiss
     * listener and the dialog reference are set only once.
     */
    private CustomDialog buildGiftDialog() {

        if (giftSendPanel == null) {
            giftSendPanel = new GiftSendPanel(this,isOtherUser);
        }
        giftSendPanel.setIsForFree(this.forFree);
        if (giftDialog == null) {

            giftDialog = new CustomDialog.Builder(this)
                    .setTitleIcon(R.drawable.ic_credit_decrease_new)
                    .setTitle(R.string.send_gift_title)
                    .setContentView(giftSendPanel)
                    .setTitleColor(getResources().getColor(R.color.custom_dialog_title)).create();
            giftDialog.setOnDismissListener(this);
            giftSendPanel.setCustomDialogRef(giftDialog);
        }

        // The gift fields are read from commodity without a null check, so this is only called
        // after commodity has been set.
        giftSendPanel.setGiftInfo(commodity.title_id,commodity.name, commodity.src,
                commodity.animation_data,commodity.credit,commodity.default_desc);
        giftSendPanel.setCacheUser(cacheUser);
        boolean canBuy = true;
        // With both conditions known, the confirm button is enabled only if the user meets the
        // commodity's conditions; otherwise its text becomes the reason resource from
        // unMeetConditionsReason and it gets the disabled look. Without userCondition the button
        // stays enabled and no condition text is set.
        if (commodityCondition != null && userCondition != null) {
            canBuy = commodityCondition.isMeetConditions(userCondition);
            giftSendPanel.setConditionText(CommodityListItems.buildConditionText(this,userCondition,commodityCondition,canBuy));
            giftSendPanel.getPositiveButton().setEnabled(canBuy);
            if(!canBuy){
                int unMeetReason = commodityCondition.unMeetConditionsReason(userCondition);
                giftSendPanel.getPositiveButton().setText(unMeetReason);
                giftSendPanel.getPositiveButton().setBackgroundResource(R.drawable.theme_button_no_enabled);
                giftSendPanel.getPositiveButton().setTextColor(getResources().getColor(R.color.color_button_no_enabled));
            }
        }else{
            giftSendPanel.getPositiveButton().setEnabled(canBuy);
        }

        // Shows the cost as a negative amount in the title; for example, a credit of 30 gives
        // "-30".
        if (commodity.credit != null) {
            giftDialog.setTitleRightText("-" + commodity.credit);
        }
        return giftDialog;
    }

   
    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    protected boolean isSlidingEnabled() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (giftDialog != null && giftDialog.isShowing()) {
            giftDialog.dismiss();
        }
        if(giftSendPanel != null){
            giftSendPanel.release();
        }
        // Cancelling means onPostExecute does not run after the activity is destroyed.
        if (creditLoadTask != null) {
            creditLoadTask.cancel(true);
            creditLoadTask = null;
        }

    }

    /**
     * setResult has to come before super.finish for the caller to receive RESULT_OK.
     */
    @Override
    public void finish() {
        if(giftSendPanel!=null){
            if(giftSendPanel.isGiftSent()){
                setResult(RESULT_OK);
            }
        }
        super.finish();
    }

    /*********************** Loads the user's credit data for the gift conditions ********************************/
    private void startCreditLoad(){
        // A new task starts only if there is none yet or the last one has finished, so a running
        // load is never duplicated.
        if(creditLoadTask == null || creditLoadTask.getStatus() == AsyncTask.Status.FINISHED){
            creditLoadTask = new CreditLoadTask();
            creditLoadTask.execute();
        }
    }
    private class CreditLoadTask extends AsyncTask<Void,Void,CreditManage>{

        @Override
        protected CreditManage doInBackground(Void... params) {
            return ProfileProcessor.getInstance().loadCreditManage();
        }

        @Override
        protected void onPostExecute(CreditManage result) {
            // A null result leaves userCondition null. Some CreditManage fields are stored under
            // other names: chest_sum goes to buy_chest_sum and all_credit goes to need_credit.
            if(result != null){
                userCondition = new CacheCondition();
                userCondition.level = result.level;
                userCondition.add_credit_sum = result.add_credit_sum;
                userCondition.buy_chest_sum = result.chest_sum;
                userCondition.need_credit = result.all_credit;
                userCondition.praise_rank = result.best_praise_rank;
                userCondition.praise_sum = result.praise_sum;
                userCondition.relation_sum = result.relation_sum;
            }
        }
    }

    /**
     * Every dismissal, whether a gift was sent or not, is first passed to the panel and then
     * finishes the activity, and finish sets the result.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (giftSendPanel != null) {
            giftSendPanel.onDismiss(dialog);
        }
        finish();
    }
}
