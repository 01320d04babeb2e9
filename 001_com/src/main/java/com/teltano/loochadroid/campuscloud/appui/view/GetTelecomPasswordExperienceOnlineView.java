/*
 * Shows the telecom Wi-Fi panel on top of the QR-code base view and lets a TelecomWifiPresenter
 * drive it through the WifiConnectView callbacks. The presenter reports a state to setWifiState.
 * That call looks up the child views, wires the two buttons to this class and picks which hint
 * texts and buttons are visible. The other callbacks show adverts, hint or error content, or ask
 * before sending the account and password by SMS. The views held in fields are only assigned
 * inside setWifiState, so that call must come before showWifi, onClick or the span builders use
 * them. After a layout change the container's measured height goes to an optional head-change
 * listener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.dialog.ChinaTelecomAdvertDialog;
import com.teltano.loochadroid.campuscloud.mvp.presenter.LifecyclePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.TelecomWifiPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.HomeFeedView;
import com.teltano.loochadroid.campuscloud.mvp.view.WifiConnectView;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.WxTelecomView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class GetTelecomPasswordExperienceOnlineView extends GetTelecomPasswordQRCodeBaseView<WifiConnectView> implements View.OnClickListener, WifiConnectView {
    /**
     * These, and the buttons and group below, are looked up again on every setWifiState call and
     * stay null until the first one.
     */
    TextView registerText, bindAccountText, buyPhoneText;
    /**
     * Optional; hideQRCode forwards to its onLoadMore, and every click starts by calling
     * hideQRCode.
     */
    HomeFeedView.HomeFeedListener replaceContentListener;
    View experienceOnlineButton, disconnectButton;
    View qrcodeGroup;
    CustomDialog promptDialog;
    ChinaTelecomAdvertDialog advertDialog;
    /**
     * Read by the prompt dialog's OK listener rather than by the callback that set them.
     */
    private String promptAccount, promptPassword;

    /**
     * Optional receiver of the panel's measured height, set by the host; without it no height is
     * reported.
     */
    private WxTelecomView.HeadChangeListener headChangeListener;

    public void setHeadChangeListener(WxTelecomView.HeadChangeListener headChangeListener) {
        this.headChangeListener = headChangeListener;
    }

    /**
     * Calls below cast getPresenter() to TelecomWifiPresenter, which holds because this is the
     * presenter created here.
     */
    @Override
    protected LifecyclePresenter createPresenter() {
        return new TelecomWifiPresenter();
    }

    @Override
    protected int getInflateLayout() {
        return R.layout.layout_china_telecom_password_experience_online;
    }

    public GetTelecomPasswordExperienceOnlineView(Context context) {
        super(context);
    }


    @Override
    protected void initView(Context context) {
        super.initView(context);
    }

    /**
     * Every click hides the QR code first. Then experience-online starts the presenter's polling,
     * disconnect asks the presenter to hide, and any other id is left to the base view's handler.
     */
    @Override
    public void onClick(View v) {
        hideQRCode();
        if (v.getId() == R.id.id_experience_online) {
            ((TelecomWifiPresenter) getPresenter()).startPolling();
        } else if (v.getId() == R.id.id_disconnect) {
            getPresenter().setVisible(false);
        } else {
            super.onClick(v);
        }
    }

    /**
     * A null response is ignored. Otherwise a new advert dialog holding the response's adverts
     * replaces any earlier one. After getDuration() milliseconds the dialog is dismissed if it is
     * showing and the presenter is paused. The delay is posted on experienceOnlineButton, so
     * setWifiState must have run once before this call.
     */
    @Override
    public void showWifi(TelecomWifiRes telecomWifiRes) {
        if (telecomWifiRes != null) {

            advertDialog = new ChinaTelecomAdvertDialog(getContext());
            advertDialog.setAdverts(telecomWifiRes.adverts);

            experienceOnlineButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (advertDialog.isShowing()) {
                        // A failure while dismissing is caught and printed so that the presenter
                        // is still paused below.
                        try {
                            advertDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    getPresenter().onPause();
                }
            }, telecomWifiRes.getDuration());
        }
    }

    /**
     * Each call re-finds the views, re-registers this view as click listener, then shows the QR
     * group and divider before branching. State 1 shows only the register link, 2 shows the bind
     * and buy links, and 3 shows the experience button when the profile allows it. State 4 hides
     * the QR group and divider and shows disconnect, leaving the other texts as an earlier state
     * set them. Any other value only makes the QR group and divider visible. For example, state 2
     * hides register, experience and disconnect and rebuilds both link spans through onCancel.
     */
    @Override
    public void setWifiState(int state) {
        registerText = (TextView) findViewById(R.id.id_register);
        bindAccountText = (TextView) findViewById(R.id.id_bind_account);
        buyPhoneText = (TextView) findViewById(R.id.id_buy_phone);
        experienceOnlineButton = findViewById(R.id.id_experience_online);
        disconnectButton = findViewById(R.id.id_disconnect);
        qrcodeGroup = findViewById(R.id.id_qrcode_group);

        experienceOnlineButton.setOnClickListener(this);
        disconnectButton.setOnClickListener(this);
        /**
         * 链接不成功
         */
        qrcodeGroup.setVisibility(View.VISIBLE);
        findViewById(R.id.id_line).setVisibility(View.VISIBLE);
        if (state == 1) {
            TextView descriptionText = (TextView) findViewById(R.id.id_description);
            // The description is replaced only for type 209 and only if the layout has that view;
            // otherwise the layout's text stays.
            if (CampusSettings.isType209() && descriptionText != null) {
                descriptionText.setText(R.string.str_use_other_wifi_not_chinanet);
            }

            registerText.setVisibility(View.VISIBLE);
            bindAccountText.setVisibility(View.GONE);
            buyPhoneText.setVisibility(View.GONE);
            experienceOnlineButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.GONE);
            hideLoading3();
        } else if (state == 2) {
            registerText.setVisibility(View.GONE);
            bindAccountText.setVisibility(View.VISIBLE);
            buyPhoneText.setVisibility(View.VISIBLE);
            experienceOnlineButton.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.GONE);
            onCancel();
        } else if (state == 3) {
            registerText.setVisibility(View.GONE);
            bindAccountText.setVisibility(View.GONE);
            buyPhoneText.setVisibility(View.GONE);
            //判断是否有权限
            if (CampusSettings.getSelfProfile().canExperienceWifi()) {
                experienceOnlineButton.setVisibility(View.VISIBLE);
            } else {
                experienceOnlineButton.setVisibility(View.GONE);
            }
            disconnectButton.setVisibility(View.GONE);
        } else if (state == 4) {
            findViewById(R.id.id_line).setVisibility(View.GONE);
            qrcodeGroup.setVisibility(View.GONE);
            disconnectButton.setVisibility(View.VISIBLE);
        }
        // Measuring with both parent specs at 0, which is MeasureSpec.UNSPECIFIED, gives the
        // container the height its content wants. The layout must contain the container id, since
        // it is used without a null check.
        if (headChangeListener != null) {
            View contianer = findViewById(R.id.id_telecom_contianer);
            measureChild(contianer, 0, 0);
            headChangeListener.onHeadChange(contianer.getMeasuredHeight());
        }

    }

    @Override
    public void showWifiCredentials(final String account, final String password) {
        // When the first-page flag is set the user is asked before the SMS is sent; otherwise the
        // credentials are sent straight away.
        if (LoochaCookie.firstTelecomPage) {
            // The dialog is built once and reused. Its OK button sends the account and password
            // passed by the latest call.
            promptAccount = account;
            promptPassword = password;
            if (promptDialog == null) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_telecom_prompt_send_sms_view, null);

                final CheckBox checkBox = (CheckBox) view.findViewById(R.id.id_telecom_dialog_checkbox);
                // Checking the box clears the flag so later calls skip the prompt; unchecking sets
                // it again. Each change is also saved as a boolean in the named store, so the
                // choice outlives this view.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (!isChecked) {
                            LoochaCookie.firstTelecomPage = true;
                            ApplicationUtil.setBoolean(getContext(), "cookie_first_enter_telecom_page", true, "store_first_login");
                        } else {
                            LoochaCookie.firstTelecomPage = false;
                            ApplicationUtil.setBoolean(getContext(), "cookie_first_enter_telecom_page", false, "store_first_login");
                        }
                    }
                });
                promptDialog = new CustomDialog.Builder(getContext())
                        .setCustomView(view)
                        .setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((TelecomWifiPresenter) getPresenter()).sendSms(promptAccount, promptPassword);
                            }
                        }).build();
            }
            promptDialog.show();
        } else {
            ((TelecomWifiPresenter) getPresenter()).sendSms(account, password);
        }
    }

    /**
     * Turns the last two characters of the register tip into an underlined, colored link that
     * opens login or register. The tip must be at least two characters long or setSpan throws; for
     * a tip of length 10 the span covers indices 8 to 10. The movement method is what makes the
     * span react to taps.
     */
    private void hideLoading3() {
        String tip = getContext().getString(R.string.str_register_to_online);
        SpannableString spanableInfo = new SpannableString(tip);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#15bca8"));
            }

            @Override
            public void onClick(View widget) {
                CampusActivityManager.showLoginOrRegister(widget.getContext());
            }
        };
        spanableInfo.setSpan(clickableSpan, tip.length() - 2, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerText.setMovementMethod(LinkMovementMethod.getInstance());
        registerText.setText(spanableInfo);
    }

    /**
     * Builds the buy and bind hint texts, each with one styled span over a phrase found inside its
     * full string. Each phrase must occur in its string, because indexOf returns -1 otherwise and
     * setSpan rejects the range. For example, a phrase starting at index 5 with 4 characters gets
     * the span 5 to 9. The bind span starts the activity registered for the action made of the
     * package name plus .bind.
     */
    private void onCancel() {
        String tip = getContext().getString(R.string.str_buy_phone);
        String buy = getContext().getString(R.string.str_bind_to_online_buy_phone);
        SpannableString spanableInfo = new SpannableString(tip);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#15bca8"));
            }

            @Override
            public void onClick(View widget) {
            }

        };
        spanableInfo.setSpan(clickableSpan, tip.indexOf(buy), tip.indexOf(buy) + buy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        buyPhoneText.setText(spanableInfo);

        tip = getContext().getString(R.string.str_bind_to_online);
        buy = getContext().getString(R.string.str_bind_to_online_bind_phone_number);
        spanableInfo = new SpannableString(tip);
        clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#15bca8"));
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(LoochaApplication.getInstance().getPackageName() + ".bind");
                // The launch uses the application context, which has no task of its own, so
                // Android requires a new task here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
            }
        };
        spanableInfo.setSpan(clickableSpan, tip.indexOf(buy), tip.indexOf(buy) + buy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        bindAccountText.setMovementMethod(LinkMovementMethod.getInstance());
        bindAccountText.setText(spanableInfo);
    }

    public void setReplaceContentListener(HomeFeedView.HomeFeedListener replaceContentListener) {
        this.replaceContentListener = replaceContentListener;
    }

    /**
     * Hiding the QR code here only means notifying the host listener through onLoadMore; nothing
     * happens without one.
     */
    @Override
    public void hideQRCode() {
        if (replaceContentListener != null) {
            replaceContentListener.onLoadMore();
        }
    }

    /**
     * Same as the base hint, followed by the height report that setWifiState also does, so the
     * host can resize to the new content.
     */
    @Override
    public void showHint(int hint, CharSequence charString) {
        super.showHint(hint, charString);
        if (headChangeListener != null) {
            View contianer = findViewById(R.id.id_telecom_contianer);
            measureChild(contianer, 0, 0);
            headChangeListener.onHeadChange(contianer.getMeasuredHeight());
        }
    }

    /**
     * Same pattern as showHint, applied to the error state.
     */
    @Override
    public void showError() {
        super.showError();
        if (headChangeListener != null) {
            View contianer = findViewById(R.id.id_telecom_contianer);
            measureChild(contianer, 0, 0);
            headChangeListener.onHeadChange(contianer.getMeasuredHeight());
        }
    }
}
