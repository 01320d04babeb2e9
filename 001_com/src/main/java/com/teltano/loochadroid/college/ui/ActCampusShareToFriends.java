/*
 * Shares a space message with one friend. On creation it reads the space id and type extras,
 * closes itself if either is missing, and opens the friend picker in single-choice mode. When the
 * picker returns, the first chosen friend's id goes to ShareToFriendsTask. That task posts the
 * message id, the sharer's id, the type and the recipient ids to the cloud off the main thread,
 * then shows a success or failure toast. The activity has no content of its own and finishes after
 * any picker result, whether or not a friend was picked.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusBase;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.IdList;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActCampusShareToFriends extends ActCampusBase {

    /**
     * Message id sent as the task's message_id; an empty value makes onCreate finish at once.
     */
    private String spaceId;
    /**
     * Share type sent as the "type" post parameter; -1 means the extra was absent.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            spaceId = getIntent().getStringExtra("space_id");
            type = getIntent().getIntExtra("type", -1);
        }
        if (StringUtils.isEmpty(spaceId) || type == -1) {
            finish();
            return;
        }
        Intent intent = new Intent(this, ActCampusFriendsSelect.class);
        intent.putExtra("friend_choice_mode", 1);
        // Request code 19 ties the picker's reply to the check in onActivityResult.
        startActivityForResult(intent, 19);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a reply with no data, skips sharing but still reaches finish
        // below.
        if (requestCode == 19
                && data != null) {
            ArrayList<CacheFriend> picked = (ArrayList<CacheFriend>) data.getSerializableExtra("chat_friend_list");
            if (picked != null && !picked.isEmpty()) {
                // Only the first friend is used even if the list holds several; the id is turned
                // into a string here and parsed back to a Long in shareToFriend.
                String userId = String.valueOf(picked.get(0).getFriend_id());
                if (!StringUtils.isEmpty(userId)) {
                    shareToFriend(userId);
                }
            }
        }
        finish();
    }

    private void shareToFriend(String userId) {
        ArrayList<Long> userIds = new ArrayList<>();
        userIds.add(Long.valueOf(userId));
        ShareToFriendsTask task = new ShareToFriendsTask(spaceId, type, userIds);
        task.execute(2, new Void[0]);
    }

    /**
     * Static, so the task holds no reference to the activity, which has already finished by the
     * time the task completes; the toast goes through the application context.
     */
    public static class ShareToFriendsTask extends TaskUtils.AsyncTaskBase<Void, Void, Boolean> {
        private String messageId;
        private int type;
        private ArrayList<Long> userIds;

        public ShareToFriendsTask(String postId, int type, ArrayList<Long> userIds) {
            this.messageId = postId;
            this.type = type;
            this.userIds = userIds;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            HashMap<String, String> uriParameters = new HashMap<String, String>();
            // Sharer and message ids go in the URL parameters, the type goes as a form parameter,
            // and the recipient ids go as the body object.
            uriParameters.put("user_id", AccountManager.getUserId());
            uriParameters.put("message_id", messageId);
            List<ParamEntity> postParameters;
            postParameters = new ArrayList<ParamEntity>();
            ParamEntity param = new ParamSendEntity();
            param.setParaName("type");
            postParameters.add(param);
            IdList idList = new IdList();
            if (userIds != null) {
                for (Long id : userIds) {
                    idList.ids.add(id);
                }
            }
            boolean result;
            try {
                param.setContenBody(String.valueOf(type));
                // The response object is discarded: a call that returns without throwing counts as
                // success, and any exception gives false.
                NewBaseProcessor.postToCloud(uriParameters, ApiUrlConstants.myspaceShareToOthers, idList, postParameters, BaseServerResponse.class);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Toast.makeText(AppContext.getContext(), result ? R.string.share_to_friends_suc : R.string.share_to_friends_fail, Toast.LENGTH_LONG).show();
        }
    }
}
