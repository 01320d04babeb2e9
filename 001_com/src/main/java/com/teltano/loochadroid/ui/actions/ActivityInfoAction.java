/*
 * Forwards an activity-user record carried in the intent to the upload queue. When the
 * "_activities_info" extra is present, it is read back as an ActivityUserEntity and passed on.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.model.server.campus.ActivityUserEntity;
import com.teltano.loochadroid.sync.UploadManager;

import java.util.ArrayList;
import java.util.List;

public class ActivityInfoAction implements IntentHandler {

    @Override
    public void handle(Intent intent, Context context, Object data) {

        if (intent != null && intent.hasExtra("_activities_info")) {
            ActivityUserEntity activityUserEntityInfo = (ActivityUserEntity) intent.getSerializableExtra("_activities_info");
            // sendContents takes a list, so the single record goes into a one-element list. A null
            // intent or a missing extra sends nothing.
            List<Object> entities = new ArrayList<Object>();
            entities.add(activityUserEntityInfo);
            UploadManager.getInstance().sendContents(entities);
        }

    }
}
