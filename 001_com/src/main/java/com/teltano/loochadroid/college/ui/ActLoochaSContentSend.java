package com.teltano.loochadroid.college.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaves a message in another user's space: the write page (ActCampusNewsSend) takes the text, and
 * it goes up as a space message of "space_message_type" owned by "space_owner_id", in the activity
 * "_activities_info".
 */
public class ActLoochaSContentSend extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent write = new Intent(getIntent());
            write.setClass(this, ActCampusNewsSend.class);
            startActivityForResult(write, 34);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 34 && resultCode == RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("content"))) {
            CacheSpaceMessage message = new CacheSpaceMessage(true);
            message.setSpace_type(Integer.parseInt(getIntent().getStringExtra("space_type")));
            message.setMessage_type(Integer.parseInt(getIntent().getStringExtra("space_message_type")));
            message.setOwner_id(getIntent().getStringExtra("space_owner_id"));
            message.uploadInfo.activityId = getIntent().getStringExtra("_activities_info");
            List<Object> contents = new ArrayList<Object>();
            contents.add(data.getStringExtra("content"));
            UploadManager.getInstance().sendMessage(message, contents);
        }
        finish();
    }
}
