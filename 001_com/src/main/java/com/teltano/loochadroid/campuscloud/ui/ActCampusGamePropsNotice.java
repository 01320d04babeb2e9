package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltano.loochadroid.ActLoochaBase;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;

/**
 * Shows a game props notice: its background image and message. Opened from the notification,
 * it clears the count of unread props notices. Any tap closes it.
 */
public class ActCampusGamePropsNotice extends ActLoochaBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_game_props_notice);
        String background = getIntent().getStringExtra("notice_background");
        String message = getIntent().getStringExtra("notice_message");
        ((TextView) findViewById(R.id.id_notice_message)).setText(message);
        if (!TextUtils.isEmpty(background)) {
            Glide.with(this).load(FileUtils.getDownloadUrl(background)).into((ImageView) findViewById(R.id.id_notice_background));
        }
        if (getIntent().getBooleanExtra("is_from_notice", false)) {
            ApplicationUtil.setLoochaInt(LoochaApplication.getInstance(), "cookie_game_props_notice_count", 0);
        }
        findViewById(R.id.id_notice_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
