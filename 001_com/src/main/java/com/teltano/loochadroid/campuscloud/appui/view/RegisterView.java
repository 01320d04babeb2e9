/*
 * Runs the phone-number registration form. initView inflates the layout and registers this object
 * as the listener for clicks, focus changes and text edits. Each text edit or referral-checkbox
 * toggle re-runs updateSubmitState, which enables submit only when the fields match the same
 * patterns the click-time checks use. The code button checks the phone, starts the button
 * countdown and passes the phone to the presenter. Submit re-validates, disables itself and hands
 * the trimmed fields to the presenter, which calls back through setValidateCode, setAvater,
 * setButtonEnable, reset and release.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.campuscloud.ui.ActCampusActivityLink;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.IdentifyCodeButton;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LengthInputFilter;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.MediaPicker;

public class RegisterView extends AccountBaseView<TypedPresenter, CacheStudent> implements
        TextWatcher, View.OnFocusChangeListener {

    public RegisterView(Context context, TypedPresenter presenter) {
        super(context, presenter);
    }

    EditText phoneInput;
    EditText validateCodeInput;
    EditText usernameInput;
    EditText passwordInput;
    CheckBox showGroupCheckBox;
    EditText commentUserInput;
    TextView sendMessageTip;
    TextView infoLink;
    TextView sendMessageButton;
    IdentifyCodeButton getValidateCodeButton;
    LoadableImageView avatarImage;
    TextView gotoMessageLink;
    TextView gotoLoginView;
    TextView registerErrorHint1;
    TextView registerErrorHint2;
    TextView registerErrorHint3;
    ImageView deletePhoneButton;
    ImageView deletePasswordButton;
    ImageView deleteCommentButton;
    RelativeLayout messageArea;
    /**
     * Regenerated on every checkbox click by sendInviteMessage; it stays null until the first
     * click, and that value is what the send-message handlers pass to the presenter.
     */
    private String inviteCode;
    /**
     * Read once in initView, so later server-setting changes are not seen by this view.
     */
    private String smsCenterNumber;

    @Override
    public void initView(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_register, this);
        // Any touch on the scroll view hides the keyboard; returning false leaves the event
        // unconsumed, so the scroll view still scrolls.
        findViewById(R.id.id_scroll_view).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        phoneInput = (EditText) findViewById(R.id.id_register_phone);
        validateCodeInput = (EditText) findViewById(R.id.id_validate_code);
        usernameInput = (EditText) findViewById(R.id.id_register_username);
        passwordInput = (EditText) findViewById(R.id.id_register_pwd);
        showGroupCheckBox = (CheckBox) findViewById(R.id.id_show_comment_user_group);
        commentUserInput = (EditText) findViewById(R.id.id_comment_user);

        // These four inputs swap their left icon on focus changes; the username field is not
        // registered here.
        phoneInput.setOnFocusChangeListener(this);
        validateCodeInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        commentUserInput.setOnFocusChangeListener(this);

        sendMessageTip = (TextView) findViewById(R.id.id_goto_send_message_tip);
        infoLink = (TextView) findViewById(R.id.id_info);
        sendMessageButton = (TextView) findViewById(R.id.id_goto_send_message);
        getValidateCodeButton = (IdentifyCodeButton) findViewById(R.id.id_get_validate_code);
        avatarImage = (LoadableImageView) findViewById(R.id.id_avatar);
        gotoMessageLink = (TextView) findViewById(R.id.id_register_goto_message);
        messageArea = (RelativeLayout) findViewById(R.id.id_register_message_area);

        registerErrorHint1 = (TextView) findViewById(R.id.id_register_error_hint_1);
        registerErrorHint2 = (TextView) findViewById(R.id.id_register_error_hint_2);
        registerErrorHint3 = (TextView) findViewById(R.id.id_register_error_hint_3);
        deletePhoneButton = (ImageView) findViewById(R.id.id_delete_register_1);
        deletePasswordButton = (ImageView) findViewById(R.id.id_delete_register_2);
        deleteCommentButton = (ImageView) findViewById(R.id.id_delete_register_3);
        gotoLoginView = (TextView) findViewById(R.id.id_register_goto_login);
        deletePhoneButton.setOnClickListener(this);
        deletePasswordButton.setOnClickListener(this);
        deleteCommentButton.setOnClickListener(this);
        gotoLoginView.setOnClickListener(this);
        // All four watchers lead to afterTextChanged, so any edit re-checks whether submit may be
        // enabled.
        phoneInput.addTextChangedListener(this);
        commentUserInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        validateCodeInput.addTextChangedListener(this);
        // -1 matches no case in showErrorHint, so this only hides all three hints.
        showErrorHint(-1);

        avatarImage.setOnClickListener(this);
        infoLink.setOnClickListener(this);
        sendMessageButton.getPaint().setColor(Color.RED);
        sendMessageButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        sendMessageButton.getPaint().setAntiAlias(true);

        // The submit check depends on the checkbox, because a checked box also requires a valid
        // referral phone.
        showGroupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                updateSubmitState();
                if (b) {
                    messageArea.setVisibility(View.VISIBLE);
                } else {
                    messageArea.setVisibility(View.GONE);
                }
            }
        });


        ((TextView) findViewById(R.id.id_register_login_hint)).setText(getContext().getString(R.string.account_registed,
                getContext().getString(R.string.app_name)));
        // Limits the username through a LengthInputFilter with a limit of 12.
        usernameInput.setFilters(new InputFilter[]{new LengthInputFilter(12)});
        // CompoundButton toggles its state before dispatching the click, so onCheckedChanged runs
        // first and then onClick calls sendInviteMessage on every click, checking or unchecking,
        // making a new code each time.
        showGroupCheckBox.setOnClickListener(this);
        sendMessageButton.setOnClickListener(this);
        getValidateCodeButton.setOnClickListener(this);
        findViewById(R.id.id_register_submit).setOnClickListener(this);
        findViewById(R.id.id_jump_to_login).setOnClickListener(this);
        smsCenterNumber = ServerSetting.getServerSetting().inviteSmsCenterNumber;

    }


    /**
     * Math.random() lies in [0,1), so the multiply gives [1,10), and times 100000 gives 100000 to
     * 999999; for example 0.5 gives (4.5+1)*100000 = 550000, and the configured text is appended
     * to it.
     */
    public void sendInviteMessage() {
        // random six-digit number followed by the configured invite text
        inviteCode = String.valueOf((int) (((Math.random() * 9.0) + 1.0) * 100000.0)) + ServerSetting.getServerSetting().inviteSmsContent;
        // inviteCode always starts with six digits, so only an empty SMS center number skips the
        // update and leaves the tip and link unchanged.
        if (!TextUtils.isEmpty(inviteCode) && !TextUtils.isEmpty(smsCenterNumber)) {
            sendMessageTip.setText(getContext().getString(R.string
                    .str_send_message_tips, inviteCode, smsCenterNumber));
            // The link text is the same tip plus a comma and the go-to-send text.
            String string2 = getContext().getString(R.string.str_send_message_tips, inviteCode, smsCenterNumber) + "," + getContext().getString(R.string.str_goto_send_message);
            SpannableString spannableString = new SpannableString(string2);
            // The span covers only the final four characters, for example indices 26 to 29 of a
            // 30-character string, which fall inside the appended go-to-send text when it is at
            // least four characters long.
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(Color.parseColor("#3753ff"));
                }

                @Override
                public void onClick(View widget) {
                    getPresenter().openFile(smsCenterNumber, inviteCode);
                }
            }, string2.length() - 4, string2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
            gotoMessageLink.setMovementMethod(LinkMovementMethod.getInstance());
            gotoMessageLink.setText(spannableString);
        }
    }

    /**
     * Hides all three hints, then shows the one for index 1, 2 or 3; any other index leaves all of
     * them hidden.
     */
    public void showErrorHint(int index) {
        registerErrorHint1.setVisibility(INVISIBLE);
        registerErrorHint2.setVisibility(INVISIBLE);
        registerErrorHint3.setVisibility(INVISIBLE);
        switch (index) {
            case 1:
                registerErrorHint1.setVisibility(VISIBLE);
                break;
            case 2:
                registerErrorHint2.setVisibility(VISIBLE);
                break;
            case 3:
                registerErrorHint3.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Every click is dispatched by view id; ids not handled here, including id_jump_to_login,
        // go to the base class.
        if (view.getId() == R.id.id_get_validate_code) {
            String phone = phoneInput.getText().toString().trim();
            if (isPhoneValid(phone)) {
                registerErrorHint1.setVisibility(View.INVISIBLE);
                //获取验证码
                StatisticsAgentUtil.onEvent(getContext(), "E_30_1_2");
                // The button countdown starts only after the phone passes isPhoneValid, so an
                // invalid number shows a toast and does nothing else.
                getValidateCodeButton.startCountdown(60, 1, 0, 0L,
                        1000L, getContext().getString(R.string.hint_get_identify_short));
                getValidateCodeButton.setCountingFinishListener(new IdentifyCodeButton.CountingFinishListener() {
                    @Override
                    public void onCountingFinished() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getValidateCodeButton.setText(R.string.hint_get_identify);
                            }
                        });
                    }
                });
                validateCodeInput.requestFocus();
                getPresenter().setStatus(phone, 0);
            }
        } else if (view.getId() == R.id.id_register_submit) {
            // validateRegisterForm shows its own toast on failure, so nothing else happens when it
            // returns false.
            if (validateRegisterForm()) {
                //提交注册
                showErrorHint(-1);
                StatisticsAgentUtil.onEvent(getContext(), "E_30_1_3");
                String phoneStr = phoneInput.getText().toString().trim();
                String validateCodeStr = validateCodeInput.getText().toString().trim();
                String usernameStr = usernameInput.getText().toString().trim();
                String passwordStr = passwordInput.getText().toString().trim();
                String inviteCodeStr = commentUserInput.getText().toString().trim();
                // Submit stays disabled while the upload runs, until setButtonEnable(true) or the
                // next text edit, which makes updateSubmitState re-enable it if the fields still
                // pass.
                setButtonEnable(false);
                // The entered username and the phone number are passed as the first two arguments.
                getPresenter().uploadWithMeta(usernameStr, phoneStr, passwordStr, validateCodeStr, inviteCodeStr);
            }
        } else if (view.getId() == R.id.id_goto_send_message) {
            getPresenter().openFile(smsCenterNumber, inviteCode);
        } else if (view.getId() == R.id.id_show_comment_user_group) {
            sendInviteMessage();
        } else if (view.getId() == R.id.id_avatar) {
            // Casting the presenter's context to Activity requires it to be one.
            MediaPicker.openImageSelectAspect((Activity) getPresenter().getContext(), 1, 1, 1, 5);
        } else if (view.getId() == R.id.id_info) {
            Intent intent = new Intent(getContext(), ActCampusActivityLink.class);
            // The protocol page depends on whether app_name equals my_university; the title is the
            // app name followed by the legal-statement text.
            if (TextUtils.equals(getResources().getString(R.string.app_name),
                    getResources().getString(R.string.my_university))) {
                intent.putExtra("intent_url", "http://news.example/zsdxprotocol.html");
            } else {
                intent.putExtra("intent_url", "http://news.example/protocol.html");
            }
            intent.putExtra("title", getResources().getString(R.string.app_name) + getResources().getString(R.string.legal_statement));
            CampusActivityManager.launchIntent(getContext(), intent);

        } else if (view.getId() == R.id.id_register_goto_login) {
            getPresenter().setTabEnabled(0, false);
        } else if (view.getId() == R.id.id_delete_register_1) {
            phoneInput.setText("");
            phoneInput.requestFocus();
        } else if (view.getId() == R.id.id_delete_register_2) {
            passwordInput.setText("");
            passwordInput.requestFocus();
        } else if (view.getId() == R.id.id_delete_register_3) {
            commentUserInput.setText("");
            commentUserInput.requestFocus();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Loads the image at the given path into the avatar view.
     */
    public void setAvater(String avaterPath) {
        avatarImage.load(avaterPath);
    }

    @Override
    public void release() {
        passwordInput.setText("");
        getValidateCodeButton.cancelCountdown();
    }

    @Override
    public void reset() {
        getValidateCodeButton.startCountdown(60, 1, 0, 0L,
                1000L, getContext().getString(R.string.hint_get_identify_short));
    }

    @Override
    public void setValidateCode(String validateCode) {
        validateCodeInput.setText(validateCode);
    }

    /**
     * Shows a toast and returns false for an empty number or one that fails the pattern, for
     * example "12012345678", whose second digit is 2.
     */
    private boolean isPhoneValid(String phone) {
        boolean bool = false;

        if (TextUtils.isEmpty(phone)) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string
                    .prompt_phonenumber_input), Toast.LENGTH_SHORT, 1);
        } else if (!phone.matches("^[1][3-9]\\d{9}$")) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string
                    .input_legal_account), Toast.LENGTH_SHORT, 1);
        } else {
            bool = true;
        }

        return bool;
    }

    /**
     * Checks run in order (referral, phone, code, password) and the first failure shows its toast;
     * the referral phone is checked only when non-empty, whatever the checkbox state.
     */
    private boolean validateRegisterForm() {
        boolean bool = false;

        String inviteCodeStr = commentUserInput.getText().toString().trim();
        if (!TextUtils.isEmpty(inviteCodeStr) && !inviteCodeStr.matches("^[1][3-9]\\d{9}$")) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string
                    .input_legal_commend_account), Toast.LENGTH_SHORT, 1);
        } else if (!isPhoneValid(phoneInput.getText().toString().trim())) {
            // isPhoneValid has already shown its toast, so this branch returns without another
            // one.
            return false;
        } else if (TextUtils.isEmpty(validateCodeInput.getText().toString().trim())) {
            ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string
                    .prompt_validate_code_input), Toast.LENGTH_SHORT, 1);
        } else {
            String password = passwordInput.getText().toString().trim();
            if (TextUtils.isEmpty(password) || !password.matches(BroadcastActions.accountPattern)) {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string
                        .prompt_pwd_input), Toast.LENGTH_SHORT, 1);
            } else {
                bool = true;
            }
        }

        return bool;
    }

    /**
     * Each input read defaults to an empty string when its field is null, which keeps submit
     * disabled.
     */
    private void updateSubmitState() {
        String inviteCodeStr = "";
        if (commentUserInput != null) {
            inviteCodeStr = commentUserInput.getText().toString().trim();
        }
        String phone = "";
        if (phoneInput != null) {
            phone = phoneInput.getText().toString().trim();
        }
        String validateCode = "";
        if (validateCodeInput != null) {
            validateCode = validateCodeInput.getText().toString().trim();
        }
        String password = "";
        if (passwordInput != null) {
            password = passwordInput.getText().toString().trim();
        }
        // Submit requires a phone matching the 11-digit pattern, a non-empty code and a password
        // matching accountPattern.
        if (TextUtils.isEmpty(phone) || !phone.matches("^[1][3-9]\\d{9}$")
                || TextUtils.isEmpty(validateCode)
                || TextUtils.isEmpty(password) || !password.matches(BroadcastActions.accountPattern)) {
            findViewById(R.id.id_register_submit).setEnabled(false);
        } else {
            // With the referral box checked, the referral field must also hold a pattern-matching
            // phone; unchecked, it is ignored here.
            if (showGroupCheckBox.isChecked()) {
                if (TextUtils.isEmpty(inviteCodeStr) || !inviteCodeStr.matches("^[1][3-9]\\d{9}$")) {
                    findViewById(R.id.id_register_submit).setEnabled(false);
                } else {
                    findViewById(R.id.id_register_submit).setEnabled(true);
                }
            } else {
                findViewById(R.id.id_register_submit).setEnabled(true);
            }
        }

        // Each delete button shows while its field has text; emptying the field also hides its
        // error hint (hint 1 phone, 2 password, 3 referral).
        if (!TextUtils.isEmpty(phone)) {
            deletePhoneButton.setVisibility(VISIBLE);
        } else {
            registerErrorHint1.setVisibility(INVISIBLE);
            deletePhoneButton.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(password)) {
            deletePasswordButton.setVisibility(VISIBLE);
        } else {
            registerErrorHint2.setVisibility(INVISIBLE);
            deletePasswordButton.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(inviteCodeStr)) {
            deleteCommentButton.setVisibility(VISIBLE);
        } else {
            registerErrorHint3.setVisibility(INVISIBLE);
            deleteCommentButton.setVisibility(GONE);
        }

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Only this callback acts; the other two TextWatcher methods are empty.
     */
    @Override
    public void afterTextChanged(Editable s) {
        updateSubmitState();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.id_register_phone: {
                if (hasFocus || !TextUtils.isEmpty(phoneInput.getText().toString())) {
                    phoneInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_phone_select, 0, 0, 0);
                } else {
                    phoneInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_phone, 0, 0, 0);

                }
            }
            break;
            case R.id.id_comment_user: {
                if (hasFocus || !TextUtils.isEmpty(commentUserInput.getText().toString())) {
                    commentUserInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_phone_select, 0, 0, 0);
                } else {
                    commentUserInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_phone, 0, 0, 0);

                }
            }
            break;
            case R.id.id_validate_code: {
                if (hasFocus || !TextUtils.isEmpty(validateCodeInput.getText().toString())) {
                    validateCodeInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_code_select, 0, 0, 0);
                } else {
                    validateCodeInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_code, 0, 0, 0);

                }
            }
            break;
            case R.id.id_register_pwd: {
                if (hasFocus || !TextUtils.isEmpty(passwordInput.getText().toString())) {
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_password_seect, 0, 0, 0);
                } else {
                    passwordInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_pw, 0, 0, 0);

                }
            }
            break;
        }
    }

    /**
     * Uses the scroll view's window token to close the soft keyboard.
     */
    void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(findViewById(R.id.id_scroll_view).getWindowToken(), 0);
    }

    @Override
    public void setButtonEnable(boolean enable) {
        findViewById(R.id.id_register_submit).setEnabled(enable);
    }
}
