/*
 * Opens the campus edit screen for the Friend in the intent's "friend" extra, forwarding that same
 * object and waiting for a result under request code 50.
 */
package com.teltano.loochadroid.ui.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.ui.ActCampusEdit;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.CampusActivityManager;

public class CampusEditCommand implements Command {
    @Override
    public void execute(Intent intent, Context context, Object extras) {
        if(intent.hasExtra("friend")){
            Friend friend = (Friend) intent.getSerializableExtra("friend");
            Intent intentEdit = new Intent(context,ActCampusEdit.class);
            intentEdit.putExtra("friend",friend);
            // The context is cast to Activity, so calling this with any other kind of Context
            // throws ClassCastException.
            CampusActivityManager.launchIntentForResult((Activity)context,intentEdit,50);
        }
    }
}
