/*
 * Lets the user type an amount and pay it through one of three payment types, which decide the
 * page title and icon. The type comes from saved state first and then from the launching intent,
 * so the intent wins when both are present. A text watcher trims input to two decimal places. A
 * tap parses the amount into cents and rejects anything under one. Otherwise it disables the pay
 * button through setToggled(false) and hands the amount and type to the presenter, which is a
 * PayPresenter. The button stays disabled until setToggled(true) is called again.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LongIntPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ToggleView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class ActSelectMoneyToPay extends ActSlidingBase<LongIntPresenter<ToggleView>> implements View.OnClickListener, ToggleView {
    EditText amountInput;
    TextView payButton;
    // 0:微信，1：支付宝，2：翼支付
    int payType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
            payType = savedInstanceState.getInt("type");
        }
        // Checked after the saved state on purpose, so an intent extra replaces a restored value;
        // the default of 1 is never used because hasExtra guards the read.
        if (getIntent() != null && getIntent().hasExtra("type")) {
            payType = getIntent().getIntExtra("type", 1);
        }
        setBodyLayout(R.layout.layout_select_money_to_pay);
        amountInput = (EditText) findViewById(R.id.id_input_money);
        payButton = (TextView) findViewById(R.id.id_jump_to_pay);
        payButton.setOnClickListener(this);
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // keep at most two digits after the decimal point
                String text = s.toString();
                int dotIndex = text.indexOf(".");
                // A dot at index 0 is not trimmed, because the check needs dotIndex > 0. Example:
                // "12.345" gives dotIndex 2 and decimal 6-2-1 = 3, so the character at index 5 is
                // deleted, leaving "12.34". Editing the Editable calls the watcher again, and it
                // then sees two decimals and stops.
                if (dotIndex > 0) {
                    int decimal = text.length() - dotIndex - 1;
                    if (decimal > 2) {
                        s.delete(dotIndex + 3, dotIndex + 4);
                    }
                }
            }
        });
        showPayType(payType);
        setPresenter(new PayPresenter());
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    @Override
    public String getPageId() {
        return "P_5_7";
    }

    @Override
    public void onClick(View v) {
        long value = CommonTextUtils.parseMoneyToCents(amountInput.getText().toString());
        // Anything that parses to less than one cent, such as "0" or "0.00", only shows a toast
        // and sends nothing.
        if (value < 1) {
            ToastHelper.showToastWithDuration(ActSelectMoneyToPay.this, R.string.str_input_pay_money_alert, Toast.LENGTH_SHORT, 1);
        }else {
            // The button is disabled before the presenter call so repeated taps cannot start a
            // second payment while the first is running.
            setToggled(false);
            getPresenter().updateEntry(value,payType);
        }
    }

    @Override
    public void setToggled(boolean toggled) {
        payButton.setEnabled(toggled);
        payButton.setClickable(toggled);
    }

    /**
     * 0, 1 and 2 map to WeChat, Alipay and the telecom wallet, each with a title and an icon; any
     * other value leaves the layout's default title and icon.
     */
    public void showPayType(int payType) {
        switch (payType) {
            case 0:
                setTitleResource(R.string.str_pay_weichat);
                ((ImageView)findViewById(R.id.id_icon)).setBackgroundResource(R.drawable.ic_pay_weichat);
                break;
            case 1:
                setTitleResource(R.string.str_pay_alipay);
                ((ImageView)findViewById(R.id.id_icon)).setBackgroundResource(R.drawable.ic_pay_alipay);
                break;
            case 2:
                setTitleResource(R.string.str_pay_telecom_bestpay);
                ((ImageView)findViewById(R.id.id_icon)).setBackgroundResource(R.drawable.ic_pay_telecom_bestpay);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same "type" key that onCreate reads back.
        outState.putInt("type", payType);
        super.onSaveInstanceState(outState);
    }
}
