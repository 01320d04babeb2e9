/*
 * Shows a dialog offering free telecom bandwidth, driven by a TelecomInfo passed in the launching
 * intent under "telecom", and records whether the apply request went through. onCreate reads that
 * extra and builds a BandwidthDialog, and showIfValid decides whether the dialog appears at all;
 * when it does not, the activity finishes. The dialog's header doubles as the activity's title
 * view through the shared headView field. Pressing the get button starts ApplyBandwidthTask, which
 * posts the current user id to the server off the main thread and then stores the outcome as a
 * boolean preference.
 */
package com.teltano.loochadroid.college.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.http.ServerUrls;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.TelecomInfo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.ui.dialog.AbstractDialog;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class ActFreeBandWidth extends ActLoochaBase {

    private BandwidthDialog bandwidthDialog;
    private TelecomInfo telecomInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero animation resources suppress the enter transition, so the translucent activity and
        // its dialog appear without a slide.
        overridePendingTransition(0, 0);

        //接收电信信息
        if (getIntent() != null && getIntent().hasExtra("telecom")) {
            telecomInfo = (TelecomInfo) getIntent().getSerializableExtra("telecom");
        } else {
            // finish() does not return from onCreate; execution continues with telecomInfo still
            // null, so the dialog block is skipped but initContentView still runs.
            this.finish();
        }
        //展示dialog
        if (null != telecomInfo) {
            bandwidthDialog = new BandwidthDialog(this);
            // showIfValid returns false when mobile or random_code is empty, and the activity is
            // closed rather than left blank behind no dialog.
            if (!bandwidthDialog.showIfValid(telecomInfo)) {
                this.finish();
            }
        }
        initContentView();
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.trans_gray;
    }

    @Override
    protected View getTitleView() {
        return bandwidthDialog.headView;
    }

    /**
     * Static, so a running request holds no reference to the activity or dialog; it is started
     * with no arguments and ignores params.
     */
    public static class ApplyBandwidthTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            return applyForBandwidth(params);
        }

        @Override
        protected void onPostExecute(Boolean applyState) {
            saveAppliedState(applyState);
        }

        /**
         * Success means only that postToCloud threw nothing; the parsed BaseServerResponse is not
         * inspected, and any exception maps to false.
         */
        protected Boolean applyForBandwidth(String... params) {
            boolean result;
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("user_id", AccountManager.getUserId());
            try {
                NewBaseProcessor.postToCloud(paramMap, ServerUrls.APPLY_FREE_BANDWIDTH, (Object) null, (List) null, BaseServerResponse.class);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        /**
         * Runs on the main thread after the request. A failed request writes false, overwriting
         * any earlier true under the same key.
         */
        protected void saveAppliedState(Boolean applyState) {
            ApplicationUtil.setLoochaBoolean(AppContext.getInstance(), "key_freeband_already_applied", applyState);
        }

    }

    private static class BandwidthDialog<T> extends AbstractDialog {

        private TextView endTimeView;
        private TelecomInfo telecomInfo;
        private View getButton;
        public CampusTitledHead headView;

        public BandwidthDialog(ActFreeBandWidth owner) {
            super(owner);
        }

        @Override
        protected View createHeaderView() {
            headView = new CampusTitledHead(getContext());
            headView.initView();
            headView.setTitle(R.string.bandwidth_title);
            headView.getHeadHomeView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            return headView;
        }

        @Override
        protected View createContentView() {
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_campus_free_bandwidth, null);
            getButton = contentView.findViewById(R.id.id_campus_get);
            getButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is launched before the dialog closes; the task does not depend
                    // on the dialog, so closing it does not cancel the request.
                    requestBandwidth();
                    dismiss();
                }
            });
            endTimeView = (TextView) contentView.findViewById(R.id.id_campus_free_band_end_time);
            return contentView;
        }

        /**
         * If telecomInfo.time is null or not a number, Long.valueOf throws NumberFormatException
         * and endTime stays at the current time, so the tip shows today's date instead of failing.
         */
        public boolean showIfValid(TelecomInfo telecomInfo) {
            this.telecomInfo = telecomInfo;
            boolean shown = false;
            String endTimeStr = null;
            long endTime = System.currentTimeMillis();
            try {
                endTime = Long.valueOf(telecomInfo.time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            endTimeStr = DateUtil.formatWithPattern(endTime, getContext().getString(R.string.year_month_day_formate));
            // endTimeView is assigned only in createContentView, so the end-time text is set only
            // once the content view has been built.
            if (endTimeView != null) {
                if (endTimeStr == null) {
                    endTimeStr = "--";
                }
                endTimeView.setText(getContext().getString(R.string.free_bandwidth_tips_3, endTimeStr));
            }
            if (this.telecomInfo != null && !StringUtils.isEmpty(this.telecomInfo.mobile) && !StringUtils.isEmpty(this.telecomInfo.random_code)) {
                super.show();
                shown = true;
            }
            return shown;
        }

        void requestBandwidth() {
            new ApplyBandwidthTask().execute();
        }

        /**
         * Both the header's home button and the get button end up here, so every close goes
         * through closeDialog.
         */
        @Override
        public void dismiss() {
            closeDialog();
        }
    }
}
