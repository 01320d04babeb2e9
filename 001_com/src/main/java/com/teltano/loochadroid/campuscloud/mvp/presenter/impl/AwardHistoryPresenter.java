/*
 * Loads pages of award history for one message id taken from the launching intent and feeds each
 * page to the view. initUIData must run first, because it reads message_id and closes the screen
 * when the id is missing. doNetDataLoadingTask then requests the current page for that id.
 * onNetDataLoadFinished replaces the list on page "0", appends on later pages, and otherwise
 * switches the view's award-loading state.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService2;
import com.teltano.loochadroid.campuscloud.mvp.view.AwardHistoryView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.pay.AwardHistorys;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.ListDataPresenter;

import java.net.ConnectException;

public class AwardHistoryPresenter extends ListDataPresenter<AwardHistoryView> implements ListPresenter3<AwardHistoryView> {

    /**
     * Set once in initUIData, and every page request sends it.
     */
    String messageId;

    @Override
    public void initUIData() {
        super.initUIData();
        Intent intent = getContext().getIntent();
        if (intent != null) {
            messageId = intent.getStringExtra("message_id");
        }
        // A null intent also ends up here, since messageId then stays null and the screen
        // finishes.
        if (TextUtils.isEmpty(messageId)) {
            getContext().finish();
        }
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return ProcessorFactory.getProcessor(WalletService2.class).getAwardHistory(getPageIndex(), messageId);
    }

    @Override
    public void onNetDataLoadFinished(EntityWrapper<Object> entity) {
        super.onNetDataLoadFinished(entity);
        if (entity != null) {
            if ("0".equals(entity.getStatusCode()) && entity.getEntity() != null) {
                AwardHistorys awardHistorys = (AwardHistorys) entity.getEntity();
                if (awardHistorys != null) {
                    // The first page replaces the view's contents (append flag false), while a
                    // later page such as "2" is appended (append flag true).
                    if ("0".equals(getPageIndex())) {
                        getView().showCursor(awardHistorys.getList(), false);
                    } else {
                        getView().showCursor(awardHistorys.getList(), true);
                    }
                }
            } else if (entity.getHttpCode() == -1) {
                getView().setAwardLoading(true);
            } else {
                getView().setAwardLoading(false);
            }
        }
    }
}
