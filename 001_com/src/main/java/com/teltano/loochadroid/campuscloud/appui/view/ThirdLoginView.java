/*
 * Shows third-party login choices. Each provider button passes its own tag string and false to the
 * presenter's setFlag. One button and its neighbouring view appear only when the package name ends
 * with ".college". Other clicks, including the back-to-login link, go to the base class.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;

public class ThirdLoginView extends AccountBaseView<TypedPresenter, CacheStudent> {

    public ThirdLoginView(Context context, TypedPresenter presenter) {
        super(context, presenter);
    }

    TextView jumpToLoginLink;

    @Override
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_third_login, this);
        jumpToLoginLink = (TextView) findViewById(R.id.id_jump_to_login);
        jumpToLoginLink.setText(getResources().getString
                (R.string.back_to_login_from_other_login,getResources().getString(R.string.app_name)));
        jumpToLoginLink.setOnClickListener(this);
        findViewById(R.id.id_login_sina).setOnClickListener(this);
        findViewById(R.id.id_login_renren).setOnClickListener(this);
        findViewById(R.id.id_login_qq).setOnClickListener(this);

        // In other packages the button gets no click listener and stays hidden with its neighbour.
        if(getContext().getPackageName().endsWith(".college")){
            findViewById(R.id.id_login_weichat).setVisibility(VISIBLE);
            findViewById(R.id.id_login_weichat).setOnClickListener(this);
            findViewById(R.id.id_temp).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.id_login_weichat).setVisibility(GONE);
            findViewById(R.id.id_temp).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Each tag string is passed to setFlag exactly as written.
        if(view.getId() == R.id.id_login_qq){
            getPresenter().setFlag("Tecent",false);
        }else if(view.getId() == R.id.id_login_sina){
            getPresenter().setFlag("Sina",false);
        }else if(view.getId() == R.id.id_login_renren){
            getPresenter().setFlag("RenRen",false);
        }else if(view.getId() == R.id.id_login_weichat){
            getPresenter().setFlag("WeiChat",false);
        }else {
            // Unmatched ids, such as id_jump_to_login, are handled by the base class.
            super.onClick(view);
        }
    }

}
