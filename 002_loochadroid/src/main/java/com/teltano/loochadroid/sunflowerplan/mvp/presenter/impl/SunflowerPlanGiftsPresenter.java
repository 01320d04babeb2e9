/*
 * Drives the plan gifts screen through HTTP loaders for the current level (on start or on
 * requeryCurrentLevel), task submission by order id, and info for any single level. Each result
 * callback destroys its loader and updates the view only when the status code is "0". The jump
 * methods open the growth record and gift history as plugin activities, and a free-prize URL
 * through a web view intent sent from the proxy activity. The view receives setCurrentLevel,
 * addLevelInfo and a success dialog.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFTaskResult;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.IPresenterSunflowerPlanGifts;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.LoaderPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.processor.SunflowerProcessor;
import com.teltano.loochadroid.sunflowerplan.mvp.view.IViewSunflowerPlanGifts;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGiftsHistory;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.ryg.dynamicload.internal.DLIntent;

import java.net.ConnectException;

public class SunflowerPlanGiftsPresenter extends LoaderPresenter<IViewSunflowerPlanGifts>
        implements IPresenterSunflowerPlanGifts<IViewSunflowerPlanGifts>,
        SunflowerPlanDialogView.OnSunflowerPlanDialogClosedListener{

    public static final int GET_GIFT_FAILURE_TOO_MUCH_DATEOUT = 92002;

    @Override
    public void initUIData() {
        super.initUIData();
        // Shares id_current_level with requeryCurrentLevel, so a requery replaces a pending
        // initial load instead of running beside it.
        restartLoader(R.id.id_current_level,null,new CurrentLevelLoader(getContext(),this));
    }

    @Override
    public void requeryCurrentLevel() {
        restartLoader(R.id.id_current_level,null,new CurrentLevelLoader(getContext(),this));
    }

    /**
     * Fetches the current level; onLoadFinished lets the base class handle the result first, then
     * forwards it to onLoadLevelFinished.
     */
    static class CurrentLevelLoader extends HTTPDataLoader<SFLevel,SunflowerPlanGiftsPresenter>{

        public CurrentLevelLoader(Context context, SunflowerPlanGiftsPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SFLevel doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return SunflowerProcessor.getInstance().getCurrentLevel();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SFLevel>> loader, EntityWrapper<SFLevel> data) {
            super.onLoadFinished(loader, data);
            getPresenter().onLoadLevelFinished(loader,data);
        }
    }

    private void onLoadLevelFinished(Loader<EntityWrapper<SFLevel>> loader,
                                     EntityWrapper<SFLevel> data){
        this.destroyLoader(loader.getId());
        // A failed status or a null entity leaves the view untouched, and no error is shown.
        if(data != null && TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            SFLevel level = data.getEntity();
            if(level != null){
                getView().setCurrentLevel(level);
            }
        }
    }

    @Override
    public void submitTask(String orderId) {
        Bundle bundle = new Bundle();
        bundle.putString("order_id",orderId);
        restartLoader(R.id.id_submite_task,bundle, new SubmiteTaskLoader(getContext(),this));
    }

    static class SubmiteTaskLoader extends HTTPDataLoader<SFTaskResult,SunflowerPlanGiftsPresenter>{

        public SubmiteTaskLoader(Context context, SunflowerPlanGiftsPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SFTaskResult doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            // Reads the id that submitTask stored under "order_id" and passes it to the processor
            // as the task id.
            String taskId = getBundleArgs().getString("order_id");
            return SunflowerProcessor.getInstance().submitTask(taskId);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SFTaskResult>> loader, EntityWrapper<SFTaskResult> data) {
            super.onLoadFinished(loader, data);
            getPresenter().onSubmiteFinished(loader,data);
        }
    }

    @Override
    public void onSunflowerPlanDialogClosed(int requestCode, int responseCode, int resultCode) {

    }

    private void onSubmiteFinished(Loader<EntityWrapper<SFTaskResult>> loader,
                                   EntityWrapper<SFTaskResult> data){
        this.destroyLoader(loader.getId());
        // Only a successful submission shows a dialog; failures end silently once the loader is
        // destroyed.
        if(data != null && TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            getView().showDialog(0, null, getContext().getString(R.string.get_gift_success), null);
        }
    }

    @Override
    public void qryLevelInfo(int level) {
        Bundle bundle = new Bundle();
        bundle.putString("level",String.valueOf(level));
        // The level number itself is the loader id, so queries for different levels load side by
        // side, while repeating a level restarts its own request; for example, level 3 uses id 3.
        restartLoader(level,bundle, new SpecifiedLevelLoader(getContext(),this));
    }

    @Override
    public void jumpToGrowUpRecord() {
        DLIntent intent = new DLIntent(getContext().getPackageName(),ActGrowUpRecord.class);
        // GrowUpRecordPresenter reads this extra to show the wave background even after its first
        // visit has been recorded.
        intent.putExtra("need_wave_bg",true);
        getContext().startPluginActivity(intent);
    }

    @Override
    public void jumpToGiftsHistory() {
        DLIntent intent = new DLIntent(getContext().getPackageName(),ActGiftsHistory.class);
        getContext().startPluginActivity(intent);
    }

    /**
     * Same flow as CurrentLevelLoader but for the level string in the bundle, forwarding to
     * loadSpecifiedLevelFinished, which adds level info rather than setting the current level.
     */
    static class SpecifiedLevelLoader extends HTTPDataLoader<SFLevel,SunflowerPlanGiftsPresenter>{

        public SpecifiedLevelLoader(Context context, SunflowerPlanGiftsPresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SFLevel doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            String level = getBundleArgs().getString("level");
            return SunflowerProcessor.getInstance().getLevelInfo(level);
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SFLevel>> loader, EntityWrapper<SFLevel> data) {
            super.onLoadFinished(loader, data);
            getPresenter().loadSpecifiedLevelFinished(loader,data);
        }
    }

    private void loadSpecifiedLevelFinished(Loader<EntityWrapper<SFLevel>> loader, EntityWrapper<SFLevel> data){
        // Each level's loader is destroyed on finish, so its id is free for the next query of that
        // level.
        this.destroyLoader(loader.getId());
        if(data != null && TextUtils.equals(data.getStatusCode(),String.valueOf(0))){
            SFLevel level = data.getEntity();
            if(level != null){
                getView().addLevelInfo(level);
            }
        }
    }

    @Override
    public void jumpToFreePrize(String url) {
        // An implicit intent identified by an action string and started from the proxy activity
        // returned by getProxyActivity; its extras carry the URL and a flag passed as the string
        // "false", not a boolean.
        Intent intent = new Intent("com.teltano.loocharoid.WEB_VIEW");
        intent.putExtra("intent_url", url);
        intent.putExtra("need_flag", "false");
        getContext().getProxyActivity().startActivity(intent);
    }
}
