package com.teltano.loochadroid.campuscloud.ui.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.WaterFallYoung;
import com.teltano.loochadroid.campuscloud.mvp.presenter.YoungPresenter;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.ui.controls.RCRelativeLayout;
import com.teltano.loochadroid.utils.AsyncTasks;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Body of an activity's template home: the activity's panel, or its ranking list for its id,
 * type and template. The host forwards its lifecycle here.
 */
public class CampusTemplateControl extends RCRelativeLayout {
    private String activityId;
    private String title;
    private String type;
    private int template;
    private CampusTemplateNewList rankingList;
    private WaterFallYoung panel;

    public CampusTemplateControl(Context context) {
        super(context);
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    /**
     * Builds the body once, with the values set so far: the activity's panel and posts when the
     * host was handed the activity (templates 0 and 1, ActivityProcessor.openActivity), else the list.
     */
    @Override
    public void initViews(Context context) {
        super.initViews(context);
        ActivityInfo activity = (ActivityInfo) ((Activity) context).getIntent().getSerializableExtra("activity_info");
        if (activity != null) {
            if (panel == null) {
                panel = new WaterFallYoung(context);
                ((YoungPresenter) panel.getPresenter()).setActivity(activity);
                panel.getPresenter().initUIData();
                addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        } else if (rankingList == null) {
            rankingList = new CampusTemplateNewList(context);
            rankingList.setActivityId(activityId);
            rankingList.setType(type);
            rankingList.setTemplate(template);
            rankingList.setContentDescription(title);
            rankingList.initViews(context);
            addView(rankingList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onResume() {
        if (rankingList != null) {
            rankingList.onResume();
        }
    }

    @Override
    public void onPause() {
        if (rankingList != null) {
            rankingList.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (rankingList != null) {
            rankingList.onDestroy();
        }
        if (panel != null) {
            panel.getPresenter().onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (rankingList != null) {
            rankingList.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Enters the user as a judge of the contest whose id is passed, and tells whether the server
     * took it.
     */
    public static class TemplateTask extends AsyncTasks.LoochaAsyncTask<String, Void, Boolean> {
        private final WeakReference<Activity> activityRef;

        public TemplateTask(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected Boolean runInBackground(String... params) {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("user_id", LoochaCookie.getLoochaUserId());
            headers.put("activity_id", params[0]);
            try {
                return TelecomProcessor.getInstance().requestWithBodyAs(headers, ApiUrlConstants.judgeEnroll, null,
                        BaseServerResponse.class) != null;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onResult(Boolean entered) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, Boolean.TRUE.equals(entered) ? R.string.operation_success
                        : R.string.network_error_try_later, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
