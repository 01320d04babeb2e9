package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.video.Channel;

/**
 * A video channel's page: the channel that the movie alert's notification hands in, with its
 * name, description and the member count that the channel's control reports.
 */
public class ActCampusVideoChannel extends BaseActivity {
    private TextView memberView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.campus_video_channel);
        memberView = (TextView) findViewById(R.id.id_campus_video_channel_member);
        findViewById(R.id.id_campus_video_player_overlay_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        Channel channel = (Channel) getIntent().getSerializableExtra("com.teltano.loochadroid.campuscloud.IntentChannel");
        if (channel != null) {
            ((TextView) findViewById(R.id.id_campus_video_name)).setText(channel.getChannel_name());
            ((TextView) findViewById(R.id.id_campus_video_desc)).setText(channel.getDescription());
        }
    }

    public void setMemberCount(String count) {
        memberView.setText(count);
    }
}
