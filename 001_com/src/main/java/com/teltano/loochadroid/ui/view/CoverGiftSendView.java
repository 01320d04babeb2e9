/*
 * A gift panel shown inside a dialog. bindData fills two quick-send options, flower and kiss, with
 * each commodity's name and credit and stores the recipient. Tapping either option starts a
 * background SendGiftTask, unless one is still running, and then closes the dialog. The third
 * option opens the full gift page for the same user. The task calls the commodity processor off
 * the main thread and reduces the outcome to a string code, which showResult turns into a toast.
 * bindData must run before any tap, because the send paths read its fields.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheCommodity;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.mvp.service.CommodityProcessor;
import com.teltano.loochadroid.campuscloud.ui.ActCampusCommdityGift;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.lang.ref.WeakReference;
import java.net.ConnectException;

/**
 * Description:  封面礼物的View
 */
public class CoverGiftSendView extends LinearLayout implements View.OnClickListener {

    private TextView flowerDescView;
    private TextView kissDescView;
    private CacheCommodity flowerCommodity;
    private CacheCommodity kissCommodity;
    private CacheUser user;

    /**
     * Allows at most one send at a time: a tap is ignored until the previous task's status is
     * FINISHED.
     */
    private SendGiftTask sendTask;
    /**
     * A weak reference, so this view does not keep the dialog alive; setCustomDialogRef sets it.
     */
    private WeakReference<CustomDialog> dialogRef;

    public CoverGiftSendView(Context context) {
        super(context);
        initView(context, null);
    }

    public CoverGiftSendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_cover_gift_send, this, true);
        flowerDescView = (TextView) findViewById(R.id.id_cover_gift_flower_desc);
        kissDescView = (TextView) findViewById(R.id.id_cover_gift_kiss_desc);
        findViewById(R.id.id_cover_gift_flower).setOnClickListener(this);
        findViewById(R.id.id_cover_gift_kiss).setOnClickListener(this);
        findViewById(R.id.id_cover_gift_other).setOnClickListener(this);
    }

    public void bindData(CacheCommodity flowerCommodity, CacheCommodity kissCommodity, CacheUser user) {
        this.flowerCommodity = flowerCommodity;
        this.kissCommodity = kissCommodity;
        this.user = user;
        // Both commodities must be non-null here, since their name and credit are read straight
        // away.
        flowerDescView.setText(getContext().getString(R.string.send_gifts_str, flowerCommodity.name,
                String.valueOf(flowerCommodity.getCredit())));
        kissDescView.setText(getContext().getString(R.string.send_gifts_str, kissCommodity.name,
                String.valueOf(kissCommodity.getCredit())));
    }

    public void setCustomDialogRef(CustomDialog customDialog) {
        dialogRef = new WeakReference<>(customDialog);
    }

    @Override
    public void onClick(View v) {
        // Both quick gifts log the same event name; the other option logs a different one.
        if (v.getId() == R.id.id_cover_gift_flower) {
            //赠送鲜花
            StatisticsAgentUtil.onEvent(getContext(), "E_19_4_1");
            sendFlower();
        } else if (v.getId() == R.id.id_cover_gift_kiss) {
            //赠送亲吻
            StatisticsAgentUtil.onEvent(getContext(), "E_19_4_1");
            sendKiss();
        }else if (v.getId() == R.id.id_cover_gift_other) {
            //赠送其他
            StatisticsAgentUtil.onEvent(getContext(), "E_19_4_2");
            openGiftPage();
        }
    }


    private void openGiftPage() {
        Intent intent = new Intent(getContext(), ActCampusCommdityGift.class);
        // The recipient is passed under the "cache_user" key.
        intent.putExtra("cache_user", user);
        CampusActivityManager.launchIntent(getContext(),intent);
        dismissDialog();
    }

    private void sendFlower() {
        // The flower option sends flag "0" and kind "1", with the commodity's own id, name and
        // credit.
        if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
            sendTask = new SendGiftTask(user.getUserId(), "0",
                    flowerCommodity.id, flowerCommodity.name, flowerCommodity.getCredit(), "1");
            // The single argument "" becomes params[0] in sendRequest, the third argument to
            // publishCommodity.
            sendTask.execute("");
            // The dialog closes before the request finishes; the outcome is shown only as a toast.
            dismissDialog();
        }
    }

    private void sendKiss() {
        // Same as the flower path, but with the kiss commodity and kind "2".
        if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
            sendTask = new SendGiftTask(user.getUserId(), "0",
                    kissCommodity.id, kissCommodity.name, kissCommodity.getCredit(), "2");
            sendTask.execute("");
            dismissDialog();
        }
    }

    private void dismissDialog() {
        // Any exception from dismiss is printed and otherwise ignored.
        try {
            if (dialogRef != null && dialogRef.get() != null) {
                dialogRef.get().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so the task keeps no reference to the view; it holds only the request values.
     */
    static class SendGiftTask extends AsyncTask<String, Object, String> {

        private String userId;
        private String flag;
        private String commodityId;
        private String commodityName;
        private String credit;
        private String kind;

        @Override
        protected String doInBackground(String... params) {
            return this.sendRequest(params);
        }

        @Override
        protected void onPostExecute(String result) {
            this.showResult(result);
        }

        private SendGiftTask(String userId, String flag, String commodityId, String commodityName, String credit, String kind) {
            this.userId = userId;
            this.flag = flag;
            this.commodityId = commodityId;
            this.commodityName = commodityName;
            this.credit = credit;
            this.kind = kind;
        }

        protected String sendRequest(String... params) {

            // "0" means publishCommodity returned without an exception; a connection or HTTP
            // exception becomes "-1", and a status exception becomes its status code.
            String result = "0";
            try {
                ProcessorFactory.getProcessor(CommodityProcessor.class)
                        .publishCommodity(commodityId, userId, params[0], credit, flag, kind);
            } catch (ConnectException e) {
                result = "-1";
                e.printStackTrace();
            } catch (HttpException e) {
                result = "-1";
                e.printStackTrace();
            } catch (HttpRequestStatusException e) {
                result = e.getStatusCode();
                e.printStackTrace();
            }


            return result;
        }

        protected void showResult(String result) {
            // The application context is used because the task may finish after the view and
            // dialog are gone.
            Context context = LoochaApplication.getInstance();
            // "-1" shows the network error message; each known status code below has its own
            // message, and "0" shows success.
            if (String.valueOf("-1").equals(result)) { //网络连接错误
                ToastHelper.showTextToast(
                        context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later),
                        Toast.LENGTH_SHORT);
            } else if (String.valueOf(96).equals(result)) {
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.credit_not_enough),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else if (String.valueOf(254).equals(result)) {
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.buy_gift_not_exsit),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else if (String.valueOf(259).equals(result)) {
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.buy_gift_exceed_limit),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else if (String.valueOf(68).equals(result)) {
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.top_ten_vote_gift_finish),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else if (String.valueOf(666).equals(result)) {
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.top_ten_vote_gift_limit),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else if ("0".equals(result)) {
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.send_gifts_success),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else if (String.valueOf(74).equals(result)) {
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.send_gift_up_to_limit),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else if (String.valueOf(75).equals(result)) {
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.send_vote_up_to_limit_today),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            } else if (String.valueOf(994).equals(result)) {
                // no toast
            } else if (String.valueOf(993).equals(result)) {
                // no toast
            } else if (String.valueOf(992).equals(result)) {
                // no toast
            } else {
                // Codes 994, 993 and 992 show nothing; any other code falls through to the generic
                // failure toast.
                ToastHelper.showTextToastWithDuration(
                        context, context.getString(R.string.send_gift_fail_toast),
                        Toast.LENGTH_SHORT, Toast.LENGTH_LONG);
            }
        }

    }
}
