/*
 * Base RelativeLayout for screens that keep a presenter. The presenter is stored before initView
 * runs, so subclasses can call getPresenter while they build their views. By default onClick does
 * nothing.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListPresenter;

public abstract class BasePresenterLayout<P extends IdListPresenter> extends RelativeLayout implements View.OnClickListener {

    private P presenter;

    public BasePresenterLayout(Context context, P presenter) {
        super(context);
        this.presenter = presenter;
        // This runs inside the superclass constructor, before the subclass's own field
        // initializers. So subclass fields set in initView must not have initializers, because an
        // initializer would later overwrite the value.
        initView(context);
    }

    public P getPresenter() {
        return presenter;
    }

    public abstract void initView(Context context);

    @Override
    public void onClick(View v) {
    }
}
