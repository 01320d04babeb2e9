/*
 * Drives the plan screen. initUIData decides whether the wave background should be shown and
 * starts loading the plan detail; loadCreditDesc fetches a description and shows it in a dialog
 * whose title depends on its type. Two HTTP loaders make the repository calls in
 * doHTTPDataLoadingTask and report back through onLoadFinished to private handlers; each handler
 * destroys its loader, then acts only on status "0". Timestamps kept in two SharedPreferences
 * files record when the wave background was last marked shown and when the detail last loaded.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SFDetail;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.SunflowerPlanPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.GrowUpRecordView;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class SunflowerPlanPresenterImpl extends BasePresenter2<GrowUpRecordView> implements SunflowerPlanPresenter<GrowUpRecordView>,SunflowerPlanDialogView.OnDialogClosedListener {

    @Override
    public void initUIData() {
        super.initUIData();
        checkWaveBackground();
        restartLoader(R.id.id_grow_record, null, new GrowRecordLoader(getContext(), this));
    }

    /**
     * Calls the view's markWaveBgShown when no time is stored, which means 0 on first use, or when
     * the launching intent sets need_wave_bg to true; a stored non-zero time without that extra
     * skips it.
     */
    private void checkWaveBackground () {
        SharedPreferences sp = getContext().getSharedPreferences("sun_wave_bg_token", 0);
        long last = sp.getLong("time", 0);
        if (last == 0) {
            getView().markWaveBgShown();
        } else {
            Intent intent = getContext().getIntent();
            if (intent != null) {
                boolean forced = intent.getBooleanExtra("need_wave_bg", false);
                if (forced) {
                    getView().markWaveBgShown();
                }
            }
        }
    }

    @Override
    public void markWaveBgShown() {
        SharedPreferences sp = getContext().getSharedPreferences("sun_wave_bg_token", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.commit();
    }

    static class GrowRecordLoader extends HTTPDataLoader {

        public GrowRecordLoader(Context context, SunflowerPlanPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadGrowRecord();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((SunflowerPlanPresenterImpl)getPresenter()).handleShareDetail(loader, data);
        }

        public SFDetail loadGrowRecord() throws ConnectException, HttpException, HttpRequestStatusException {
            return ProcessorFactory.getProcessor(SunFlowerRepository.class).fetchDetail();
        }
    }

    /**
     * On status "0" the sun_share_token time is stamped even when the entity is null, but the view
     * is updated only for a non-null detail. A null result or any other status does nothing beyond
     * destroying the loader.
     */
    private void handleShareDetail (Loader<EntityWrapper<SFDetail>> loader, EntityWrapper<SFDetail> data) {
        destroyLoader(loader.getId());
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
            Context context = getContext();
            SharedPreferences sp = context.getSharedPreferences("sun_share_token", 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("time", System.currentTimeMillis());
            editor.commit();
            SFDetail detail = data.getEntity();
            if (detail != null) {
                getView().showDetail(detail);
            }
        }
    }

    static class CreditDescLoader extends HTTPDataLoader {

        /**
         * Filled from the bundle during loadCreditDesc and read later in onLoadFinished; it stays
         * 0 until that call runs.
         */
        int type;

        public CreditDescLoader(Context context, SunflowerPlanPresenterImpl presenter) {
            super(context, presenter);
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return loadCreditDesc();
        }

        @Override
        public void onLoadFinished(Loader loader, EntityWrapper data) {
            super.onLoadFinished(loader, data);
            ((SunflowerPlanPresenterImpl)getPresenter()).handleCreditDesc(loader, data, type);
        }

        public String loadCreditDesc() throws ConnectException, HttpException, HttpRequestStatusException {
            // getInt defaults to 0 when "type" is missing, and the value is sent as a string.
            type = getBundleArgs().getInt("type");
            return ProcessorFactory.getProcessor(SunFlowerRepository.class).fetchDescription(String.valueOf(type));
        }
    }

    private void handleCreditDesc (Loader<EntityWrapper<String>> loader, EntityWrapper<String> data, int type) {
        destroyLoader(loader.getId());
        if (data != null && TextUtils.equals(data.getStatusCode(), String.valueOf(0))) {
            String desc = data.getEntity();
            if (!TextUtils.isEmpty(desc)) {
                Context context = getContext();
                String title = null;
                // Maps type 1 to attr_3, 2 to attr_1, 3 to attr_2 and 4 to attr_4. Any other type
                // leaves the title null, but the dialog is still shown when the description is
                // non-empty.
                switch (type) {
                    case 1:
                        title = context.getString(R.string.sun_flower_plan_attr_3);
                        break;
                    case 2:
                        title = context.getString(R.string.sun_flower_plan_attr_1);
                        break;
                    case 3:
                        title = context.getString(R.string.sun_flower_plan_attr_2);
                        break;
                    case 4:
                        title = context.getString(R.string.sun_flower_plan_attr_4);
                        break;
                }
                getView().showDialog(0, title, desc, null);
            }
        }
    }

    @Override
    public void loadCreditDesc(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        restartLoader(R.id.id_credit_desc, args, new CreditDescLoader(getContext(), this));
    }

    @Override
    public void onClosed(int requestCode, int button, int listSelectedPos) {


    }
}
