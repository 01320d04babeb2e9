/*
 * First guide step that inflates its layout and fills the logo title and description from string
 * resources. A tap on the next button calls setTabEnabled(8, false) on the presenter, and every
 * other click goes to the AccountBaseView handler.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TypedPresenter;

public class GuiderStepOneView extends AccountBaseView<TypedPresenter, CacheStudent> {

    public GuiderStepOneView(Context context, TypedPresenter presenter) {
        super(context, presenter);
    }

    @Override
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_guider_one, this);
        ((TextView) findViewById(R.id.id_logo_title)).setText(R.string.consummate_data_logo_title);
        ((TextView) findViewById(R.id.id_logo_desc)).setText(R.string.consummate_data_logo_desc);
        // Registers this view as the click listener, so the next button lands in onClick below.
        findViewById(R.id.id_button_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_button_next) {
            getPresenter().setTabEnabled(8, false);
        } else {
            super.onClick(v);
        }
    }
}
