/*
 * Runs the sunflower plan home screen. On init it checks for a logged-in user, loads credit data
 * and restores cached watering info from the "sun_water_token" preferences. Each server call
 * (credit, share, watering, opening credit) runs in a static nested HTTPDataLoader whose
 * onLoadFinished passes the result to a private presenter callback; that callback releases the
 * loader and branches on the wrapper's status code string. Results reach the user through view
 * dialogs tagged with request codes, and onSunflowerPlanDialogClosed sends each choice, by that
 * code, to a loader, a navigation or finishing the activity. mLink and mSfWatering carry state
 * from load callbacks to later jumps and dialogs.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl;

import android.app.Dialog;
import android.content.Context;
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
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.IPresenterSunflowerPlanHome;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.LoaderPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.processor.SunflowerProcessor;
import com.teltano.loochadroid.sunflowerplan.mvp.view.IViewSunflowerPlanHome;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActSunflowerPlanGifts;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.ryg.dynamicload.internal.DLIntent;

import java.net.ConnectException;

/**
 * Also listens for its own dialogs closing, so every dialog it shows comes back through
 * onSunflowerPlanDialogClosed with the request code it was shown with.
 */
public class SunflowerPlanHomePresenter extends LoaderPresenter<IViewSunflowerPlanHome> implements IPresenterSunflowerPlanHome<IViewSunflowerPlanHome>, SunflowerPlanDialogView.OnSunflowerPlanDialogClosedListener {

    /**
     * Request codes tag each dialog so onSunflowerPlanDialogClosed can tell which one closed; they
     * must stay distinct from one another.
     */
    public final static int REQUEST_CODE_WATER_HISTORY = 0;

    public final static int REQUEST_CODE_OPEN_PLAN = 1;

    public final static int REQUEST_CODE_WATER_INTRO = 2;

    public final static int REQUEST_CODE_OPEN_PLAN_FAILURE = 3;
    public final static int REQUEST_CODE_OPEN_PLAN_SUCCESS = 4;
    public final static int REQUEST_CODE_WATER_DETAIL = 5;
    public final static int REQUEST_CODE_GET_URL_WRONG = 6;
    public final static int REQUEST_CODE_IS_OPENING_PLAN = 7;
    public final static int REQUEST_CODE_ACTIVITY = 8;
    public final static int REQUEST_CODE_PLEASE_LOGIN = 9;

    /**
     * Passed as the response code only when the watering history dialog has a link, so the close
     * handler opens the prize page on the positive button.
     */
    public final static int RESPONSE_CODE_WATER_DETAIL = 100;
    /**
     * Set from SunFlower.link after a successful credit load or open; it stays null before that,
     * and jumpToFreePrize passes it as is.
     */
    String mLink;

    /**
     * Stays null until restored with a positive signCount or set after a successful watering;
     * getWateringHistory does nothing while it is null.
     */
    SFWatering mSfWatering;

    /**
     * Status codes are compared as strings against wrapper.getStatusCode(), for example "92004".
     */
    public final static int BUSINESS_NOT_OPENED = 92004;

    //已开通业务的但非学校用户
    public final static int BUSINESS_OPEN_NOT_SCHOOL_USER = 92007;

    //已开通业务，非江苏电信学校用户
    public final static int BUSINESS_OPEN_NOT_JIANGSU_DIANXIN_USER = 444;

    //服务器繁忙
    public final static int BUSINESS_OPEN_SERVER_TO_BUSY = 92006;

    @Override
    public void initUIData() {
        super.initUIData();

        // A user id of "0" counts as not logged in, the same as empty; closing that dialog
        // finishes the activity.
        if(TextUtils.isEmpty(LoochaCookie.getLoochaUserId()) || "0".equals(LoochaCookie.getLoochaUserId())){
            getView().showDialog(REQUEST_CODE_PLEASE_LOGIN, null, getContext().getString(R.string.str_not_jiangsu_dianxin_user), null);
        }else{
            // The credit result is handled in onLoadCreditFinished.
            restartLoader(R.id.id_sun_credit, null, new CreditLoader(getContext(), this));
            //初始化浇水数据
            initWatering();
        }

    }

    public void initWatering() {
        // The same preferences file is written by watering() (the "time" key) and
        // onWateringFinished (the cached watering fields).
        SharedPreferences sp = getContext().getSharedPreferences("sun_water_token", Context.MODE_PRIVATE);
        int count = sp.getInt("signCount", -1);
        String link = sp.getString("link", null);
        String text = sp.getString("text", null);
        String button = sp.getString("button", null);
        // The -1 default means nothing was stored; a stored count of 0 is skipped too. Either way
        // mSfWatering stays null, while a stored count of 3 rebuilds it.
        if (count > 0) {
            mSfWatering = new SFWatering();
            mSfWatering.signCount = count;
            mSfWatering.link = link;
            mSfWatering.text = text;
            mSfWatering.button = button;
        }
    }

    /**
     * Fetches personal credit off the UI path and passes the wrapped result to
     * onLoadCreditFinished; being static, it reaches the presenter only through the instance given
     * to its constructor.
     */
    static class CreditLoader extends HTTPDataLoader<SunFlower, SunflowerPlanHomePresenter> {
        public CreditLoader(Context context, SunflowerPlanHomePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SunFlower doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return SunflowerProcessor.getInstance().getPersonalCredit();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SunFlower>> loader, EntityWrapper<SunFlower> wrapper) {
            super.onLoadFinished(loader, wrapper);
            getPresenter().onLoadCreditFinished(loader, wrapper);
        }
    }

    private void onLoadCreditFinished(Loader<EntityWrapper<SunFlower>> loader, EntityWrapper<SunFlower> wrapper) {
        // Each of the four result callbacks releases its loader by id before using the result.
        destroyLoader(loader.getId());
        if (wrapper != null) {
            // Only "0", 92004 and 444 are handled; any other status, such as 92006, or a null
            // wrapper, leaves the screen unchanged with no dialog.
            if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
                //获取成功
                SunFlower data = wrapper.getEntity();
                // A success status with a null entity also shows nothing.
                if (data != null) {
                    this.mLink = data.link;
                    getView().refreshUI(data);
                }
            } else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(BUSINESS_NOT_OPENED))) {
                //未开通业务，提示开通
                getView().showDialog(REQUEST_CODE_OPEN_PLAN, 0, getContext().getString(R.string.str_open_credit), getContext().getString(R.string.str_open));
            } else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(BUSINESS_OPEN_NOT_JIANGSU_DIANXIN_USER))) {
                //非江苏电信用户
                getView().showDialog(REQUEST_CODE_OPEN_PLAN_FAILURE, null, getContext().getString(R.string.str_not_jiangsu_dianxin_user), null);
            }
        }
    }

    @Override
    public void jumpToFreePrize() {
        // Opens the web view action with mLink as the URL, so before any credit success the extra
        // is null.
        Intent intent = new Intent("com.teltano.loocharoid.WEB_VIEW");
        intent.putExtra("intent_url", mLink);
        intent.putExtra("need_flag", "false");
        getContext().getProxyActivity().startActivity(intent);
    }

    @Override
    public void jumpToGrowUpRecord() {
        //成长记录
        DLIntent newIntent = new DLIntent(getContext().getPackageName(), ActGrowUpRecord.class);
        // Plugin activities are launched through a DLIntent built from the package name and class,
        // not a plain Intent.
        getContext().startPluginActivity(newIntent);
    }

    @Override
    public void jumpToGifts() {
        //礼物兑换
        DLIntent newIntent = new DLIntent(getContext().getPackageName(), ActSunflowerPlanGifts.class);
        getContext().startPluginActivity(newIntent);
    }

    @Override
    public void share() {
        // The result is handled in onShareLoaderFinished.
        restartLoader(R.id.id_sun_share, null, new ShareLoader(getContext(), this));
    }

    private void onShareLoaderFinished(Loader<EntityWrapper<SFShare>> loader, EntityWrapper<SFShare> wrapper) {
        destroyLoader(loader.getId());
        // All three checks must pass; a null wrapper, a non-zero status or a null entity each show
        // the share error dialog.
        if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0)) && wrapper.getEntity() != null) {
            // The share content goes out as a broadcast with the title, message_text, http_url and
            // image_url extras, not as a started activity.
            Intent intent = new Intent("com.teltano.loochadroid.intent.action.share.dialog");
            intent.putExtra("title", wrapper.getEntity().title);
            intent.putExtra("message_text", wrapper.getEntity().desc);
            Log.i("sunflower", "title = " + wrapper.getEntity().title + " message_text = " + wrapper.getEntity().desc);
            intent.putExtra("http_url", wrapper.getEntity().link);
            intent.putExtra("image_url", wrapper.getEntity().image);
            getContext().getProxyActivity().sendBroadcast(intent);
        }else{
            getView().showDialog(REQUEST_CODE_GET_URL_WRONG, null, getContext().getString(R.string.str_get_share_url_wrong), null);
        }

    }

    static class ShareLoader extends HTTPDataLoader<SFShare, SunflowerPlanHomePresenter> {
        public ShareLoader(Context context, SunflowerPlanHomePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SFShare doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return SunflowerProcessor.getInstance().getShare();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SFShare>> loader, EntityWrapper<SFShare> wrapper) {
            super.onLoadFinished(loader, wrapper);
            getPresenter().onShareLoaderFinished(loader, wrapper);
        }
    }

    @Override
    public void watering() {
        SharedPreferences sp = getContext().getSharedPreferences("sun_water_token", Context.MODE_PRIVATE);
        // "time" works as a first-use marker: with the 0 default, the first tap stores the current
        // time and shows the intro dialog instead of posting. Closing that dialog starts
        // WateringLoader, and later taps post directly.
        long time = sp.getLong("time", 0);
        if (time > 0) {
            restartLoader(R.id.id_watering, null, new WateringLoader(getContext(), this));
        } else {
            SharedPreferences.Editor editor = getContext().getSharedPreferences("sun_water_token", Context.MODE_PRIVATE).edit();
            editor.putLong("time", System.currentTimeMillis());
            // commit() writes synchronously, so the marker is stored before the intro dialog
            // appears.
            editor.commit();
            getView().showDialog(REQUEST_CODE_WATER_INTRO, getContext().getString(R.string.sun_flower_plan_water_flower_misson_2), getContext().getString(R.string.sun_flower_plan_water_flower_misson_3), null);
        }
    }

    /**
     * Posts a watering action and passes the wrapped result to onWateringFinished.
     */
    static class WateringLoader extends HTTPDataLoader<SFWatering, SunflowerPlanHomePresenter> {

        public WateringLoader(Context context, SunflowerPlanHomePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SFWatering doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return SunflowerProcessor.getInstance().postWatering();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SFWatering>> loader, EntityWrapper<SFWatering> wrapper) {
            super.onLoadFinished(loader, wrapper);
            getPresenter().onWateringFinished(loader, wrapper);
        }
    }

    private void onWateringFinished(Loader<EntityWrapper<SFWatering>> loader, EntityWrapper<SFWatering> wrapper) {
        destroyLoader(loader.getId());
        // On a null wrapper or non-zero status nothing is shown and the cached watering data stays
        // as it was.
        if (wrapper != null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
            // The watering animation runs on success even if the entity is null.
            getView().waterFlower();
            //点击之后对全局变量赋值
            if (wrapper.getEntity() != null) {
                // Persisting the fields lets initWatering rebuild mSfWatering next time; a
                // returned signCount of 0 is stored but will not be restored.
                mSfWatering = wrapper.getEntity();
                SharedPreferences sp = getContext().getSharedPreferences("sun_water_token", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt("signCount", mSfWatering.signCount);
                editor.putString("link", mSfWatering.link);
                editor.putString("text", mSfWatering.text);
                editor.putString("button", mSfWatering.button);
                editor.commit();

            }
        }

    }

    @Override
    public void getWateringHistory() {
        if (mSfWatering != null) {
            // Without a link the dialog has no button label and the extra true flag, and closing
            // with which == 1 opens showWaterFlowerDetail. With a link, response code 100 and the
            // button label make the positive button call jumpToFreePrize, which uses mLink, not
            // mSfWatering.link.
            if (TextUtils.isEmpty(mSfWatering.link)) {
                getView().showDialog(REQUEST_CODE_WATER_HISTORY, getContext().getString(R.string.sun_flower_plan_water_flower_misson), mSfWatering.text, null, true);
            } else {

                getView().showDialog(REQUEST_CODE_WATER_HISTORY, RESPONSE_CODE_WATER_DETAIL, getContext().getString(R.string.sun_flower_plan_water_flower_misson), mSfWatering.text, mSfWatering.button);
            }

        }
    }

    static class OpenCreditLoader extends HTTPDataLoader<SunFlower, SunflowerPlanHomePresenter> {
        public OpenCreditLoader(Context context, SunflowerPlanHomePresenter presenter) {
            super(context, presenter);
        }

        @Override
        public SunFlower doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
            return SunflowerProcessor.getInstance().openPersonalCredit();
        }

        @Override
        public void onLoadFinished(Loader<EntityWrapper<SunFlower>> loader, EntityWrapper<SunFlower> wrapper) {
            super.onLoadFinished(loader, wrapper);
            getPresenter().onOpenFinished(loader, wrapper);
        }
    }

    @Override
    public void openCredit() {
        // Started from the positive button of the open-plan dialog; the result is handled in
        // onOpenFinished.
        restartLoader(R.id.id_open_credit, null, new OpenCreditLoader(getContext(), this));
    }

    private void onOpenFinished(Loader<EntityWrapper<SunFlower>> loader, EntityWrapper<SunFlower> wrapper) {
        destroyLoader(loader.getId());
        if (wrapper != null) {
            if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
                //获取成功
                getView().showDialog(REQUEST_CODE_OPEN_PLAN_SUCCESS, null, getContext().getString(R.string.str_open_success_title), null, 6000);
                SunFlower data = wrapper.getEntity();
                if (data != null) {
                    this.mLink = data.link;
                    // The intro dialog is closed, if it is open, before the UI is refreshed with
                    // the new credit data.
                    getView().closeDialog(REQUEST_CODE_WATER_INTRO);
                    getView().refreshUI(data);
                }
            } else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(BUSINESS_OPEN_NOT_SCHOOL_USER))) {
                getView().showDialog(REQUEST_CODE_OPEN_PLAN_FAILURE, getContext().getString(R.string.str_open_failure_title), getContext().getString(R.string.str_open_failure), null);
            } else if (TextUtils.equals(wrapper.getStatusCode(), String.valueOf(BUSINESS_OPEN_NOT_JIANGSU_DIANXIN_USER))) {
                getView().showDialog(REQUEST_CODE_OPEN_PLAN_FAILURE, getContext().getString(R.string.str_open_failure_title), getContext().getString(R.string.str_not_jiangsu_dianxin_user), null);
            } else {
                getView().showDialog(REQUEST_CODE_OPEN_PLAN_FAILURE, getContext().getString(R.string.str_open_failure_title), getContext().getString(R.string.str_open_failure_server_wrong), null);
            }
        }
    }

    @Override
    public void onSunflowerPlanDialogClosed(int requestCode, int responseCode, int which) {
        // Routes by request code first, then by responseCode and which button; codes not matched
        // here are ignored.
        if (requestCode == REQUEST_CODE_WATER_HISTORY) {
            if (RESPONSE_CODE_WATER_DETAIL == responseCode) {
                switch (which) {
                    case Dialog.BUTTON_POSITIVE:
                        jumpToFreePrize();
                        break;
                }
            } else {
                // Without the detail response code, only which == 1 opens the watering detail
                // dialog.
                switch (which) {
                    case 1:
                        showWaterFlowerDetail();
                        break;
                }
            }
        } else if (REQUEST_CODE_OPEN_PLAN == requestCode) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // The open request starts and a progress dialog is shown at once; any other
                    // button finishes the activity.
                    openCredit();
                    getView().showDialog(REQUEST_CODE_IS_OPENING_PLAN, getContext().getString(R.string.str_sun_flower_plan_is_opening));
                    break;
                default:
                    getContext().finish();
                    break;
            }
        } else if (REQUEST_CODE_WATER_INTRO == requestCode) {
            // Any button on the intro dialog starts the watering post, which completes the
            // first-tap flow from watering().
            restartLoader(R.id.id_watering, null, new WateringLoader(getContext(), this));
        } else if (REQUEST_CODE_OPEN_PLAN_FAILURE == requestCode) {
            getContext().finish();
        } else if (REQUEST_CODE_OPEN_PLAN_SUCCESS == requestCode || REQUEST_CODE_WATER_DETAIL == requestCode) {
            // nothing to do for these dialogs
        } else if (REQUEST_CODE_IS_OPENING_PLAN == requestCode) {
            switch (which) {
                // Only which == 0 on the opening-in-progress dialog finishes the activity.
                case 0:
                    getContext().finish();
                    break;
            }
        } else if (REQUEST_CODE_ACTIVITY == requestCode) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    //领取奖品
                    DLIntent intent = new DLIntent(getContext().getPackageName(), ActSunflowerPlanGifts.class);
                    // Here responseCode carries the activity id rather than a response, passed as
                    // a string extra; a responseCode of 15 becomes "15".
                    intent.putExtra("activity_id", String.valueOf(responseCode));
                    getContext().startPluginActivity(intent);
                    break;
            }
        } else if (REQUEST_CODE_PLEASE_LOGIN == requestCode) {
            getContext().finish();
        }
    }

    public void showWaterFlowerDetail() {
        // Reuses the intro texts under REQUEST_CODE_WATER_DETAIL, whose close is ignored, so no
        // watering request follows.
        getView().showDialog(REQUEST_CODE_WATER_DETAIL, getContext().getString(R.string.sun_flower_plan_water_flower_misson_2), getContext().getString(R.string.sun_flower_plan_water_flower_misson_3), null);
    }

}
