/*
 * Saves a select type and a flag through the NoticeProcessor singleton in the background, then
 * reports completion to a ClearablePresenter through onSelectTypeSaved. Both values come from the
 * argument bundle, and the background step returns null.
 */
package com.teltano.loochadroid.campuscloud.task;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.campuscloud.mvp.presenter.ClearablePresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class SelectTypeSaveLoader extends HTTPDataLoader {
    @Override
    public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return saveSelectType();
    }

    public SelectTypeSaveLoader(Context context, ClearablePresenter presenter) {
        super(context, presenter);
    }

    public Void saveSelectType() throws ConnectException, HttpException, HttpRequestStatusException {
        Bundle bundle = getBundleArgs();
        // Missing keys do not fail: Bundle.getInt gives 0 and getBoolean gives false, so empty
        // arguments save type 0 with flag false.
        int selectType = bundle.getInt("select_type");
        boolean flag = bundle.getBoolean("flag");
        NoticeProcessor.getInstance().updateSelectType(selectType, flag);
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, EntityWrapper result) {
        super.onLoadFinished(loader, result);
        ((ClearablePresenter) this.getPresenter()).onSelectTypeSaved(loader, result);
    }
}
