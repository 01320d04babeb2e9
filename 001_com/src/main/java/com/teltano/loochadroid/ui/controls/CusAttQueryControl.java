package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.model.AttendQueryRecord;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseAttendQuery;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;
import com.teltano.loochadroid.ui.adapter.AttendQueryAdapter;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The records of the student card whose code the user entered (the main page asks for it): the
 * attendance sign-ins (state 38) or the spending (state 39), each with its time and kind.
 */
public class CusAttQueryControl extends BaseLayout {

    private final ListView listView;
    private final List<AttendQueryRecord> records = new ArrayList<AttendQueryRecord>();
    private int state;

    private static class Requests extends ServerRequestProcessor<ServerEntity<String>> {
    }

    public CusAttQueryControl(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setAdapter(new AttendQueryAdapter(context, records));
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setState(int state) {
        this.state = state;
    }

    public ListView getListView() {
        return listView;
    }

    public void init(Activity activity) {
        showDataLoading(null);
        new TaskUtils.AsyncTaskBase<Void, Void, List<AttendQueryRecord>>() {
            private boolean failed;

            @Override
            protected List<AttendQueryRecord> doInBackground(Void... params) {
                HashMap<String, String> tokens = new HashMap<String, String>();
                tokens.put("user_id", LoochaCookie.getLoochaUserId());
                tokens.put("type", String.valueOf(state));
                List<ParamEntity> query = new ArrayList<ParamEntity>();
                ParamSendEntity code = new ParamSendEntity();
                code.setParaName("student_code");
                code.setContenBody(AppSession.getStudentCode());
                query.add(code);
                try {
                    ServerResponseAttendQuery response = new Requests().requestWithParamsAs(tokens, UrlConstant.studentCardRecords,
                            query, ServerResponseAttendQuery.class);
                    return response == null ? null : response.records;
                } catch (Exception e) {
                    e.printStackTrace();
                    failed = true;
                    return null;
                }
            }

            @Override
            protected void onPostExecute(List<AttendQueryRecord> result) {
                if (failed) {
                    // A failed request shows the network error rather than the empty page.
                    showNoData(getContext().getString(com.teltano.loochadroid.R.string.network_error_try_later));
                    return;
                }
                records.clear();
                if (result != null) {
                    records.addAll(result);
                }
                ((AttendQueryAdapter) listView.getAdapter()).notifyDataSetChanged();
                if (records.isEmpty()) {
                    showNoData(null);
                } else {
                    dismissDataLoadingView();
                }
            }
        }.execute(1);
    }
}
