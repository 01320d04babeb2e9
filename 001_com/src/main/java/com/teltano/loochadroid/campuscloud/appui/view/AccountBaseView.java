/*
 * Abstract base for account screens: it keeps a presenter, has subclasses build their layout in
 * initView, and turns taps on shared navigation buttons into presenter tab switches, logging
 * statistics events for some of them. Subclasses override only the empty hooks they need, for
 * element binding, reset, release, validation code and button state.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CampusPresenter;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public abstract class AccountBaseView<P extends CampusPresenter, D extends CacheElement> extends RelativeLayout implements View.OnClickListener {
    private P presenter;

    public P getPresenter() {
        return presenter;
    }

    /**
     * The presenter is assigned before initView runs, so a subclass's initView can already call
     * getPresenter().
     */
    public AccountBaseView(Context context, P presenter) {
        super(context);
        this.presenter = presenter;
        initView(context);
    }

    public abstract void initView(Context context);

    /**
     * Each case maps a button id to a tab index that is passed to setTabEnabled. Clicks from views
     * whose id matches no case are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_jump_to_login:
                getPresenter().setTabEnabled(0, false);
                break;
            case R.id.id_jump_to_register:
                StatisticsAgentUtil.onEvent(getContext(), "E_30_3_2");
                // Once the logged-in account limit is reached, only the dialog is shown and no tab
                // changes.
                if (ServerSetting.getServerSetting().isLoginAccountsOut())
                    ServerSetting.getServerSetting().jumpToMaxAccountDialog();
                else {
                    // A FastRegisterView, or a device without a mobile connection, falls through
                    // to tab 1. Any other view on a mobile connection calls the presenter's
                    // onDestroy3 instead.
                    if (!(this instanceof FastRegisterView) && NetworkUtils.isMobileConnected(getContext())) {
                        getPresenter().onDestroy3();
                    } else {
                        getPresenter().setTabEnabled(1, true);
                    }
                }
                break;
            case R.id.id_jump_to_third_login:
                StatisticsAgentUtil.onEvent(getContext(), "E_30_3_3");
                getPresenter().setTabEnabled(2, true);
                break;
            case R.id.id_jump_to_forget_pwd:
                StatisticsAgentUtil.onEvent(getContext(), "E_30_3_4");
                getPresenter().setTabEnabled(5, true);
                break;
            case R.id.id_jump_to_consummate_data:
                getPresenter().setTabEnabled(3, true);
                break;
            case R.id.id_jump_to_bind_phone_number:
                getPresenter().setTabEnabled(4, true);
                break;
        }
    }

    /**
     * Empty defaults, so subclasses override only the hooks they use.
     */
    public void setElement(D element){}
    public void reset(){}
    public void release(){}
    public void setValidateCode(String code){}
    public void setButtonEnable(boolean isEnable){}
}
