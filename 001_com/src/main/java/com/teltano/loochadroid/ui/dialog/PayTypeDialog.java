/*
 * Builds a payment dialog that offers wallet payment with a password, other payment options, or a
 * top-up link, each shown according to the payFlags bits. The constructor inflates the layout and
 * hides the groups whose bits are clear. refreshPayState then fills in amounts and picks the
 * password or selection mode from the wallet balance. Clicks on the option rows go to a
 * PwdCallback, which is also handed to the CommonPwdView. showMasking and dismissListener work as
 * a pair: the mask stays up while the password view's error dialog is open, and the payment dialog
 * is re-shown after that dialog closes.
 */
package com.teltano.loochadroid.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.appui.view.CommonPwdView;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.vr.R;

public class PayTypeDialog extends Dialog implements View.OnClickListener {

    // Bit flags: 1 = wallet, 2 = alipay, 4 = wechat, 8 = telecom best
    protected int payFlags = 15;
    /**
     * The view fields below are filled by initViews during construction, so they are non-null
     * after the constructor returns.
     */
    protected TextView payTypeTitle;
    protected TextView redPacketMoney;
    protected TextView walletMoney;
    protected TextView walletMoneyTip;
    protected View selectPsdGroup;
    protected View goToChargeGroup;
    protected View noNeedPwdGroup;
    protected CheckBox noNeedPwdBox;
    protected View maskingGroup;
    protected CommonPwdView pwdView;
    /**
     * May be set after construction; setCallback passes it on to pwdView, and onClick uses it for
     * every click except the no-password row.
     */
    protected CommonPwdView.PwdCallback callback;

    public PayTypeDialog(Context context, int payFlags) {
        super(context, R.style.CustomDialog);
        this.payFlags = payFlags;
        initViews(context);
    }

    /**
     * Example: payFlags 6 hides the wallet rows and the telecom row but keeps the alipay and
     * wechat rows, while payFlags 1 hides the whole other-payment block.
     */
    private void initViews(Context context) {
        View paytypes = LayoutInflater.from(context).inflate(com.teltano.loochadroid.college.R.layout.dialog_pay_types, null);
        payTypeTitle = (TextView) paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_type_title);
        redPacketMoney = (TextView) paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_red_packet_money);
        walletMoney = (TextView) paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_wallet_money);
        walletMoneyTip = (TextView) paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_wallet_money_tip);
        selectPsdGroup = paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_psd_group);
        goToChargeGroup = paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_go_to_charge_group);
        pwdView = (CommonPwdView) paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_common_pwd);
        noNeedPwdGroup = paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_no_need_pwd_group);
        maskingGroup = paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_show_group_masking);
        paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_alipay_group).setOnClickListener(this);
        paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_weichat_group).setOnClickListener(this);
        paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_telecom_best_group).setOnClickListener(this);
        paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_go_to_charge).setOnClickListener(this);
        noNeedPwdBox = (CheckBox) paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_no_need_pwd);
        // Writes the checkbox's initial layout state to LoochaCookie, so the stored flag agrees
        // with the box before any click.
        LoochaCookie.setTokenSaved(noNeedPwdBox.isChecked());
        noNeedPwdGroup.setOnClickListener(this);
        if ((payFlags & 1) == 0) {
            paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_wallet_pay_divide).setVisibility(View.GONE);
            paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_wallet_group).setVisibility(View.GONE);
            paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_psd_group).setVisibility(View.GONE);
        }
        // The other-payment block disappears as a whole only when all three non-wallet bits are
        // clear; otherwise each row is hidden on its own.
        if ((payFlags & (2 | 4 | 8)) == 0) {
            paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_other_pay_divide).setVisibility(View.GONE);
            paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_other_pay_group).setVisibility(View.GONE);
            paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_other_pay_text).setVisibility(View.GONE);
        } else {
            if ((payFlags & 2) == 0) {
                paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_alipay_group).setVisibility(View.GONE);
            }
            if ((payFlags & 4) == 0) {
                paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_weichat_group).setVisibility(View.GONE);
            }
            if ((payFlags & 8) == 0) {
                paytypes.findViewById(com.teltano.loochadroid.college.R.id.id_select_pay_telecom_best_group).setVisibility(View.GONE);
            }
        }
        if (callback != null)
            pwdView.setCallback(callback);
        setContentView(paytypes);
    }

    public void setCallback(CommonPwdView.PwdCallback callback) {
        this.callback = callback;
        if (pwdView != null) {
            pwdView.setCallback(callback);
        }
    }

    /**
     * Equal amounts count as enough. Example: balance 500 and bonus 800 with flags 15 make it not
     * enough. The title then asks the user to select a pay type, the wallet text is disabled, the
     * tip shows and the password group hides. The charge link stays hidden, because it appears
     * only when payFlags is exactly 1.
     */
    public void refreshPayState(long walletBalanceMoney, long bonusMoney, boolean isWalletService, boolean showPsdDelay) {
        if (showPsdDelay) {
            // Shows the dialog before filling its views when the caller asks for a delayed
            // password display.
            this.show();
        }
        boolean isEnoughToPay = walletBalanceMoney >= bonusMoney;
        payTypeTitle.setText(!isEnoughToPay && (payFlags & (2 | 4 | 8)) != 0
                ? com.teltano.loochadroid.college.R.string.str_select_pay_type : com.teltano.loochadroid.college.R.string.str_input_psd);
        redPacketMoney.setText(getContext().getString(com.teltano.loochadroid.college.R.string.str_my_bonus_money, CommonTextUtils.formatCurrency(bonusMoney)));
        walletMoney.setEnabled(isEnoughToPay);
        walletMoney.setText(isWalletService ? getContext().getString(com.teltano.loochadroid.college.R.string.str_pay_type_wallet, CommonTextUtils.formatCurrency(walletBalanceMoney)) : "");
        // The tip text depends on isWalletService, but it is only visible when the balance is
        // short.
        walletMoneyTip.setText(isWalletService ? com.teltano.loochadroid.college.R.string.str_wallet_money_buzu : com.teltano.loochadroid.college.R.string.str_get_error);
        walletMoneyTip.setVisibility(isEnoughToPay ? View.GONE : View.VISIBLE);
        selectPsdGroup.setVisibility(isEnoughToPay ? View.VISIBLE : View.GONE);
        if (payFlags == 1 && !isEnoughToPay) {
            goToChargeGroup.setVisibility(View.VISIBLE);
        } else {
            goToChargeGroup.setVisibility(View.GONE);
        }
        // With enough balance, the password entry view is shown; otherwise the keyboard is hidden,
        // since no password is expected.
        if (isEnoughToPay) {
            pwdView.setShowView(0);

        } else {
            resetPwdView();
        }
    }

    /**
     * Assumes the wallet service is available and does not show the dialog itself.
     */
    public void refreshPayState(long walletBalanceMoney, long bonusMoney) {
        refreshPayState(walletBalanceMoney, bonusMoney, true, false);
    }

    public void resetPwdView() {
        if (pwdView != null) {
            pwdView.hideKeyboard();
        }
    }

    @Override
    public void dismiss() {
        // Hides the password keyboard before the window closes.
        resetPwdView();
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The row, not the checkbox, receives the click, so the box is toggled by hand and the new
        // state is saved to LoochaCookie.
        if (v.getId() == com.teltano.loochadroid.college.R.id.id_no_need_pwd_group) {
            boolean isChecked = !noNeedPwdBox.isChecked();
            noNeedPwdBox.setChecked(isChecked);
            LoochaCookie.setTokenSaved(isChecked);
        } else {
            // Other clicks, including the payment option rows and the charge link, are passed on;
            // with no callback they do nothing.
            if (callback != null)
                callback.onViewClicked(v);
        }
    }

    /**
     * Posts to the main looper so the work runs after the error dialog's dismissal has finished.
     * It clears the mask and re-shows this dialog if it was closed in the meantime.
     */
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (maskingGroup != null) {
                        maskingGroup.setVisibility(View.INVISIBLE);
                        if (!PayTypeDialog.this.isShowing()) {
                            PayTypeDialog.this.show();
                        }
                    }
                }
            });
        }
    };

    /**
     * Makes sure the dialog is showing, covers it with the mask, and opens the password view's
     * error dialog; dismissListener removes the mask when that dialog closes.
     */
    public void showMasking() {
        if (!isShowing()) {
            this.show();
        }
        maskingGroup.setVisibility(View.VISIBLE);
        pwdView.showErrorDialog(dismissListener);
    }

    /**
     * Shows the dialog first if needed, so the error text lands in a visible password view.
     */
    public void showError(String msg) {
        if (!isShowing()) {
            this.show();
        }
        pwdView.setErrResult(msg);
    }

    public void showPwdView() {
        pwdView.setShowView(0);
    }
}
