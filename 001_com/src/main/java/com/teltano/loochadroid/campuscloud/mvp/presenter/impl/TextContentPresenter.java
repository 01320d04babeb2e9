/*
 * Reads the `content` string extra from the host activity's intent and shows it in the view once
 * UI data is initialized.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;

import com.teltano.loochadroid.campuscloud.mvp.presenter.SharePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TextValueView;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class TextContentPresenter extends BasePresenter2<TextValueView> implements SharePresenter<TextValueView> {

    /**
     * Null when the intent has no `content` extra, and that null is then passed to `showValue`.
     */
    String content;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        content = intent.getStringExtra("content");
        getView().showValue(content);
    }

}
