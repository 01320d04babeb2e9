/*
 * Shows one job posting's detail: a month, day and time header parsed from its add time, with a
 * list of its content below. Loading is shown until bindContent is called; that call hides it,
 * fills the date views and sets the list adapter. Only the constructor that takes attributes calls
 * init; with the other, the views stay null until init is called.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheJobContent;
import com.teltano.loochadroid.model.server.campus.JobNewsContent;
import com.teltano.loochadroid.ui.adapter.JobDetailAdapter;
import com.teltano.loochadroid.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class JobsDetailControl extends RelativeLayout {

    private TextView timeText,countText,headerView,monthText,dayText;
    private ListView contentList;
    private JobDetailAdapter contentAdapter;
    private View loadingArea;

    public JobsDetailControl(Context context) {
        super(context);
    }

    public JobsDetailControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_jobs_detail_body, this, true);
        monthText = (TextView) findViewById(R.id.id_campus_jobs_detail_month);
        dayText = (TextView) findViewById(R.id.id_campus_jobs_detail_day);
        timeText = (TextView) findViewById(R.id.id_campus_jobs_detail_time);
        countText = (TextView) findViewById(R.id.id_campus_jobs_detail_count);
        // A blank TextView used as the list header; nothing in this class gives it text.
        headerView = new TextView(getContext());
        contentList = (ListView) findViewById(R.id.id_campus_jobs_detail_list);
        loadingArea = findViewById(R.id.id_campus_loading_area);
        contentList.addHeaderView(headerView);
        showLoading();
    }

    public void bindContent(JobNewsContent content,String contentId){
        hideLoading();
        CacheJobContent jobContent = content.getContent();
        try {
            String releaseTimeStr = content.getAddtime();
            if(releaseTimeStr!=null) {
                // Expects text like "yyyy-MM-dd HH:mm:ss"; a parse failure is only logged and
                // leaves the date views as they were, while the list is still bound.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                Date releaseTime = null;
                try {
                    releaseTime = format.parse(releaseTimeStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (releaseTime != null) {
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTime(releaseTime);
                    //发布时间
                    String publishTime = String.format(Locale.CHINA, "%d:%02d", mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
                    String dayOf = String.valueOf(mCalendar.get(Calendar.DATE));
                    // Calendar months count from 0, so adding 1 turns a stored 2 into the label's
                    // 3.
                    String month = getContext().getString(R.string.month_format, String.valueOf((mCalendar.get(Calendar.MONTH) + 1)));
                    monthText.setText(month);
                    dayText.setText(dayOf);
                    timeText.setText(publishTime);
                    // INVISIBLE hides the count but keeps its space in the layout.
                    countText.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (jobContent != null) {
                ToastUtils.show(jobContent.getFbsj() + " " + e.getMessage(), false);
            } else {
                ToastUtils.show(e.getMessage(), false);
            }
        }
        // The adapter is built once, so later calls keep the first call's job content and
        // contentId and only reattach it.
        if (contentAdapter == null) {
            contentAdapter = new JobDetailAdapter(getContext(), jobContent,contentId);
        }
        contentList.setAdapter(contentAdapter);
    }

    private void hideLoading() {
        if (loadingArea != null) {
            loadingArea.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingArea != null) {
            loadingArea.setVisibility(View.VISIBLE);
        }
    }
}
