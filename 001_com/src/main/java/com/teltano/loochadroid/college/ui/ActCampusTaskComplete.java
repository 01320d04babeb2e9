/*
 * Shows a full-screen notice that a task was finished: it reads a CacheNotice from the "notice"
 * extra and shows the user name, a formatted total task count and the notice message, then closes
 * when its button is tapped. With no notice it finishes right after inflating the layout.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusBase;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheNotice;

public class ActCampusTaskComplete extends ActCampusBase implements View.OnClickListener {

    protected boolean isTitleBarShown() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero for both animations turns off the opening transition for this screen.
        overridePendingTransition(0, 0);
        Intent intent = getIntent();
        CacheNotice cacheNotice = null;
        if (intent != null && intent.hasExtra("notice")) {
            cacheNotice = (CacheNotice) intent.getSerializableExtra("notice");
        }
        setContentView(R.layout.layout_task_complete);
        TextView headTv = (TextView) findViewById(R.id.id_task_complete_head_text);
        TextView infoTv = (TextView) findViewById(R.id.id_task_complete_count);
        TextView creditTv = (TextView) findViewById(R.id.id_task_complete_credit_text);
        View button = findViewById(R.id.id_task_complete_btn);
        button.setOnClickListener(this);
        if (cacheNotice != null) {
            headTv.setText(cacheNotice.getUser_name());
            infoTv.setText(getString(R.string.task_complete_count, cacheNotice.getTotalTaskCount()));
            creditTv.setText(cacheNotice.getMessage());
        } else {
            // Without a notice there is nothing to show, so the screen closes; the views are
            // already bound but left empty.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_task_complete_btn:
                finish();
                break;
        }
    }
}
