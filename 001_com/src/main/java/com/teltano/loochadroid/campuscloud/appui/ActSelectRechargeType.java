/*
 * Shows a full-screen translucent page whose only content is a dialog for choosing a recharge
 * channel. A user without a bound mobile number gets a toast, a bind intent is prepared, and the
 * page closes before any dialog appears. Picking a channel logs a statistics event, opens
 * ActSelectMoneyToPay with the matching type code, and finishes. Closing the dialog in any way, or
 * tapping the gray backdrop, also finishes the page.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.utils.WechatShare;

public class ActSelectRechargeType extends ActSlidingBase implements DialogInterface.OnDismissListener, View.OnClickListener {
    CustomDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gray_translate);
        findViewById(R.id.id_gray_body).setOnClickListener(this);
        showPayDialog();
    }

    public void showPayDialog() {
        // The mobile-binding check runs before the dialog is built, so an unbound user never sees
        // the channel choices.
        if (!ApplicationUtil.isMobileBound()) {
            ToastHelper.showToastWithDuration(ActSelectRechargeType.this, R.string.need_bind_mobile, Toast.LENGTH_SHORT, 1);
            ApplicationUtil.prepareBindIntent();
            finish();
            return;
        }
        // The dialog is built once and reused on later calls; this activity handles all three
        // channel rows and also listens for the dismiss.
        if (dialog == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_pay_third_types, null);
            contentView.findViewById(R.id.id_select_pay_alipay_group).setOnClickListener(this);
            contentView.findViewById(R.id.id_select_pay_weichat_group).setOnClickListener(this);
            contentView.findViewById(R.id.id_select_pay_telecom_best_group).setOnClickListener(this);
            dialog = new CustomDialog.Builder(this).setCustomViewWithMargins(contentView).build();
            dialog.setPageName("P_5_6");
            dialog.setOnDismissListener(this);
        }
        dialog.show();
    }

    @Override
    public int getThemeResId() {
        return R.style.CustomDialog_NoFrame;
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the switch, which fires onDismiss and finish(); each case
        // still calls finish() explicitly.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        switch (v.getId()) {
            case R.id.id_select_pay_alipay_group:
                StatisticsAgentUtil.onEvent(this,"E_5_6_1");
                startPayActivity(1);
                finish();
                break;
            case R.id.id_select_pay_telecom_best_group:
                StatisticsAgentUtil.onEvent(this,"E_5_6_3");
                startPayActivity(2);
                finish();
                break;
            case R.id.id_select_pay_weichat_group:
                StatisticsAgentUtil.onEvent(this,"E_5_6_2");
                startPayActivity(0);
                finish();
                break;
            case R.id.id_gray_body:
                finish();
                break;
        }
    }

    private void startPayActivity(int type) {
        // WeChat is offered only if it is installed. Otherwise a toast is shown and nothing is
        // launched, but onClick still finishes this page.
        if(type==0&&!WechatShare.isInstalled(LoochaApplication.getInstance())) {
            ToastHelper.showToastWithDuration(ActSelectRechargeType.this, R.string.str_not_installed_wx, Toast.LENGTH_SHORT, 1);
            return;
        }
        Intent payActIntent = new Intent(this, ActSelectMoneyToPay.class);
        // The extra uses the codes that ActSelectMoneyToPay reads: 0 is WeChat, 1 is Alipay and 2
        // is the telecom wallet.
        payActIntent.putExtra("type", type);
        CampusActivityManager.launchIntent(this, payActIntent);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
