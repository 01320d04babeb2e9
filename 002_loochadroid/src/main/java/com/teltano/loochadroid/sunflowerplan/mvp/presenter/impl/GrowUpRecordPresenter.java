/*
 * Drives the growth record screen. initUIData decides from stored preferences and the launching
 * intent whether to show the wave background, then starts a loader for the credit detail, whose
 * success stamps the time under "sun_share_token" and refreshes the view. getCreditDesc loads a
 * description for a numeric type and shows it in a dialog whose title depends on that type. Each
 * finish callback destroys its own loader id first, and a context must be set before onStart
 * because these paths dereference it without a null check.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SFDetail;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.IPresenterGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.LoaderPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.processor.SunflowerProcessor;
import com.teltano.loochadroid.sunflowerplan.mvp.view.IViewGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.tasks.HTTPDataLoader;

import java.net.ConnectException;

public class GrowUpRecordPresenter extends LoaderPresenter<IViewGrowUpRecord>
        implements IPresenterGrowUpRecord<IViewGrowUpRecord>,
        SunflowerPlanDialogView.OnSunflowerPlanDialogClosedListener {

    @Override
    public void initUIData() {
        super.initUIData();
        initWaveGg();
        this.restartLoader(R.id.id_grow_record,null,new CreditDetailLoader(getContext(),this));
    }

    /**
     * Shows the wave background when no time has ever been stored under "time" (read as 0);
     * otherwise only when the launching intent carries need_wave_bg set to true, as
     * jumpToGrowUpRecord in the gifts presenter does.
     */
    private void initWaveGg() {
        SharedPreferences preferences = getContext().getSharedPreferences("sun_wave_bg_token",
                Context.MODE_PRIVATE);
        long nLastTime = preferences.getLong("time",0);
        if(nLastTime == 0){
            getView().showWaveBg();
        }else{
            if(getContext().getIntent() != null && getContext().getIntent().getBooleanExtra("need_wave_bg",false)){
                getView().showWaveBg();
            }
        }
    }

    @Override
    public void recordWaveBgTime() {
        SharedPreferences preferences = getContext().getSharedPreferences("sun_wave_bg_token",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        //存入数据
        editor.putLong("time", System.currentTimeMillis());
        //提交修改
        editor.commit();
    }

    @Override
    public void getCreditDesc(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type",type);
        // A new description request restarts id_credit_desc and drops any earlier one still
        // pending, while the detail loader under id_grow_record is unaffected.
        restartLoader(R.id.id_credit_desc,bundle, new CreditDescLoader(getContext(),this));
    }

    static class CreditDetailLoader extends HTTPDataLoader<SFDetail,GrowUpRecordPresenter>{

        public CreditDetailLoader(Context context, GrowUpRecordPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SFDetail doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return SunflowerProcessor.getInstance().getCreditDetail();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SFDetail>> loader, EntityWrapper<SFDetail> data) {
            super.onLoadFinished(loader, data);
            getPresenter().onLoadDetailFinished(loader,data);
        }
    }

    static class CreditDescLoader extends HTTPDataLoader<String, GrowUpRecordPresenter>{

        /**
         * Carries the requested type from the loading step to onLoadFinished so the dialog title
         * can be chosen; it stays 0 until doHTTPDataLoadingTask runs.
         */
        int type;

        public CreditDescLoader(Context context, GrowUpRecordPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public String doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // getInt returns 0 when the bundle has no "type" key, and the title switch maps 0 to
            // no title.
            type = getBundleArgs().getInt("type");
            return SunflowerProcessor.getInstance().getCreditDesc(String.valueOf(type));
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<String>> loader, EntityWrapper<String> data) {
            super.onLoadFinished(loader, data);
            getPresenter().onLoadDescFinished(loader,data,type);
        }
    }

    @Override
    public void onSunflowerPlanDialogClosed(int requestCode, int responseCode, int resultCode) {

    }

    private void onLoadDescFinished(Loader<EntityWrapper<String>> loader,
                                    EntityWrapper<String> data,
                                    int type){
        this.destroyLoader(loader.getId());
        if(data != null && TextUtils.equals(data.getStatusCode(),
                String.valueOf(0))){
            String desc = data.getEntity();
            String title = null;
            if (!TextUtils.isEmpty(desc)) {
                // Maps type to a title: 1 to attr_3, 2 to attr_1, 3 to attr_2, 4 to attr_4; any
                // other value leaves the title null.
                switch (type) {
                    case 1:
                        title = getContext().getString(R.string.sun_flower_plan_attr_3);
                        break;
                    case 2:
                        title = getContext().getString(R.string.sun_flower_plan_attr_1);
                        break;
                    case 3:
                        title = getContext().getString(R.string.sun_flower_plan_attr_2);
                        break;
                    case 4:
                        title = getContext().getString(R.string.sun_flower_plan_attr_4);
                        break;
                    default:
                        break;
                }
                // Reached only for a non-empty description; an empty reply or a failed status
                // shows nothing.
                getView().showDialog(0, title, desc, null);
            }
        }
    }

    private void onLoadDetailFinished(Loader<EntityWrapper<SFDetail>> loader,
                                      EntityWrapper<SFDetail> data){
        this.destroyLoader(loader.getId());
        if(data != null && TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            // The share timestamp is written on every successful status, even when the entity is
            // null and the view is not refreshed.
            SharedPreferences preferences = getContext().getSharedPreferences("sun_share_token",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            //存入数据
            editor.putLong("time", System.currentTimeMillis());
            //提交修改
            editor.commit();
            SFDetail detail = data.getEntity();
            if(detail != null){
                getView().refreshUi(detail);
            }
        }
    }
}
