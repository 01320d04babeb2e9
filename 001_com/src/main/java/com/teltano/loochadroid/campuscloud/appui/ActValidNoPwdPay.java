/*
 * Collects a password from InputPasswordView and, once the input is complete, passes it to
 * OpenPresenter through setText. The presenter can clear the field again by calling refreshData
 * through RefreshLoadingView.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.InputPasswordView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TextPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.OpenPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RefreshLoadingView;

public class ActValidNoPwdPay extends ActSlidingBase<TextPresenter.Setter<RefreshLoadingView>>
        implements InputPasswordView.OnInputListener,RefreshLoadingView{
    InputPasswordView passwordView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_valid_no_pwd_pay);
        setBodyLayout(R.layout.layout_valid_no_pwd_pay);
        passwordView = (InputPasswordView) findViewById(R.id.id_set_password_1);
        passwordView.setOnInputListener(this);
        setPresenter(new OpenPresenter());
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    @Override
    public void onInputComplete(String input) {
        // Runs only when the input view reports the password is complete; incomplete input does
        // nothing.
        getPresenter().setText(input);
    }
    @Override
    public void onInputIncomplete() {

    }
    @Override
    public void refreshData() {
        // Called back through RefreshLoadingView to wipe the typed digits so the user can enter
        // them again.
        passwordView.setText("");
    }
}
