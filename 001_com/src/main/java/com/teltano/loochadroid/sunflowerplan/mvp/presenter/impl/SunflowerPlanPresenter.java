/*
 * Runs a sunflower plan screen for a SunFlowerView: it checks that a user id exists, loads the
 * sunflower state, opens the plan, waters the flower and fetches share data. Each of these goes
 * through a nested HTTPDataLoader that calls SunFlowerRepository and reports back to a private
 * handler. Handlers act on the wrapper's status code, mostly by opening typed dialogs on the view.
 * onClosed then routes on the dialog type, extra and pressed button, so the type numbers passed to
 * the view's dialog methods pair up with its branches. Two fields carry state between calls:
 * linkUrl from sunflower loads, and watering, which is also kept in the "sun_water_token"
 * preferences.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SFShare;
import com.teltano.loochadroid.model.server.SFWatering;
import com.teltano.loochadroid.model.server.SunFlower;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.SunflowerDetailPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.SunFlowerView;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanGifts;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class SunflowerPlanPresenter  extends BasePresenter2<SunFlowerView> implements SunflowerDetailPresenter<SunFlowerView> ,SunflowerPlanDialogView.OnDialogClosedListener{

    /**
     * Link from the latest successful sunflower or open-plan load; openWebLink() opens it, and it
     * stays null until one of those loads succeeds.
     */
    String linkUrl;
    /**
     * Watering info from the last successful watering load or from the preference cache;
     * hideProgress does nothing while it is null.
     */
    SFWatering watering;
    @Override
    public void initUIData() {
        super.initUIData();
        // An empty user id or "0" counts as no user: dialog type 9 is shown, onClosed finishes the
        // screen when it closes, and no loads start.
        if (TextUtils.isEmpty(LoochaCookie.getLoochaUserId())
                || "0".equals(LoochaCookie.getLoochaUserId())) {
            getView().showResultDialog(9, null,
                    getContext().getString(R.string.str_not_jiangsu_dianxin_user), null);
        } else {
            restartLoader(R.id.id_sun_credit, null, new SunCreditLoader(getContext(), this));
            // Restores the watering card from preferences so hideProgress can work before a fresh
            // watering load returns.
            loadCachedWatering();
        }
    }

    public void loadCachedWatering() {
        SharedPreferences pref = getContext().getSharedPreferences("sun_water_token", Context.MODE_PRIVATE);
        // Defaults to -1, so a cache that was never written leaves watering null; a stored count
        // of 0 also leaves it null, because only counts above 0 build the object.
        int signCount = pref.getInt("signCount", -1);
        String link = pref.getString("link", null);
        String text = pref.getString("text", null);
        String button = pref.getString("button", null);
        if (signCount>0){
            watering = new SFWatering();
            watering.signCount = signCount;
            watering.link = link;
            watering.text = text;
            watering.button =button;

        }
    }

    private void onSunCreditLoaded(Loader<EntityWrapper<SunFlower>> loader, EntityWrapper<SunFlower> result) {
        destroyLoader(loader.getId());
        // Status "0" with an entity shows the flower. 92004 shows a type-1 task dialog, whose
        // positive button runs openCredit in onClosed and whose other buttons finish the screen.
        // 444 shows a type-3 dialog that finishes the screen on close. Other codes and a null
        // result change nothing.
        if (result != null) {
            if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
                SunFlower sunFlower = result.getEntity();
                if (sunFlower != null) {
                    linkUrl = sunFlower.link;
                    getView().showSunFlower(sunFlower);
                }
            } else if (TextUtils.equals(result.getStatusCode(),
                    String.valueOf(92004))) {
                getView().showTaskDetail(1, 0, null,
                        getContext().getString(R.string.str_open_credit),
                        getContext().getString(R.string.str_open));
            } else if (TextUtils.equals(result.getStatusCode(),
                    String.valueOf(444))) {
                getView().showResultDialog(3, null,
                        getContext().getString(R.string.str_not_jiangsu_dianxin_user), null);
            }
        }
    }
    public void openWebLink() {
        openWebLink(linkUrl);
    }

    /**
     * Opens the app's "<package>.WEB_VIEW" action with the URL as intent_url and need_flag
     * "false"; a null URL is passed on as it is.
     */
    private void openWebLink(String url) {
        Intent intent = new Intent(getContext().getPackageName()+".WEB_VIEW");
        intent.putExtra("intent_url",url);
        intent.putExtra("need_flag","false");
        getContext().startActivity(intent);

    }

    @Override
    public void refreshData() {
        Intent intent = new Intent(getContext(),ActGrowUpRecord.class);
        getContext().startActivity(intent);
    }

    @Override
    public void loadNextPage() {
        // Opens the gifts screen with no "_activity_id" extra, unlike dialog type 8 in onClosed.
        Intent intent = new Intent(getContext(),ActSunflowerPlanGifts.class);
        getContext().startActivity(intent);
    }

    @Override
    public void release() {
        // Fetches share data, which onShareLoaded turns into a broadcast.
        restartLoader(R.id.id_sun_share, null, new ShareLoader(getContext(), this));
    }

        private void onShareLoaded(Loader<EntityWrapper<SFShare>> loader, EntityWrapper<SFShare> result){
        destroyLoader(loader.getId());
        // Needs status "0" and an entity, and asks for the share dialog by broadcasting an action
        // with title, message_text, http_url and image_url extras. Otherwise dialog type 6 is
        // shown, and onClosed has no branch for that type.
        if (TextUtils.equals(result.getStatusCode(), String.valueOf(0)) && result.getEntity()!= null) {
            Intent shareIntent = new Intent("com.teltano.loochadroid.intent.action.share.dialog");
            shareIntent.putExtra("title", result.getEntity().title);
            shareIntent.putExtra("message_text", result.getEntity().desc);
            Log.i("jsmith","title = "+result.getEntity().title + " message_text = "+result.getEntity().desc);
            shareIntent.putExtra("http_url", result.getEntity().link);
            shareIntent.putExtra("image_url", result.getEntity().image);
            getContext().sendBroadcast(shareIntent);
        }else{
            getView().showResultDialog(6, null,
                    getContext().getString(R.string.str_get_share_url_wrong), null);
        }
    }

    @Override
    public void showProgress() {
        SharedPreferences pref = getContext().getSharedPreferences("sun_water_token", Context.MODE_PRIVATE);
        // The stored time works only as a first-run flag: any value above 0 waters at once, and
        // its age is never checked.
        long time = pref.getLong("time", 0);
        if (time>0) {
            restartLoader(R.id.id_watering, null, new WateringLoader(getContext(), this));
        }else{
            // The first call stores the current time and shows dialog type 2, and closing that
            // dialog with any button starts the watering load in onClosed. Example: a fresh
            // install waters when the dialog closes, and every later call waters directly.
            SharedPreferences.Editor et = pref.edit();
            et.putLong("time", System.currentTimeMillis());
            et.commit();

            getView().showResultDialog(2,  getContext().getString(R.string.sun_flower_plan_water_flower_misson_2),
                    getContext().getString(R.string.sun_flower_plan_water_flower_misson_3), null);
        }
    }

    private void onWateringLoaded(Loader<EntityWrapper<SFWatering>> loader, EntityWrapper<SFWatering> result){
        destroyLoader(loader.getId());
        // Only status "0" refreshes the view and replaces the watering state; other codes keep the
        // previous watering object.
        if(TextUtils.equals(result.getStatusCode(), String.valueOf(0))){
            if(result != null){
                getView().showRefresh();
            }
            if(result.getEntity() != null){
                watering = result.getEntity();
                // Saves the same four keys that loadCachedWatering reads, so the next initUIData
                // restores this watering card.
                SharedPreferences pref = getContext().getSharedPreferences("sun_water_token", Context.MODE_PRIVATE);
                SharedPreferences.Editor et = pref.edit();
                et.putInt("signCount",watering.signCount);
                et.putString("link", watering.link);
                et.putString("text", watering.text);
                et.putString("button", watering.button);
                et.commit();
            }
        }
    }

    @Override
    public void hideProgress() {
        // Without a link, a plain type-0 confirm dialog shows the watering text; with a link, the
        // task dialog's button text comes from watering.button.
        if(watering != null) {
            if(TextUtils.isEmpty(watering.link)){
                getView().showConfirmDialog(0,getContext().getString(R.string.sun_flower_plan_water_flower_misson), watering.text, null,true);
            }else {
                // Extra 100 with type 0 makes the positive button call openWebLink (see onClosed).
                // That opens watering.link, not linkUrl from the sun-credit load.
                getView().showTaskDetail(0,100,getContext().getString(R.string.sun_flower_plan_water_flower_misson), watering.text, watering.button);
            }
        }
    }

    public void openCredit() {
        // onOpenCreditLoaded handles the outcome.
        restartLoader(R.id.id_open_credit, null, new OpenCreditLoader(getContext(), this));
    }

    @Override
    public void onClosed(int dialogType, int extra,int which) {
        // Type 0 with extra 100 is the watering-link dialog; other type-0 dialogs react only to
        // which == 1, by showing the type-5 dialog, which needs no follow-up.
        if (dialogType == 0) {
            if (100 == extra){
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        openWebLink(watering.link);
                        break;
                }
            }else{
                switch (which) {
                    case 1:
                        showOpeningDialog();
                        break;
                }
            }
        } else if (1 == dialogType) {
            switch (which) {
                // Positive starts the open-plan request and shows an in-progress message; any
                // other button finishes the screen.
                case DialogInterface.BUTTON_POSITIVE:
                    openCredit();
                    getView().showMessage(7, getContext().getString(R.string.str_sun_flower_plan_is_opening));
                    break;
                default:
                    getContext().finish();
                    break;
            }
        } else if (2 == dialogType) {
            // Type 2 comes from the first-run branch of showProgress, and every button leads to
            // the watering load.
            restartLoader(R.id.id_watering, null, new WateringLoader(getContext(), this));
        } else if (3 == dialogType) {
            getContext().finish();
        }else if(4 == dialogType || 5 == dialogType){
            // these dialogs need no follow-up
        }else if(7 == dialogType){
            // Type 7 finishes the screen only when which is 0; other values leave it open.
            switch (which) {
                case 0:
                    getContext().finish();
                    break;
            }
        }else if(8 == dialogType){
            switch (which) {
                // -1 equals DialogInterface.BUTTON_POSITIVE. extra carries the activity id as a
                // string, so extra 12 sends "_activity_id" = "12".
                case -1:
                    Intent intent = new Intent(getContext(),ActSunflowerPlanGifts.class);
                    intent.putExtra("_activity_id",String.valueOf(extra));
                    getContext().startActivity(intent);
                    break;
            }
        }else if(9==dialogType){
            getContext().finish();
        }
    }

    public void showOpeningDialog(){
        getView().showResultDialog(5, getContext().getString(R.string.sun_flower_plan_water_flower_misson_2),
                getContext().getString(R.string.sun_flower_plan_water_flower_misson_3), null);
    }

    private void onOpenCreditLoaded(Loader<EntityWrapper<SunFlower>> loader, EntityWrapper<SunFlower> result) {

        destroyLoader(loader.getId());
        if (result != null) {
            // Success shows the type-4 bonus dialog, which needs no follow-up in onClosed, and
            // when an entity is present it also updates linkUrl, calls showLevelChange(2) and
            // shows the flower. 92007, 444, and 993 or 994 unless the wrapper's handleAlert is
            // set, each show a type-3 failure dialog that finishes the screen on close. Other
            // codes show nothing.
            if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
                getView().showBonusDialog(4, null, getContext().getString(R.string.str_open_success_title), null,6000);
                SunFlower sunFlower = result.getEntity();
                if (sunFlower != null){
                    linkUrl = sunFlower.link;
                    getView().showLevelChange(2);
                    getView().showSunFlower(sunFlower);
                }
            } else if (TextUtils.equals(result.getStatusCode(),
                    String.valueOf(92007))) {
                getView().showResultDialog(3,  getContext().getString(R.string.str_open_failure_title),
                        getContext().getString(R.string.str_open_failure), null);
            } else if (TextUtils.equals(result.getStatusCode(),
                    String.valueOf(444))) {
                getView().showResultDialog(3,  getContext().getString(R.string.str_open_failure_title),
                        getContext().getString(R.string.str_not_jiangsu_dianxin_user), null);
            } else if ((TextUtils.equals(result.getStatusCode(),
                    String.valueOf(993))
                    || TextUtils.equals(result.getStatusCode(),
                    String.valueOf(994)))
                    && !result.handleAlert) {
                getView().showResultDialog(3,  getContext().getString(R.string.str_open_failure_title),
                        getContext().getString(R.string.str_open_failure_server_wrong), null);
            }
        }
    }


    /**
     * Each loader below is a static nested class that runs one repository call in
     * doHTTPDataLoadingTask, then, after the base onLoadFinished, hands the wrapper to the
     * matching private handler on the presenter.
     */
    static class OpenCreditLoader extends HTTPDataLoader {

        public OpenCreditLoader(Context context, SunflowerPlanPresenter presenter) {
            super(context, presenter);
        }

        public SunFlower fetchOpenCredit() throws
                ConnectException, HttpException, HttpRequestStatusException {

            SunFlowerRepository sunFlowerRepository = ProcessorFactory.getProcessor(SunFlowerRepository.class);
            // Opening the plan goes through initSunFlower, and its result is handled like a
            // sunflower load.
            return sunFlowerRepository.initSunFlower();
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchOpenCredit();
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            super.onLoadFinished(loader, (EntityWrapper) result);
            ((SunflowerPlanPresenter)getPresenter()).onOpenCreditLoaded((Loader<EntityWrapper<SunFlower>>)loader, (EntityWrapper) result);
        }
    }
    static class SunCreditLoader extends HTTPDataLoader {

        public SunCreditLoader(Context context, SunflowerPlanPresenter presenter) {
            super(context, presenter);
        }

        public SunFlower fetchSunCredit() throws
                ConnectException, HttpException, HttpRequestStatusException {

            SunFlowerRepository sunFlowerRepository = ProcessorFactory.getProcessor(SunFlowerRepository.class);
            return sunFlowerRepository.fetchSunFlower();
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchSunCredit();
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            super.onLoadFinished(loader, (EntityWrapper) result);
            ((SunflowerPlanPresenter)getPresenter()).onSunCreditLoaded((Loader<EntityWrapper<SunFlower>>)loader, (EntityWrapper) result);
        }
    }
    static class WateringLoader extends HTTPDataLoader {

        public WateringLoader(Context context, SunflowerPlanPresenter presenter) {
            super(context, presenter);
        }

        public SFWatering fetchWatering() throws ConnectException, HttpException, HttpRequestStatusException {

            SunFlowerRepository sunFlowerRepository = ProcessorFactory.getProcessor(SunFlowerRepository.class);
            return sunFlowerRepository.waterFlower();
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchWatering();
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            super.onLoadFinished(loader, (EntityWrapper) result);
            ((SunflowerPlanPresenter)getPresenter()).onWateringLoaded((Loader<EntityWrapper<SFWatering>>)loader, (EntityWrapper) result);
        }
    }
    static class ShareLoader extends HTTPDataLoader {

        public ShareLoader(Context context, SunflowerPlanPresenter presenter) {
            super(context, presenter);
        }

        public SFShare fetchShare() throws ConnectException, HttpException, HttpRequestStatusException {

            SunFlowerRepository sunFlowerRepository = ProcessorFactory.getProcessor(SunFlowerRepository.class);
            return sunFlowerRepository.fetchShareInfo();
        }

        @Override
        public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return fetchShare();
        }

        @Override
        public void onLoadFinished(Loader loader, Object result) {
            super.onLoadFinished(loader, (EntityWrapper) result);
            ((SunflowerPlanPresenter)getPresenter()).onShareLoaded((Loader<EntityWrapper<SFShare>>) loader, (EntityWrapper) result);
        }
    }

}
