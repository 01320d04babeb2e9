package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.mvp.presenter.content.BasePresenter;

/**
 * The page of a zone whose activity has not started: its name ("title", "sub_title") and, from
 * "telecom_zone_info", when it runs.
 */
public class ActCampusTemplateZoneEmpty extends ActSlidingBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_campus_template_zone_empty);
        setPresenter(new BasePresenter());
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitleText(title);
        }
        ((TextView) findViewById(R.id.id_title)).setText(getIntent().getStringExtra("sub_title"));
        TelecomZone zone = (TelecomZone) getIntent().getSerializableExtra("telecom_zone_info");
        if (zone != null && !TextUtils.isEmpty(zone.start_time)) {
            ((TextView) findViewById(R.id.id_time)).setText(TextUtils.isEmpty(zone.end_time) ? zone.start_time : zone.start_time + " - " + zone.end_time);
        }
    }
}
