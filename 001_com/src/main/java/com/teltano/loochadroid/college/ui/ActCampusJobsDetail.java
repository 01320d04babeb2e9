/*
 * Shows the detail page of one job news entry. onCreate reads the "infoId" and "title" extras and
 * starts DetailLoadTask, which fetches the content off the UI thread. The result is then bound
 * into the JobsDetailControl built by initContentView, or a network error toast is shown when
 * nothing came back. The head shows only a back icon; its title and extra icon are hidden.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.JobNewsContent;
import com.teltano.loochadroid.provider.processor.JobNewsProcessor;
import com.teltano.loochadroid.ui.controls.JobsDetailControl;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusJobsDetail extends BaseCampusActivity {

    private View headView;
    private ImageView homeIcon;
    private TextView titleView;
    private ImageView otherIcon;
    private String title;
    private JobsDetailControl detailControl;

    /**
     * Besides returning the id, this stores the "title" extra in title; a null or empty id becomes
     * an empty string.
     */
    private String getInfoId(){
        String strTag = "";
        Intent intent = getIntent();
        if (intent != null) {
            strTag = intent.getStringExtra("infoId");
            title = intent.getStringExtra("title");
        }
        if (StringUtils.isEmpty(strTag)) {
            strTag = "";
        }
        return strTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInfoId runs before the task starts, so title is already set when showContent passes
        // it to the control.
        String infoId=getInfoId();
        // The task is started after super.onCreate, with the id as its single argument.
        new DetailLoadTask().execute(infoId);
    }

    @Override
    protected void onDestroy() {
        if(detailControl!=null){

        }
        super.onDestroy();
    }

    @Override
    protected View createHeadView() {
        if(headView==null){
            headView=LayoutInflater.from(this).inflate(R.layout.layout_campus_head_group_label, null);
            homeIcon = (ImageView)headView.findViewById(R.id.id_campus_head_home);
            // Only the back icon is shown; it is bound to back navigation.
            homeIcon.setImageResource(R.drawable.ic_page_head_icon_back);
            titleView = (TextView)headView.findViewById(R.id.id_campus_head_title);
            otherIcon = (ImageView)headView.findViewById(R.id.id_campus_head_other);
            titleView.setVisibility(View.INVISIBLE);
            otherIcon.setVisibility(View.INVISIBLE);
            bindBackView(homeIcon);
        }
        return headView;
    }

    @Override
    protected void initContentView() {
        if(detailControl==null){
            detailControl=new JobsDetailControl(this);
            detailControl.init();
            setBodyView(detailControl);
        }
    }

    /**
     * Loads job news in the background and shows it on the UI thread. A null result means the
     * fetch failed.
     */
    class DetailLoadTask extends AsyncTask<String, Void, JobNewsContent> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JobNewsContent doInBackground(String... infoIds) {
            return loadContent(infoIds);
        }

        @Override
        protected void onPostExecute(JobNewsContent jobNewsContent) {
            showContent(jobNewsContent);
        }

        protected JobNewsContent loadContent(String ...infoIds){
            JobNewsContent ret=null;
            try {
                // Only the first argument is used as the id.
                ret= JobNewsProcessor.getInstance().getJobNews(ActCampusJobsDetail.this,infoIds[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret;
        }

        protected void showContent(JobNewsContent jobNewsContent){
            // Nothing is shown once the activity is finishing, whether or not content arrived.
            if(jobNewsContent!=null&&!ActCampusJobsDetail.this.isFinishing()){
                detailControl.bindContent(jobNewsContent,title);
            }else if(jobNewsContent==null&&!ActCampusJobsDetail.this.isFinishing()){
                // The toast uses the application context rather than the activity.
                Toast.makeText(getApplicationContext(), getString(R.string.network_error_try_later), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
