package com.teltano.loochadroid.provider.processor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerResponseGroupRecommend;
import com.teltano.loochadroid.model.server.ServerResponseSpace;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.campus.GroupRecommends;
import com.teltano.loochadroid.provider.callback.ResultCallback;

import java.net.ConnectException;
import java.util.HashMap;

/**
 * Requests about the user's groups that keep nothing on the device, and the sync of a user's course
 * photos (space 0, message type 10) into the space message table.
 */
public class MessageSyncProcessor {

    /** The one the processor factory keeps. */
    public static MessageSyncProcessor getInstance() {
        return ProcessorFactory.getProcessor(MessageSyncProcessor.class);
    }

    /**
     * Fetches the user's course photos on a thread of its own and puts them in place of the user's
     * cached ones; the callback learns whether it worked.
     */
    public void syncMessages(Context context, final String userId, final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("user_id", LoochaCookie.getLoochaUserId());
                    params.put("message_type", String.valueOf(10));
                    params.put("other_user_id", userId);
                    ServerResponseSpace response = NewBaseProcessor.queryFromCloud(params, UrlConstant.spaceMessageList,
                            null, ServerResponseSpace.class);
                    if (response != null && response.myspace != null) {
                        com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor processor =
                                (com.teltano.loochadroid.provider.processor.chat.SpaceMessageProcessor) ProcessorFactory.getProcessor(SpaceMessageProcessor.class);
                        SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
                        db.beginTransaction();
                        try {
                            db.delete(processor.getTableName(), "_owner_id = ? AND _space_type = 0 AND _message_type = 10",
                                    new String[]{userId});
                            for (SpaceMessage message : response.myspace.getList()) {
                                processor.saveMessage(message, db);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                        processor.notifyDataChanged();
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (callback != null) {
                    callback.onComplete(success);
                }
            }
        }).start();
    }

    /**
     * The groups recommended to the user in an enterprise (1: the campus).
     */
    public GroupRecommends getGroupRecommends(int enterpriseId) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        headers.put("enterprise_id", String.valueOf(enterpriseId));
        ServerResponseGroupRecommend response = NewBaseProcessor.queryFromCloud(headers,
                ApiUrlConstants.enterpriseGroupRecommend, null, ServerResponseGroupRecommend.class);
        return response == null ? null : response.groupRecommends;
    }
}
