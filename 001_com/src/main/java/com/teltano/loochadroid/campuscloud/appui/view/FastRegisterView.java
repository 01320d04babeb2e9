/*
 * Last step of a quick registration. setFastRegisterInfo shows the phone number masked and keeps
 * the real number and the server code as view tags. Edits to the password turn submit on only when
 * both fields have text. On submit the password is checked against
 * BroadcastActions.accountPattern, the button is disabled, and phone, password and code go to the
 * presenter's uploadWithMeta. Clicks this class does not handle go to the superclass.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;
import com.teltano.loochadroid.model.server.campus.UserVerify;
import com.teltano.loochadroid.util.ToastHelper;

public class FastRegisterView extends AccountBaseView<TypedPresenter, CacheStudent> {

    EditText phoneEdit, pwdEdit;
    View submitView;

    public FastRegisterView(Context context, TypedPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_fast_register, this);

        phoneEdit = (EditText) findViewById(R.id.id_fast_register_phone);
        pwdEdit = (EditText) findViewById(R.id.id_fast_register_pwd);
        submitView = findViewById(R.id.id_fast_register);
        // Only edits to the password re-check the submit button. Changing the phone field on its
        // own leaves the button's state as it was.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                submitView.setEnabled(s.length() > 0 && !TextUtils.isEmpty(phoneEdit.getText().toString()));
            }
        });
        // The plain icon shows only when the field loses focus while empty. Otherwise it shows the
        // selected icon.
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && TextUtils.isEmpty(pwdEdit.getText().toString()))
                    pwdEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_pw, 0, 0, 0);
                else
                    pwdEdit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_register_password_seect, 0, 0, 0);
            }
        });
        // The jump-to-register id is not handled in onClick here, so that click falls through to
        // super.onClick.
        findViewById(R.id.id_jump_to_register).setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_fast_register) {
            String password = pwdEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(password) && password.matches(BroadcastActions.accountPattern)) {
                // Sends the tagged, unmasked values, not the masked text on screen. If
                // setFastRegisterInfo never ran with a non-null UserVerify, both tags are null.
                // The phone is passed as both of the first two arguments.
                String phone = (String) phoneEdit.getTag(R.id.id_key);
                String code = (String) phoneEdit.getTag(R.id.id_cache);
                // Disables submit before the request. Nothing in this class turns it back on, so
                // the caller must call setButtonEnable(true).
                setButtonEnable(false);
                getPresenter().uploadWithMeta(phone, phone, password, code, null);
            } else {
                ToastHelper.showTextToastWithDuration(getContext(), getContext().getString(R.string.prompt_pwd_input)
                        , Toast.LENGTH_SHORT, 1);
            }
        } else super.onClick(v);
    }

    @Override
    public void setButtonEnable(boolean enable) {
        submitView.setEnabled(enable);
    }

    public void setFastRegisterInfo(UserVerify userVerify) {
        if (userVerify != null) {
            String mobile = userVerify.mobile;
            if (mobile != null)
                mobile = mobile.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            phoneEdit.setText(mobile);
            // The tag keeps the original mobile, because the field's text now holds the masked
            // form.
            phoneEdit.setTag(R.id.id_key, userVerify.mobile);
            phoneEdit.setTag(R.id.id_cache, userVerify.random_code);
        }
    }

}
