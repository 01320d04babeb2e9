/*
 * Shows the wallet balance and guides a withdrawal through a chain of dialogs that are built on
 * first use and share one click handler. setBalance stores the parsed balance and enables the
 * withdraw button only when the balance is positive; the button opens an amount dialog filled in
 * with the full balance. A valid amount leads to a confirmation dialog when a saved account and
 * name both exist, or otherwise to an entry dialog that checks and saves them. Either path calls
 * the presenter's withdraw with the amount read again from the amount field and the constant 3.
 * showWithdrawResult reports the outcome in a fourth dialog.
 */
package com.teltano.loochadroid.college.appui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.view.WalletView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.WalletPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.WalletPresenterImpl;
import com.teltano.loochadroid.util.ToastUtils;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.regex.Pattern;

public class ActMyWallet extends ActSlidingBase<WalletPresenter<WalletView>> implements View.OnClickListener, WalletView {
    private TextView walletSum;
    private TextView withdrawButton;

    private Dialog moneyDialog;
    private EditText moneyEdit;
    private TextView maxMoneyText;

    private Dialog accountConfirmDialog;
    private TextView accountText;
    private TextView accountNameText;

    private Dialog accountDialog;
    private EditText accountEdit1;
    private EditText accountEdit2;

    Dialog resultDialog;
    TextView resultIcon;
    TextView resultMessage;

    /**
     * Parsed by DensityUtil.parseMoney from the string given to setBalance. Amount checks compare
     * against it, and formatMoney turns it back into the prefilled text.
     */
    private long balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_my_wallet);
        setTitleResource(R.string.my_wallet);
        setTitleBarColor(getResources().getColor(R.color.color_red_package_red));
        addPopupTextItem(R.id.id_bill, getString(R.string.str_bill));
        walletSum = (TextView) findViewById(R.id.id_my_wallet_sum);
        withdrawButton = (TextView) findViewById(R.id.id_get_money_from_my_wallet);
        withdrawButton.setOnClickListener(this);
        setPresenter(new WalletPresenterImpl());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_get_money_from_my_wallet:
                // Rechecks the balance here even though setBalance disables the button at zero or
                // below.
                if (balance > 0) {
                    showMoneyDialog();
                }
                break;
            case R.id.id_dialog_ok0://输入提现金额然后确定
                // Parsed with the same helper as the balance, so the two longs can be compared.
                long parsedMoney = DensityUtil.parseMoney(moneyEdit.getText().toString());

                String totalMoney = DensityUtil.formatMoney(balance);
                // Zero, negative and over-balance amounts are all rejected. The field is reset to
                // the full balance with the cursor at the end, and the dialog stays open.
                if (parsedMoney > balance || parsedMoney <= 0) {
                    ToastUtils.show(this, R.string.str_money_limit, Toast.LENGTH_SHORT, 1);
                    moneyEdit.setText(totalMoney);
                    moneyEdit.setSelection(moneyEdit.getText().length());
                    return;
                }
                // The amount dialog is only dismissed, not discarded, so moneyEdit keeps the
                // checked amount that both withdraw calls read again.
                if (moneyDialog != null) moneyDialog.dismiss();
                showAccountConfirm();
                break;
            case R.id.id_dialog_ok1://帐号确认框后提现
                // Reached only from the confirmation dialog, which opens after the amount check,
                // so moneyEdit exists and holds a checked amount.
                getPresenter().withdraw(DensityUtil.parseMoney(moneyEdit.getText().toString()), 3);
                if (accountConfirmDialog != null) accountConfirmDialog.dismiss();
                break;
            case R.id.id_dialog_ok2://输入帐号和姓名确定
                // The name field is checked first, then the account field. The first empty one
                // gets a toast and focus, and the submit stops.
                if (accountEdit1 != null) {
                    if (TextUtils.isEmpty(accountEdit1.getText())) {
                        ToastUtils.show(this, R.string.str_input1_not_empty, Toast.LENGTH_SHORT, 1);
                        accountEdit1.requestFocus();
                        return;
                    }
                }
                if (accountEdit2 != null) {
                    if (TextUtils.isEmpty(accountEdit2.getText())) {
                        ToastUtils.show(this, R.string.str_input2_not_empty, Toast.LENGTH_SHORT, 1);
                        accountEdit2.requestFocus();
                        return;
                    } else {
                        String text2 = accountEdit2.getText().toString();
                        // The account must look like an email address or a phone number. p1 is
                        // anchored with ^ and $, so find acts as a whole-string match. It requires
                        // a local part of letters, digits, underscore, dash or dot, then an at
                        // sign, then either dotted labels ending in a 2 to 4 letter suffix or a
                        // bracketed numeric address.
                        Pattern p1 = Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
                        // p2 is used with matches, so the whole text must be 11 digits starting
                        // with 1. For example, 1 followed by ten zeros passes, and the same text
                        // with a twelfth digit fails.
                        Pattern p2 = Pattern.compile("1[0-9]{10}");
                        if (!p1.matcher(text2).find() && !p2.matcher(text2).matches()) {
                            //需要填写手机号或邮箱账号
                            ToastUtils.show(this, R.string.str_not_email_or_phone, Toast.LENGTH_SHORT, 1);
                            return;
                        }
                    }
                }
                // Saving both values before withdrawing means the next showAccountConfirm finds
                // them and opens the confirmation dialog instead of this one.
                ApplicationUtil.setLoochaString(this, "key_withdrae_deposit_account_name_3", accountEdit1.getText().toString());
                ApplicationUtil.setLoochaString(this, "key_withdrae_deposit_account_3", accountEdit2.getText().toString());
                getPresenter().withdraw(DensityUtil.parseMoney(moneyEdit.getText().toString()), 3);
                // Hides the keyboard that the dialog's show listener raised for the name field.
                inputMethodManager.hideSoftInputFromWindow(accountEdit1.getWindowToken(), 0);
                if (accountDialog != null) accountDialog.dismiss();
                break;
            case R.id.id_withdraw_deposit_account_text_edit://更改提现帐号
                // Switches from confirmation to entry. The entry fields open empty, not filled
                // with the saved values.
                if (accountConfirmDialog != null) accountConfirmDialog.dismiss();
                showAccountDialog();
                break;
            case R.id.id_dialog_close://关闭更改提现帐号的对话框
                if (accountDialog != null) accountDialog.dismiss();
                break;
            case R.id.id_ok:
                if (resultDialog != null) resultDialog.dismiss();
                break;
        }
    }

    @Override
    public void selectChannel(int type) {
        getPresenter().selectChannel(type);
    }

    @Override
    public void setBalance(String balance) {
        // The displayed text is the raw string as given. Only the parsed value decides whether the
        // button is enabled.
        this.balance = DensityUtil.parseMoney(balance);
        walletSum.setText(getString(R.string.str_my_bonus_money, balance));
        if(this.balance <= 0){
            withdrawButton.setEnabled(false);
        }else{
            withdrawButton.setEnabled(true);
        }
    }

    @Override
    public void showWithdrawResult(boolean success, String msg) {
        // Built once and reused; the icon and message views are looked up only when it is created.
        if (resultDialog == null) {
            resultDialog = new Dialog(this, R.style.CustomDialog);
            resultDialog.setContentView(R.layout.layout_wallet_result);
            resultDialog.findViewById(R.id.id_ok).setOnClickListener(this);
            resultIcon = (TextView) resultDialog.findViewById(R.id.id_result_icon);
            resultMessage = (TextView) resultDialog.findViewById(R.id.id_result_msg);
        }
        resultMessage.setText(msg);
        // A null or empty message hides the message line, and the icon text alone carries the
        // success or failure wording.
        resultMessage.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        if (success) {
            resultIcon.setText(getString(R.string.str_get_cash_ok, getString(R.string.str_pay_alipay)));
        } else {
            resultIcon.setText(getString(R.string.str_get_cash_fail, getString(R.string.str_pay_alipay)));
        }
        resultDialog.show();
    }

    public void showMoneyDialog() {
        // The dialog, its watcher and its views are created only on the first call; later calls
        // only refresh the text.
        if (moneyDialog == null) {
            moneyDialog = new Dialog(this, R.style.CustomDialog);
            moneyDialog.setContentView(R.layout.dialog_withdraw_deposit_input_money);
            moneyDialog.findViewById(R.id.id_dialog_ok0).setOnClickListener(this);
            moneyEdit = (EditText) moneyDialog.findViewById(R.id.id_input_money);
            maxMoneyText = (TextView) moneyDialog.findViewById(R.id.id_input_money_max);
            moneyEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // keep at most two digits after the decimal point
                    String editStr = s.toString();
                    int index = editStr.indexOf(".");
                    // Deletes the third decimal digit. Editing s here triggers afterTextChanged
                    // again, so extra digits drop one per pass: 12.3456 becomes 12.346, then
                    // 12.34. Text that starts with the point gives index 0 and is not trimmed.
                    if (index > 0 && editStr.length() - index - 1 > 2) {
                        s.delete(index + 3, index + 4);
                    }
                }
            });
        }
        // The field is refilled with the full balance each time the dialog opens, so an amount
        // typed during an earlier opening is not kept.
        String money = DensityUtil.formatMoney(balance);
        moneyEdit.setText(money);
        moneyEdit.setSelection(moneyEdit.getText().length());
        maxMoneyText.setText(getString(R.string.str_input_max_withdraw_money, money));
        moneyDialog.show();
    }

    public void showAccountConfirm() {
        // Both keys are written by the account entry submit. The confirmation dialog opens only if
        // both hold non-empty text.
        String account = ApplicationUtil.getLoochaString(this, "key_withdrae_deposit_account_3");
        String name = ApplicationUtil.getLoochaString(this, "key_withdrae_deposit_account_name_3");
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(name)) {
            if (accountConfirmDialog == null) {
                accountConfirmDialog = new Dialog(this, R.style.CustomDialog);
                accountConfirmDialog.setContentView(R.layout.dialog_withdraw_deposit_confire_dialog);
                accountText = (TextView) accountConfirmDialog.findViewById(R.id.id_withdraw_deposit_account_text);
                accountNameText = (TextView) accountConfirmDialog.findViewById(R.id.id_withdraw_deposit_name_text);
                accountConfirmDialog.findViewById(R.id.id_withdraw_deposit_account_text_edit).setOnClickListener(this);
                accountConfirmDialog.findViewById(R.id.id_dialog_ok1).setOnClickListener(this);
            }
            accountText.setText(account);
            accountNameText.setText(name);
            accountConfirmDialog.show();
        } else {//没有帐号
            showAccountDialog();
        }
    }

    public void showAccountDialog() {
        if (accountDialog == null) {
            accountDialog = new Dialog(this, R.style.CustomDialog);
            accountDialog.setContentView(R.layout.dialog_withdraw_deposit_edit_dialog);
            accountEdit1 = (EditText) accountDialog.findViewById(R.id.id_withdraw_deposit_account_edit1);
            accountEdit2 = (EditText) accountDialog.findViewById(R.id.id_withdraw_deposit_account_edit2);
            accountDialog.findViewById(R.id.id_dialog_ok2).setOnClickListener(this);
            accountDialog.findViewById(R.id.id_dialog_close).setOnClickListener(this);
            // Raises the keyboard for the name field each time the dialog is shown.
            accountDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    showSoftKeyboard(accountEdit1);
                }
            });
        }
        // Both fields are cleared each time the dialog opens, so saved values are never prefilled
        // here.
        accountEdit1.setText("");
        accountEdit2.setText("");
        accountDialog.show();
    }
}
