/*
 * Turns a share broadcast into a launch of ActShareDialog. It copies the incoming extras onto a
 * new intent and skips empty ones. The flag shouldShow starts true and is cleared by a title,
 * message text, image url, http url, community id, share content or message id. The dialog starts
 * only once shouldShow is false, so a broadcast carrying only input text, an added url, a user
 * entity or the type and mode settings opens nothing.
 */
package com.teltano.loochadroid.campuscloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.appui.ActShareDialog;

import java.io.Serializable;

public class ShareDialogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if(action != null && BroadcastActions.shareDialogAction.equals(action)){
            String title = intent.getStringExtra("title");
            String message_text = intent.getStringExtra("message_text");
            String image_url = intent.getStringExtra("image_url");
            String http_url = intent.getStringExtra("http_url");
            // Defaults apply when the extras are absent: from_web is true, share_type is 2012, and
            // share_mode_type is -1, which marks no mode.
            boolean from_web = intent.getBooleanExtra("from_web", true);
            String community_id = intent.getStringExtra("community_id");
            String code = intent.getStringExtra("code");
            Serializable share_entity = intent.getSerializableExtra("share_content");
            int type = intent.getIntExtra("share_type", 2012);
            int messageType = intent.getIntExtra("share_mode_type", -1);
            String message_id = intent.getStringExtra("message_id");
            String input_text = intent.getStringExtra("input_text");
            String add_url = intent.getStringExtra("add_url");
            Serializable share_user_entity = intent.getSerializableExtra("share_user_entity");

            boolean shouldCopy = intent.getBooleanExtra("share_need_copy", false);

            boolean shouldShow = true;
            Intent intentShareDialog = new Intent(LoochaApplication.getInstance(), ActShareDialog.class);
            if (!TextUtils.isEmpty(title)){
                intentShareDialog.putExtra("title", title);
                shouldShow = false;
            }
            if (!TextUtils.isEmpty(message_text)){
                intentShareDialog.putExtra("message_text", message_text);
                shouldShow = false;
            }
            if (!TextUtils.isEmpty(image_url)){
                intentShareDialog.putExtra("image_url", image_url);
                shouldShow = false;
            }
            if (!TextUtils.isEmpty(http_url)){
                intentShareDialog.putExtra("http_url", http_url);
                shouldShow = false;
            }

            // These two are always forwarded, using the defaults when needed, but never clear
            // shouldShow on their own.
            intentShareDialog.putExtra("share_type", type);
            intentShareDialog.putExtra("from_web", from_web);
            if(!TextUtils.isEmpty(community_id)){
                intentShareDialog.putExtra("community_id", community_id);
                // code is forwarded only together with a non-empty community id, even if code
                // itself is null.
                intentShareDialog.putExtra("code", code);
                shouldShow = false;
            }
            if (share_entity != null){
                intentShareDialog.putExtra("share_content", share_entity);
                shouldShow = false;
            }
            // Only the -1 default is dropped; any mode from 0 upward is forwarded.
            if(messageType > -1){
                intentShareDialog.putExtra("share_mode_type", messageType);
            }
            // Checked against null rather than emptiness, so an empty message id is still
            // forwarded and still triggers the launch.
            if (message_id != null){
                intentShareDialog.putExtra("message_id", message_id);
                shouldShow = false;
            }
            if (input_text != null) {
                intentShareDialog.putExtra("input_text", input_text);
            }
            if(!TextUtils.isEmpty(add_url)){
                intentShareDialog.putExtra("add_url", add_url);
            }
            if (share_user_entity != null){
                intentShareDialog.putExtra("share_user_entity", share_user_entity);
            }
            intentShareDialog.putExtra("share_need_copy", shouldCopy);
            if(!shouldShow) {
                // The activity is started from the application context, which is not an Activity,
                // so Android requires FLAG_ACTIVITY_NEW_TASK here.
                intentShareDialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                LoochaApplication.getInstance().startActivity(intentShareDialog);
            }

        }
    }
}
