/*
 * Specialises the zone list for one activity's zone: a header with the zone logo, a ranking link
 * and two sign-up views, and a list queried by activity id instead of province and city.
 * setTelecomZone must be called before initViews and before updates, since both read zone. After
 * each list result an ActivityJudgeTask checks the user's state for the activity, and onJudged
 * picks which sign-up view to show. A sign-up tap runs EnrollTask, which opens the sign-up screen
 * on success or shows the server's message or a code-based toast.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplateActivitySignUp;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePopList;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeState;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.a.ActivityJudgeTask;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class CampusTemplateZonesTran extends CampusTemplateZones implements View.OnClickListener, ActivityJudgeTask.JudgeCallback{

    private LoadableImageView logoView;
    private TextView popListView;
    private TextView signupView;
    private TextView noActivityText;
    /**
     * Required: its picture, level, activity id and attribute feed the header, the query and the
     * launched screens.
     */
    private TelecomZone zone;
    /**
     * A separate dialog, used by the overridden showProgress and hideProgress in place of the base
     * dialog.
     */
    private CustomProgressDialog progressDialog2;
    private EnrollTask enrollTask;
    private View emptyView;
    private TextView toSignupView;
    /**
     * Kept so onJudged can read the judge state and so no second check starts while one runs.
     */
    private ActivityJudgeTask enrollChecker;

    public CampusTemplateZonesTran(Context context) {
        super(context);
    }

    public CampusTemplateZonesTran(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTelecomZone(TelecomZone zone) {
        this.zone = zone;
    }

    /**
     * Inflates the header and caches its views; initViews and onJudged use these fields, and both
     * sign-up views start the same enrollment.
     */
    @Override
    public View getHeadView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View headView = inflater.inflate(R.layout.layout_campus_top_ten_zones_header, null);
        logoView = (LoadableImageView) headView.findViewById(R.id.id_campus_activity_logo);
        popListView = (TextView) headView.findViewById(R.id.id_campus_activity_pop_list);
        signupView = (TextView) headView.findViewById(R.id.id_campus_activity_signup);
        emptyView = headView.findViewById(R.id.id_campus_activity_empty);
        toSignupView = (TextView) headView.findViewById(R.id.id_campus_activity_to_signup);
        noActivityText = (TextView) headView.findViewById(R.id.no_activity_text);
        popListView.setOnClickListener(this);
        signupView.setOnClickListener(this);
        toSignupView.setOnClickListener(this);
        return headView;
    }

    @Override
    public int getInflateLayout() {
        return R.layout.layout_top_ten_zones;
    }

    /**
     * The ranking label gets a scope prefix from zone.level: "2" city, "3" province, "4" country,
     * any other number none. A non-numeric level throws NumberFormatException, which is caught,
     * leaving the prefix empty. Example: level "3" gives the all_province string followed by
     * str_pair_rank.
     */
    @Override
    public void initViews(Context context) {
        super.initViews(context);
        logoView.load(zone.ad_pic);
        String type = "";
        Resources resources = getResources();
        try {
            switch (Integer.parseInt(zone.level)) {
                case 2:
                    type = resources.getString(R.string.all_city);
                    break;
                case 3:
                    type = resources.getString(R.string.all_province);
                    break;
                case 4:
                    type = resources.getString(R.string.all_country);
                    break;
                default:
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String format = resources.getString(R.string.str_pair_rank);
        popListView.setText(type + format);
    }

    /**
     * Zone rows in this list show no extra info.
     */
    @Override
    protected void bindAdapter() {
        super.bindAdapter();
        adapter.setShowExtraInfo(false);
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 1344;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.toptenZoneAreaUpdateUri;
    }

    /**
     * Four args: start index, limit, activity id, type. Unlike the base version, forceReload is
     * not checked; only refresh flag "0", no earlier result or a blank index restarts from the
     * first page.
     */
    @Override
    public void resetSelectionArgs() {
        selectionArgs.clear();
        if (zones == null || "0".equals(refreshFlag) || CommonTextUtils.isBlank(zones.getIndex())) {
            selectionArgs.add("0");
            selectionArgs.add(String.valueOf(500));
            clearOnLoad = true;
        }else{
            selectionArgs.add(zones.getIndex());
            selectionArgs.add(zones.getLimit());
            clearOnLoad = false;
        }
        selectionArgs.add(zone.activity_id);
        selectionArgs.add(type);
    }

    @Override
    protected void onUpdateResult(Object data) {
        // The base call merges the data into zones and fills the adapter first, so the checks
        // below see the merged list.
        super.onUpdateResult(data);
        // An empty list shows the empty view and hides both sign-up views until onJudged decides.
        if (zones == null || zones.getList() == null || zones.getList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            signupView.setVisibility(View.GONE);
            toSignupView.setVisibility(View.GONE);
            String level = zone.level;
            // An unparsable level counts as 2, so the ranking link is hidden; only level 4 or
            // higher keeps it on an empty list.
            int intLevel = ConvertUtil.stringToInt(level, 2);
            if (intLevel < 4) {
                popListView.setVisibility(GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // A judge task starts after a result unless one is still running, and onJudged reads its
        // state through enrollChecker.
        if (enrollChecker == null || enrollChecker.getStatus() == AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
            enrollChecker = new ActivityJudgeTask(this);
            enrollChecker.execute(2, new String[]{zone.activity_id});
        }
    }

    @Override
    public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        if (adapter != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }

    /**
     * Replaces the base handler; only the ranking link and the two sign-up views are handled here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_campus_activity_pop_list) {
            openPopList();
        } else if (v.getId() == R.id.id_campus_activity_signup || v.getId() == R.id.id_campus_activity_to_signup) {
            if (zone != null) {
                startEnroll();
            }
        }
    }

    /**
     * Opens the ranking screen with the activity id, type, template, zone attribute and a title.
     */
    private void openPopList() {
        if (zone != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplatePopList.class);
            intent.putExtra("activity_id", zone.activity_id);
            intent.putExtra("type", type);
            intent.putExtra("_template", template);
            intent.putExtra("attribute", zone.attribute);
            intent.putExtra("title", getContext().getString(R.string.str_mine_plus_ranking));
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    /**
     * The context is cast to Activity, so this control must sit in an Activity for the result to
     * come back.
     */
    void openSignUp() {
        if (zone != null) {
            Intent intent = new Intent(getContext(), ActCampusTemplateActivitySignUp.class);
            intent.putExtra("_activities_info", zone.activity_id);
            intent.putExtra("type", type);
            intent.putExtra("activity_title", activityTitle);
            intent.putExtra("_template", template);
            intent.putExtra("back", true);
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 2000);
        }
    }

    @Override
    void showProgress() {
        if (progressDialog2 == null) {
            progressDialog2 = new CustomProgressDialog(getContext());
            progressDialog2.setMessage(getContext().getString(R.string.loading_more));
        }
        progressDialog2.show();
    }

    @Override
    void hideProgress() {
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
        }
    }

    /**
     * Taps are ignored while an enrollment check is still running.
     */
    private void startEnroll() {
        if (enrollTask == null || enrollTask.getStatus() == AsyncTasks.LoochaAsyncTask.Status.FINISHED) {
            enrollTask = new EnrollTask(this);
            enrollTask.execute(2, new String[]{zone.activity_id});
        }
    }

    /**
     * Result codes: 0 when the server answered, 1 for ConnectException or HttpException, the
     * server's status code when HttpRequestStatusException carries one (its response text kept in
     * activityMessage), -1 otherwise.
     */
    private static class EnrollTask extends AsyncTasks.LoochaAsyncTask {

        private WeakReference<CampusTemplateZonesTran> tranRef;
        private String activityMessage;

        public EnrollTask(CampusTemplateZonesTran tran) {
            tranRef = new WeakReference<>(tran);
        }

        @Override
        protected void onPreExecute() {
            if (tranRef != null && tranRef.get() != null) {
                tranRef.get().showProgress();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return requestEnroll((String[]) params);
        }

        protected Integer requestEnroll(String... params) {
            int resultCode = -1;
            try {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("user_id", LoochaCookie.getLoochaUserId());
                extraHeaders.put("activity_id", params[0]);
                ServerResponse response = TelecomProcessor.getInstance().requestTyped(extraHeaders, ApiUrlConstants.telecomUserEnrollStatus, null, ServerResponse.class);
                if (response != null) {
                    resultCode = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ConnectException || e instanceof HttpException) {
                    resultCode = 1;
                } else if (e instanceof HttpRequestStatusException) {
                    HttpRequestStatusException ex = (HttpRequestStatusException) e;
                    // The message is kept so onEnrollResult can show the server's own text instead
                    // of a generic one.
                    activityMessage = ex.getServerResponse().response;
                    String statusCode = ex.getStatusCode();
                    return Integer.parseInt(statusCode);
                } else {
                    resultCode = -1;
                }
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Object o) {
            onEnrollResult((Integer) o);
        }

        /**
         * Success opens the sign-up screen; otherwise a server message, when present, wins over
         * every code, then codes 665 and 661 get their own toasts, and anything else shows the
         * network error.
         */
        protected void onEnrollResult(Integer resultCode) {
            if (tranRef != null && tranRef.get() != null) {
                tranRef.get().hideProgress();
            }
            Application context = LoochaApplication.getInstance();
            if (resultCode == 0) {
                if (tranRef != null && tranRef.get() != null) {
                    tranRef.get().openSignUp();
                }
            } else if (!CommonTextUtils.isBlank(activityMessage)) {
                ToastHelper.showTextToastWithDuration(context, activityMessage, Toast.LENGTH_SHORT, 1);
            } else if (resultCode == 665) { // un enroll time.
                ToastHelper.showToastWithDuration(context, R.string.un_enroll_time, Toast.LENGTH_SHORT, 1);
            } else if (resultCode == 661) { // play started.
                ToastHelper.showToastWithDuration(context, R.string.play_start, Toast.LENGTH_SHORT, 1);
            } else {
                ToastHelper.showToast(context, R.string.network_error_try_later, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * With items listed, the header sign-up view is shown unless errorCode is 3507 or the user is
     * a judge or player. With the empty view up, the same test hides toSignupView and sets the
     * text to no_activity, or shows toSignupView with activity_no_enroll.
     */
    @Override
    public void onJudged(int errorCode) {
        if (emptyView.getVisibility() != VISIBLE) {
            signupView.setVisibility(VISIBLE);
            if (errorCode == 3507) {
                signupView.setVisibility(GONE);
            } else {
                // The judge state comes from the task kept in enrollChecker, which onUpdateResult
                // set when it started the check.
                ActivityJudgeState judgeState = enrollChecker.getJudgeState();
                // judges and players already taking part cannot sign up again
                if (judgeState != null && ("true".equals(judgeState.isJudgeInfo) || "true".equals(judgeState.isPlayer))) {
                    signupView.setVisibility(GONE);
                }
            }
        } else {
            // With an empty list, judges and players are kept from sign-up, as in the branch
            // above.
            ActivityJudgeState judgeState = enrollChecker.getJudgeState();
            boolean hideSignUp = errorCode == 3507 || (judgeState != null && ("true".equals(judgeState.isJudgeInfo) || "true".equals(judgeState.isPlayer)));
            if (hideSignUp) {
                toSignupView.setVisibility(GONE);
                noActivityText.setText(R.string.no_activity);
            } else {
                toSignupView.setVisibility(VISIBLE);
                noActivityText.setText(R.string.activity_no_enroll);
            }
        }
    }
}
