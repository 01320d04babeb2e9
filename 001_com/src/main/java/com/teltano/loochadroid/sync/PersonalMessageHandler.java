/*
 * Uploads a PersonalMessage: upload hands it to sendPersonalMessage, which attaches the content
 * list, posts the message as JSON to the campus-friend endpoint and reduces the reply to 0 or -1.
 * onUploadFailed returns true for every failure.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.PersonalMessage;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalMessageHandler extends CacheProcessor<PersonalMessage> {

    public static String TAG = "FriendsRequestHandler";

    /**
     * 发送消息
     * 
     * @param pm
     *            消息
     * @param mContentList
     *            消息对应的文件列表
     * @return 0 成功 -1 失败
     * @throws Exception
     */
    private int sendPersonalMessage(PersonalMessage pm,
            List<MContent> mContentList, Object extra) throws Exception,
            IOException, ConnectException, HttpException {
        // The list replaces the message's content before serialization, even when it is null.
        pm.content = mContentList;
        String homePostJson = JsonUtil.getJsonString(pm);
        HashMap<String, String> parram = new HashMap<String, String>();
        parram.put("user_id", LoochaCookie.getLoochaUserId());
        // The recipient is taken from pm.other, and the message type travels as the extra cp
        // parameter.
        parram.put("friend_user_id", pm.other);

        List<ParamEntity> Params = new ArrayList<ParamEntity>();
        ParamEntity app = new ParamSendEntity();
        app.setParaName("cp");
        app.setContenBody(pm.message_type);
        Params.add(app);

        HttpResult result = HttpClient2.postJson(UrlConstant.campusFriend, parram,
                homePostJson, Params);

        int status = -1;
        // Any code other than 200 returns -1 without reading the body, so a 500 gives -1.
        if (result.getStatusCode() == 200) {
            String response = result.getResponseText();
            // An empty response text falls back to the raw entity body.
            response = TextUtils.isEmpty(response) ? ServerRequest.entityToString(result.getEntity()) : response;
            ServerResponse resp = JsonUtil.getObject(response,
                    ServerResponse.class);

            // Within a 200 reply only status 0 gives 0; "2" gives -1.
            if (Integer.parseInt(resp.getStatus()) == 0) {
                status = 0;
            } else {
                status = -1;
            }
        }
        return status;
    }

    @Override
    public int upload(PersonalMessage entity, List<MContent> mContentList,
            Object extra) throws Exception {
        int status;
        // The result of sendPersonalMessage is returned unchanged, and its exceptions propagate to
        // the caller.
        status = sendPersonalMessage(entity, mContentList, extra);
        return status;
    }

    @Override
    public Class getEntityClass() {
        return PersonalMessage.class;
    }

    @Override
    public boolean onUploadFailed(PersonalMessage entity, Object extra,
            int resultCode,
            long nTime, boolean isResponseAvailable) {
        return true;
    }
}
