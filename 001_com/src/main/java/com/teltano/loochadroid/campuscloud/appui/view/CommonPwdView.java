/*
 * A password panel that shows one of three states in one layout: a password input, an error
 * message, or a button to set a password. The setShowView method switches between them and forces
 * the set state whenever no wallet password exists. A completed input is forwarded to the
 * PwdCallback. Failures come back through setErrResult or showErrorDialog, and the error dialog's
 * try-again and forgot-password buttons are routed to this view's onClick. The soft keyboard is
 * shown and hidden with posted runnables, and the queued hide task is removed when the view leaves
 * the window.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import com.teltano.loochadroid.LoochaCookie;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPayPassword;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;

public class CommonPwdView extends RelativeLayout implements View.OnClickListener, InputPasswordView.OnInputListener {

    InputPasswordView inputView;
    TextView resultView;
    Button setButton;
    PwdCallback callback;
    CustomDialog errorDialog;

    InputMethodManager inputMethodManager;

    public void setCallback(final PwdCallback callback) {
        this.callback = callback;
    }

    public CommonPwdView(Context context) {
        super(context);
        initViews(context, null);
    }


    public CommonPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public CommonPwdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_common_pwd, this, true);
        inputView = (InputPasswordView) findViewById(R.id.id_input_pwd_to_input);
        resultView = (TextView) findViewById(R.id.id_input_pwd_result);
        setButton = (Button) findViewById(R.id.id_input_pwd_to_set);
        inputView.setOnInputListener(this);
        setButton.setOnClickListener(this);
        // The cast requires the context to be an Activity, or construction throws
        // ClassCastException.
        inputMethodManager = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
    }


    @Override
    protected void onDetachedFromWindow() {
        // Removes a hide task queued by setErrResult or showErrorDialog so it does not run after
        // the view has left its window.
        removeCallbacks(hideKeyboardTask);
        super.onDetachedFromWindow();
    }


    /**
     * @param state 0，输入   1，错误  2，设置
     */
    public void setShowView(int state) {
        // This overrides the requested state: setShowView(0) shows only the set button while no
        // wallet password exists. Values other than 0, 1 and 2 change nothing.
        if (!CampusSettings.isWalletPasswordSet()) {
            state = 2;
        }
        switch (state) {
            case 0:
                inputView.setText("");
                inputView.setVisibility(View.VISIBLE);
                resultView.setVisibility(View.INVISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                showKeyboard();
                break;
            case 1:
                inputView.setVisibility(View.INVISIBLE);
                resultView.setVisibility(View.VISIBLE);
                setButton.setVisibility(View.INVISIBLE);
                hideKeyboard();
                break;
            case 2:
                inputView.setVisibility(View.INVISIBLE);
                resultView.setVisibility(View.INVISIBLE);
                setButton.setVisibility(View.VISIBLE);
                hideKeyboard();
                break;
        }
    }

    public void showKeyboard() {
        // Posted so focus and the keyboard request happen after any pending layout; the view must
        // hold focus before showSoftInput takes effect.
        post(new Runnable() {
            @Override
            public void run() {
                inputView.setFocusable(true);
                inputView.setFocusableInTouchMode(true);
                inputView.requestFocus();
                inputMethodManager.showSoftInput(inputView, InputMethodManager.SHOW_FORCED); //显示软键盘
            }
        });

    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_input_pwd_to_set:
                // Logged-in users go to ActPayPassword with type 6 and others go to the login
                // page; in both cases the callback is told a password set was requested.
                if (LoochaCookie.isLoggedIn()) {
                    Intent intent = new Intent(getContext(), ActPayPassword.class);
                    intent.putExtra("title", getContext().getString(R.string.str_set_pay_password));
                    intent.putExtra("type", 6);
                    CampusActivityManager.launchIntent(getContext(), intent);
                } else {
                    CampusActivityManager.openLoginPage();
                }
                if (callback != null) {
                    callback.onPasswordSetRequested();
                }
                break;
            // This id and id_forget_pwd belong to the error dialog's layout; showErrorDialog
            // registers this view as their click listener.
            case R.id.id_try_again:
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                // Returning to state 0 clears the earlier input and shows the keyboard again.
                setShowView(0);
                break;
            case R.id.id_forget_pwd:
                if (errorDialog != null) {
                    errorDialog.dismiss();
                }
                Intent intent = new Intent(getContext(), ActPayPassword.class);
                intent.putExtra("title", getContext().getString(R.string.str_forget_password));
                intent.putExtra("type", 7);
                CampusActivityManager.launchIntent(getContext(), intent);
                break;
        }

    }

    @Override
    public void onInputComplete(String password) {
        if (callback != null) {
            callback.onPasswordEntered(password);
        }
    }

    @Override
    public void onInputIncomplete() {
    }

    public void setErrResult(String errString) {
        // setShowView(1) hides the keyboard at once, and the posted task hides it again on the
        // next turn of the message loop.
        post(hideKeyboardTask);
        setShowView(1);
        // A null or empty message falls back to the default string resource.
        if (!TextUtils.isEmpty(errString)) {
            resultView.setText(errString);
        } else {
            resultView.setText(R.string.str_input_pwd_err_times);
        }

    }

    private Runnable hideKeyboardTask = new Runnable() {
        @Override
        public void run() {
            hideKeyboard();
        }
    };

    public void showErrorDialog(DialogInterface.OnDismissListener onDismissListener) {
        // The dialog is built once and reused; the dismiss listener is attached only at that first
        // build, so listeners passed on later calls are not used.
        if (errorDialog == null) {
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pay_pwd_err, null);
            CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
            final View view = dialogView.findViewById(R.id.id_try_again);
            view.setOnClickListener(this);
            dialogView.findViewById(R.id.id_forget_pwd).setOnClickListener(this);
            // A non-cancelable dialog can only be closed through its own buttons.
            builder.setCancelable(false).setContentBackground(R.drawable.custom_dialog_white);
            errorDialog = builder.setContentView(dialogView).build();
            errorDialog.setOnDismissListener(onDismissListener);
        }
        errorDialog.show();
        post(hideKeyboardTask);
    }

    /**
     * A pay dialog's password input: cancelled, or the password entered.
     */
    public interface OnPwdInputListener {
        void onPwdCancel();

        void onPwdInput(String pwd);
    }

    public interface PwdCallback {
        public void onPasswordSetRequested();

        public void onPasswordEntered(String pwd);

        public void onViewClicked(View view);
    }
}
