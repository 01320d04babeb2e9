/*
 * Shows the detail screen for a red package between two people; each view is bound once in
 * onCreate. Every click and popup item is passed to the presenter's setCount as a view or menu id.
 * The presenter answers through showBonus, which picks texts by whether the current user is
 * bonus.otherUser and by count2. The presenter's current count also drives back press: at 2 a
 * share-confirm dialog appears instead of leaving, and finish dismisses that dialog before
 * closing.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CounterPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.RedPackageDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.BonusView;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class ActRedPackageForSingleDetail extends ActSlidingBase<CounterPresenter2<BonusView>> implements View.OnClickListener,BonusView {

    private TextView messageView;
    private TextView messageView2;
    private TextView shareButton;
    private TextView ruleView;

    private Dialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_red_package_for_single_detail);
        onLoadingStateChanged(false,false);
        setTitleResource(R.string.red_package_send);
        messageView = (TextView)findViewById(R.id.id_red_package_message);
        messageView2 = (TextView)findViewById(R.id.id_red_package_message_2);
        shareButton = (TextView)findViewById(R.id.id_red_package_get_into_wallet);
        ruleView = (TextView) findViewById(R.id.id_red_package_rule);
        shareButton.setOnClickListener(this);
        ruleView.setOnClickListener(this);
        // Adds a popup menu item whose id reaches the presenter through onItemSelected.
        addPopupTextItem(R.id.id_jump, getString(R.string.red_package_record_menu));
        setPresenter(new RedPackageDetailPresenter());
    }

    @Override
    public void onItemSelected(int type) {
        getPresenter().setCount(type);
    }

    @Override
    public void onClick(View v) {
        // Every clickable view, including the dialog's buttons, is forwarded by id alone; the
        // presenter decides what it means.
        getPresenter().setCount(v.getId());
    }

    @Override
    public void showBonus(CacheUser loochaUser, Bonus bonus, boolean isSelf, int count2) {
        if (loochaUser != null && bonus != null) {
            CacheUser bonusUser = new CacheUser(bonus.user);
            // Receiver side: count2 1 and 2 choose receiver texts. Any other count2 leaves the
            // texts unchanged.
            if (TextUtils.equals(String.valueOf(bonus.otherUser), LoochaCookie.getLoochaUserId())) {
                if (count2 == 1) {
                    messageView2.setText(getString(R.string.red_package_get_in_wallet));
                    messageView.setText(getString(R.string.str_red_package_receiver,bonusUser.getDisplayName(), CommonTextUtils.formatCurrency(bonus.total)));
                    shareButton.setText(R.string.str_send_red_package_to_him);
                } else if (count2 == 2) {
                    messageView2.setText(getString(R.string.str_other_coupon_need_share));
                    messageView.setText(getString(R.string.str_other_coupon_receiver, bonusUser.getDisplayName(), CommonTextUtils.formatCurrency(bonus.total)));
                    shareButton.setText(R.string.str_share_to_friend);
                }
            } else {
                // Sender side: only count2 1 sets texts, and isSelf chooses between the two
                // second-line messages.
                if (count2 == 1) {
                    messageView2.setText(getString(isSelf ? R.string.str_other_reveice_red_packet : R.string.str_other_not_reveice_red_packet));
                    messageView.setText(getString(R.string.str_red_package_sender, CommonTextUtils.formatCurrency(bonus.total), loochaUser.getDisplayName()));
                    shareButton.setText(R.string.str_continue_send_red_package);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (getPresenter().getCount() == 2) {
            if(null == shareDialog) {
                // Built once and reused; unlike the group screen, tapping outside closes it.
                shareDialog = new Dialog(this,R.style.CustomDialog);
                shareDialog.setContentView(R.layout.layout_confirm_share_bonus);
                shareDialog.setCanceledOnTouchOutside(true);
                TextView ignoreView = (TextView) shareDialog.findViewById(R.id.id_popup_ignore);
                TextView shareTitleView = (TextView) shareDialog.findViewById(R.id.id_share_title);

                // Both dialog views route through onClick, so their ids go to the presenter like
                // any other click.
                ignoreView.setOnClickListener(this);
                shareTitleView.setOnClickListener(this);
            }
            shareDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // Dismisses the dialog first so it is not left attached to a finishing activity, and
        // clears it so a later back press builds a new one.
        if(shareDialog != null && shareDialog.isShowing()){
            shareDialog.dismiss();
            shareDialog = null;
        }
        super.finish();
    }
}
