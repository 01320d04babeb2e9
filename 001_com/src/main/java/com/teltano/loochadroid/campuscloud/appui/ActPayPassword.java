/*
 * Drives a multi-screen pay-password flow in one activity. The presenter calls showMessage with
 * mode 6, 7 or 8, which builds the screens that mode needs from ViewStubs. Modes 6 and 7 start at
 * the login-password screen (1), then go through SMS code (2) and identity code (3). Mode 8 starts
 * at the old-password screen (4). Every mode ends with new password (5) and confirmation (6). Each
 * screen sends its input to the presenter, and showCount and showRetry from the view interface
 * move between screens, with switchToStep animating the change. The mode stays in step and is
 * passed to each screen's updateStep, so one screen class can vary its texts by mode.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.InputPasswordView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TextPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PayPasswordPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.MessageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class ActPayPassword extends ActSlidingBase<TextPresenter<MessageView>> implements MessageView {

    /**
     * Built by showMessage according to the mode; screens a mode does not use stay null, for
     * example oldPasswordStep in modes 6 and 7 and loginStep, mobileStep and identifyStep in mode
     * 8.
     */
    LoginPasswordStep loginStep;
    MobileVerifyStep mobileStep;
    IdentifyVerifyStep identifyStep;
    PasswordInputStep oldPasswordStep;
    PasswordInputStep setPasswordStep;
    PasswordInputStep confirmPasswordStep;

    /**
     * Holds the mode (6, 7 or 8) from showMessage, not the current screen number; getPageId,
     * onBackPressed and every screen's updateStep read it.
     */
    int step;
    /**
     * The screen now shown; null until the first showCount.
     */
    PayPasswordStep currentStep;
    CustomDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_password_stub);
        setPresenter(new PayPasswordPresenter());
    }

    @Override
    public void showMessage(int mode, String message) {
        // Each screen's constructor inflates its stub, and only the stubs for the screens the mode
        // uses are inflated.
        ViewStub loginStub = (ViewStub) findViewById(R.id.id_pay_login_stub);
        ViewStub mobileVerifyStub = (ViewStub) findViewById(R.id.id_verify_mobile_stub);
        ViewStub identifyStub = (ViewStub) findViewById(R.id.id_identify_stub);
        ViewStub setPasswordStub = (ViewStub) findViewById(R.id.id_set_password_stub);
        ViewStub resetPasswordStub = (ViewStub) findViewById(R.id.id_reset_password_stub);
        ViewStub oldPasswordStub = (ViewStub) findViewById(R.id.id_old_pay_stub);

        this.step = mode;
        // Modes 6 and 7 build the same five screens and both start at the login screen. Mode 8
        // builds only the password screens and starts at the old password. Any other mode builds
        // nothing, and at most the title changes.
        switch (mode) {
            case 6:
                loginStep = new LoginPasswordStep(loginStub, 1);
                mobileStep = new MobileVerifyStep(mobileVerifyStub, 2);
                identifyStep = new IdentifyVerifyStep(identifyStub, 3);
                setPasswordStep = new PasswordInputStep(setPasswordStub, 5);
                this.confirmPasswordStep = new PasswordInputStep(resetPasswordStub, 6);
                // Besides showing the screen, showCount calls its updateStep with the mode, which
                // sets the mode-specific texts.
                showCount(1);
                break;
            case 7:
                loginStep = new LoginPasswordStep(loginStub, 1);
                mobileStep = new MobileVerifyStep(mobileVerifyStub, 2);
                identifyStep = new IdentifyVerifyStep(identifyStub, 3);
                setPasswordStep = new PasswordInputStep(setPasswordStub, 5);
                this.confirmPasswordStep = new PasswordInputStep(resetPasswordStub, 6);
                showCount(1);
                break;
            case 8:
                oldPasswordStep = new PasswordInputStep(oldPasswordStub, 4);
                setPasswordStep = new PasswordInputStep(setPasswordStub, 5);
                this.confirmPasswordStep = new PasswordInputStep(resetPasswordStub, 6);
                showCount(4);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(message)) {
            setTitle(message);
        }
    }

    @Override
    public String getPageId() {
        // Page id by mode: 6 gives P_5_3, 8 gives P_5_4, 7 gives P_5_5, and any other value keeps
        // the default P_5_3.
        String pageName = "P_5_3";
        if (step == 6) {
            pageName = "P_5_3";
        } else if (step == 8) {
            pageName = "P_5_4";
        } else if (step == 7) {
            pageName = "P_5_5";
        }
        return pageName;
    }

    @Override
    public void showCount(int step) {
        // Maps a screen number to its screen object, so the number must belong to a screen the
        // current mode built.
        switch (step) {
            case 1:
                switchToStep(loginStep);
                break;
            case 2:
                switchToStep(mobileStep);
                break;
            case 3:
                switchToStep(identifyStep);
                break;
            case 4:
                switchToStep(oldPasswordStep);
                break;
            case 5:
                switchToStep(setPasswordStep);
                break;
            case 6:
                switchToStep(confirmPasswordStep);
                break;
            default:
                break;
        }
        // Refreshes the now-current screen with the mode and an empty message, which hides its
        // warning and clears its input. An unknown number leaves currentStep as it was and
        // refreshes that screen.
        currentStep.updateStep(this.step, "");
    }

    /**
     * Puts a warning message on the screen with that number without switching to it; the mode, not
     * the number, is passed as the step argument.
     */
    public void updateStep(int step, String message) {
        switch (step) {
            case 1:
                loginStep.updateStep(this.step, message);
                break;
            case 2:
                mobileStep.updateStep(this.step, message);
                break;
            case 3:
                identifyStep.updateStep(this.step, message);
                break;
            case 4:
                oldPasswordStep.updateStep(this.step, message);
                break;
            case 5:
                setPasswordStep.updateStep(this.step, message);
                break;
            case 6:
                setPasswordStep.updateStep(this.step, message);
                break;
        }
    }

    @Override
    public void showRetry() {
        // Restarts the SMS countdown and its tip on the mobile screen, which exists only in modes
        // 6 and 7.
        mobileStep.sendVerifyCode();
    }

    /**
     * The first call just shows the target, and switching to the screen already shown does
     * nothing. Otherwise the new screen grows and fades in while the old one shrinks and fades
     * out, both over 200 ms.
     */
    private void switchToStep(final PayPasswordStep targetStep) {
        if (currentStep == null) {
            currentStep = targetStep.show();
        } else if (currentStep != targetStep) {
            final PayPasswordStep lastShowingStep = currentStep;
            // Direction comes from stepType. Moving forward slides the new screen up from below
            // and the old one out the top; moving back reverses this. For example, going from 1 to
            // 2 with a height of 800 starts the new screen at +800 and ends the old one at -800.
            boolean isForward = targetStep.stepType > currentStep.stepType;
            // Both slides use the outgoing screen's height as their distance.
            float distance = currentStep.rootView.getHeight();

            ScaleAnimation showScaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            TranslateAnimation showTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, isForward ? distance : -distance, Animation.ABSOLUTE, 0);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1f);
            AnimationSet showAnimation = new AnimationSet(true);
            showAnimation.setInterpolator(new DecelerateInterpolator());
            showAnimation.addAnimation(showScaleAnimation);
            showAnimation.addAnimation(showTranslateAnimation);
            showAnimation.addAnimation(alphaAnimation);
            showAnimation.setDuration(200);

            ScaleAnimation hideScaleAnimation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            TranslateAnimation hideTranslateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, isForward ? -distance : distance);
            AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0.5f);
            AnimationSet hideAnimation = new AnimationSet(true);
            hideAnimation.setInterpolator(new AccelerateInterpolator());
            hideAnimation.addAnimation(hideScaleAnimation);
            hideAnimation.addAnimation(hideTranslateAnimation);
            hideAnimation.addAnimation(alphaAnimation2);
            hideAnimation.setDuration(200);
            // The old screen is set GONE only when its hide animation ends, so both screens stay
            // visible during the transition.
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    lastShowingStep.hide();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // currentStep changes at once, before the animations finish, so a quick next switch
            // measures from the target screen.
            currentStep = targetStep.show();
            targetStep.startAnimation(showAnimation);
            lastShowingStep.startAnimation(hideAnimation);
        }
    }

    @Override
    public void onBackPressed() {
        // Only mode 6 asks for confirmation before leaving; modes 7 and 8 go back directly.
        if (step == 6) {
            showCancelDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void showCancelDialog() {
        // The dialog is built once and reused. OK finishes the activity, and Cancel has no
        // listener of its own.
        if (cancelDialog == null) {
            cancelDialog = new CustomDialog.Builder(this).setTextContentRes(R.string.str_cancel_set_password).setNegativeButtonRes(R.string.cancel, null).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActPayPassword.this.finish();
                }
            }).build();
        }
        cancelDialog.show();
    }

    @Override
    protected void onDestroy() {
        // Hides every screen that was built; for the mobile screen this also cancels its countdown
        // timer, so it stops ticking once the activity is gone.
        if (loginStep != null) loginStep.hide();
        if (mobileStep != null) mobileStep.hide();
        if (identifyStep != null) identifyStep.hide();
        if (oldPasswordStep != null) oldPasswordStep.hide();
        if (setPasswordStep != null) setPasswordStep.hide();
        if (confirmPasswordStep != null) confirmPasswordStep.hide();
        super.onDestroy();
    }

    /**
     * One screen of the flow, inflated from a stub. stepType (1 to 6) orders screens for the slide
     * direction and selects per-screen behaviour.
     */
    abstract class PayPasswordStep {

        View rootView;
        int stepType;

        public PayPasswordStep(ViewStub stub, int type) {
            // The layout must be set before inflate. bindViews runs inside this constructor,
            // before subclass field initializers run, so a subclass field that bindViews assigns
            // must not have an initializer of its own, or that initializer would overwrite it.
            stub.setLayoutResource(getLayoutId());
            stepType = type;
            rootView = stub.inflate();
            // Screens start hidden and appear only through show.
            rootView.setVisibility(View.GONE);
            bindViews(rootView);
        }

        abstract void updateStep(int step, String message);

        abstract int getLayoutId();

        abstract void bindViews(View root);

        public void startAnimation(Animation animation) {
            rootView.startAnimation(animation);
        }

        /**
         * Returning this lets switchToStep make the screen current in the same statement.
         */
        public PayPasswordStep show() {
            rootView.setVisibility(View.VISIBLE);
            return this;
        }

        public void hide() {
            rootView.setVisibility(View.GONE);
        }
    }

    class LoginPasswordStep extends PayPasswordStep implements View.OnClickListener {
        TextView tipText;
        EditText passwordInput;
        TextView warnText;
        TextView nextButton;

        public LoginPasswordStep(ViewStub stub, int type) {
            super(stub, type);
        }

        @Override
        int getLayoutId() {
            return R.layout.layout_input_login_password;
        }

        @Override
        void bindViews(View root) {
            tipText = (TextView) root.findViewById(R.id.id_input_password_tip);
            passwordInput = (EditText) root.findViewById(R.id.id_input_password_area);
            warnText = (TextView) root.findViewById(R.id.id_input_password_warn);
            nextButton = (TextView) root.findViewById(R.id.id_login_next);

            nextButton.setOnClickListener(this);
        }

        /**
         * A non-empty message goes into the warning view's hint and makes it visible. The password
         * box is cleared on every refresh.
         */
        @Override
        public void updateStep(int step, String message) {
            if (!TextUtils.isEmpty(message)) {
                warnText.setVisibility(View.VISIBLE);
                warnText.setHint(message);
            } else {
                warnText.setVisibility(View.GONE);
            }
            passwordInput.setText("");
        }

        public String getPassword() {
            return passwordInput.getText().toString();
        }

        @Override
        public void onClick(View v) {
            // An empty password only shows a toast; otherwise it goes to the presenter with
            // sendText.
            String password = getPassword();
            if (!TextUtils.isEmpty(password)) {
                getPresenter().sendText(password);
            } else {
                ToastHelper.showToastWithDuration(ActPayPassword.this, R.string.prompt_password_input, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            }
        }
    }

    class MobileVerifyStep extends PayPasswordStep implements View.OnClickListener {
        View dividerView;
        TextView tipText;
        TextView countDownButton;
        EditText codeInput;
        TextView nextButton;
        /**
         * Counts 60 seconds in one-second ticks; at the end the label is reset with 60 and the
         * button re-enabled.
         */
        CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountDown(millisUntilFinished, false);
            }

            @Override
            public void onFinish() {
                updateCountDown(60 * 1000, true);
            }
        };

        public MobileVerifyStep(ViewStub stub, int type) {
            super(stub, type);
        }

        @Override
        int getLayoutId() {
            return R.layout.layout_verify_mobile;
        }

        @Override
        void bindViews(View root) {
            tipText = (TextView) root.findViewById(R.id.id_verify_tip);
            dividerView = root.findViewById(R.id.id_divider_0);
            codeInput = (EditText) root.findViewById(R.id.id_verify_code_input);
            countDownButton = (TextView) root.findViewById(R.id.id_count_down);
            nextButton = (TextView) root.findViewById(R.id.id_next);

            countDownButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);

            codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        /**
         * Ignores both arguments: it shows the tip and divider and clears the code box.
         */
        @Override
        public void updateStep(int step, String message) {
            tipText.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            codeInput.setText("");
        }

        @Override
        public void onClick(View v) {
            // Resending restarts the local countdown and sends the login password through sendText
            // again, the same call the login screen makes. Next sends the login password and the
            // code through sendTextTo, and an empty code only shows a toast.
            if (v.getId() == R.id.id_count_down) {
                sendVerifyCode();
                getPresenter().sendText(loginStep.getPassword());
            } else if (v.getId() == R.id.id_next) {
                String code = codeInput.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    getPresenter().sendTextTo(loginStep.getPassword(), code);
                } else {
                    ToastHelper.showToastWithDuration(ActPayPassword.this, R.string.prompt_validate_code_input, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                }
            }
        }

        public void sendVerifyCode() {
            String[] accounts = LoochaCookie.getBindAccounts();
            String mobile = "";
            // the last bound account without "_" is taken as the mobile number
            for (String account : accounts) {
                if (!account.contains("_")) {
                    mobile = account;
                }
            }
            tipText.setText(getString(R.string.str_verify_code_send, mobile));
            // Each tick disables the button until the timer finishes.
            timer.start();
        }

        @Override
        public void hide() {
            super.hide();
            timer.cancel();
        }

        /**
         * Shows whole seconds left; for example, 59500 ms shows 59. The finished path always shows
         * 60.
         */
        private void updateCountDown(long millisUntilFinished, boolean finished) {
            if (countDownButton != null) {
                countDownButton.setText(getString(R.string.str_get_verify_code, Long.valueOf(millisUntilFinished / 1000)));
                if (finished) {
                    countDownButton.setClickable(true);
                    // The listener is attached again because the ticking path removed it.
                    countDownButton.setOnClickListener(this);
                    countDownButton.setBackgroundColor(getResources().getColor(R.color.color_confirm_password_n));
                    countDownButton.setTextColor(getResources().getColor(R.color.white));
                } else {
                    countDownButton.setClickable(false);
                    countDownButton.setOnClickListener(null);
                    countDownButton.setBackgroundColor(getResources().getColor(R.color.color_verify_count_down));
                    countDownButton.setTextColor(getResources().getColor(R.color.color_space_message_editor_base_text_hint));
                }
            }
        }
    }

    class IdentifyVerifyStep extends PayPasswordStep implements View.OnClickListener {
        TextView tipText;
        TextView identifyCodeOne;
        TextView identifyCodeTwo;
        InputPasswordView identifyInput;
        View remindView;
        TextView warnText;
        TextView confirmButton;

        int mode;

        public IdentifyVerifyStep(ViewStub stub, int type) {
            super(stub, type);
        }

        @Override
        int getLayoutId() {
            return R.layout.layout_input_verify_identify;
        }

        @Override
        void bindViews(View root) {
            tipText = (TextView) root.findViewById(R.id.id_verify_identify_tip);
            identifyCodeOne = (TextView) root.findViewById(R.id.id_input_eight_identify_1);
            identifyCodeTwo = (TextView) root.findViewById(R.id.id_input_eight_identify_2);
            identifyInput = (InputPasswordView) root.findViewById(R.id.id_input_password_area);
            remindView = root.findViewById(R.id.id_verify_identify_remind);
            warnText = (TextView) root.findViewById(R.id.id_input_password_warn);
            confirmButton = (TextView) root.findViewById(R.id.id_confirm_password);

            confirmButton.setOnClickListener(this);

            // The identity box accepts only digits and X or x; the text input type lets the
            // keyboard offer the letter.
            identifyInput.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return new char[]{'0','1','2','3','4','5','6','7','8','9','X','x'};
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_TEXT;
                }
            });
        }

        @Override
        public void updateStep(int step, String message) {
            // Mode 6 shows the tip, the first code label and the remind view. Mode 7 shows only
            // the second label. Other modes leave visibility unchanged.
            mode = step;
            if (step == 6) {
                tipText.setVisibility(View.VISIBLE);
                identifyCodeOne.setVisibility(View.VISIBLE);
                remindView.setVisibility(View.VISIBLE);
                identifyCodeTwo.setVisibility(View.GONE);
            } else if (step == 7) {
                identifyCodeTwo.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.GONE);
                identifyCodeOne.setVisibility(View.GONE);
                remindView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(message)) {
                warnText.setVisibility(View.VISIBLE);
                warnText.setText(message);
            } else {
                warnText.setVisibility(View.GONE);
            }
        }

        public String getIdentifyCode() {
            return identifyInput.getText().toString();
        }

        @Override
        public void onClick(View v) {
            // Mode 7 goes to screen 5 without any check. Otherwise the input must pass
            // CommonTextUtils.isValidDateCode to move on, and a failure shows a toast.
            if (mode == 7) {
                showCount(5);
            } else {
                if (CommonTextUtils.isValidDateCode(getIdentifyCode())) {
                    showCount(5);
                } else {
                    ToastHelper.showToastWithDuration(ActPayPassword.this, R.string.str_input_identify_err_num, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                }
            }
        }
    }

    /**
     * One class serves screens 4 (old), 5 (new) and 6 (confirm), with stepType choosing behaviour.
     * password holds the last complete entry from InputPasswordView, and it is reset to empty when
     * the entry becomes incomplete.
     */
    class PasswordInputStep extends PayPasswordStep implements View.OnClickListener, InputPasswordView.OnInputListener {
        TextView tipText;
        InputPasswordView passwordInput;
        TextView warnText;
        TextView confirmButton;
        int mode;
        String password;

        public PasswordInputStep(ViewStub stub, int type) {
            super(stub, type);
        }

        @Override
        int getLayoutId() {
            return R.layout.layout_input_pay_password;
        }

        @Override
        void bindViews(View root) {
            tipText = (TextView) root.findViewById(R.id.id_input_pay_tip);
            passwordInput = (InputPasswordView) root.findViewById(R.id.id_set_password_1);
            warnText = (TextView) root.findViewById(R.id.id_input_password_warn);
            confirmButton = (TextView) root.findViewById(R.id.id_confirm_password);

            passwordInput.setOnInputListener(this);
            confirmButton.setOnClickListener(this);
        }

        @Override
        public void updateStep(int step, String message) {
            mode = step;
            // Screen 4 asks for the old password and screen 5 for a new one, with the mode
            // choosing the wording; both hide the button. Screen 6 asks to re-enter the password
            // and shows the button.
            if (stepType == 4) {
                tipText.setText(R.string.str_pls_input_old_password);
                confirmButton.setVisibility(View.GONE);
            } else if (stepType == 5) {
                if (step == 6) {
                    tipText.setText(R.string.str_pls_input_password);
                } else {
                    tipText.setText(R.string.str_pls_input_new_password);
                }
                confirmButton.setVisibility(View.GONE);
            } else if (stepType == 6) {
                if (step == 6) {
                    tipText.setText(R.string.str_reinput_password);
                } else {
                    tipText.setText(R.string.str_pls_input_new_password_again);
                }
                confirmButton.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(message)) {
                warnText.setVisibility(View.VISIBLE);
                warnText.setText(message);
            } else {
                // INVISIBLE, unlike GONE on the other screens, keeps the warning's space, so the
                // layout does not shift when a warning appears.
                warnText.setVisibility(View.INVISIBLE);
            }
            passwordInput.setText("");
        }

        public String getPassword() {
            return password;
        }

        @Override
        public void onClick(View v) {
            // Compares this entry with screen 5's. On a match, modes 6 and 7 send the login
            // password, identity code and new password through sendTextWithExtra, and mode 8 sends
            // the old and new password through deleteTextFrom.
            String firsetPassword = setPasswordStep.getPassword();
            if (TextUtils.equals(firsetPassword, password)) {
                if (mode == 6 || mode == 7) {
                    getPresenter().sendTextWithExtra(loginStep.getPassword(), identifyStep.getIdentifyCode(), password);
                } else if (mode == 8) {
                    getPresenter().deleteTextFrom(oldPasswordStep.getPassword(), password);
                }
            } else {
                ToastHelper.showToastWithDuration(ActPayPassword.this, R.string.str_twice_input_different, Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
                // showCount(5) first clears screen 5 with an empty message, and the next call then
                // puts the warning on it; in the reverse order the warning would be wiped.
                showCount(5);
                ActPayPassword.this.updateStep(5, getString(R.string.str_twice_input_different));
            }
        }

        @Override
        public void onInputComplete(String password) {
            // Stored first so getPassword returns it to later screens. Screen 4 sends the old
            // password through deleteText, screen 5 moves on to the confirm screen, and screen 6
            // clears the warning and enables the confirm button.
            this.password = password;
            if (stepType == 4) {
                getPresenter().deleteText(password);
            } else if (stepType == 5) {
                showCount(6);
            } else if (stepType == 6) {
                warnText.setVisibility(View.INVISIBLE);
                confirmButton.setClickable(true);
                confirmButton.setBackgroundResource(R.drawable.bg_pay_password_confirm);
            }
        }

        @Override
        public void onInputIncomplete() {
            password = "";
            // Only the confirm screen shows the button, so only there is it disabled again.
            if (confirmButton.getVisibility() == View.VISIBLE) {
                confirmButton.setClickable(false);
                confirmButton.setBackgroundResource(R.drawable.bg_pay_disable_confirm);
            }
        }
    }
}
