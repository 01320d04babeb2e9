/*
 * Single-page guide. It inflates its layout, and a click on its next button calls the presenter's
 * addIds(2, null). Other clicks are ignored, and the base onClick is not called.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListPresenter;

public class GuiderOneView extends BasePresenterLayout<IdListPresenter> {

    public GuiderOneView(Context context, IdListPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_guider_one, this);
        findViewById(R.id.id_button_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.id_button_next){
            getPresenter().addIds(2,null);
        }
    }
}
