/*
 * Applies the server's copy of the user's settings to local state and sends a few account requests
 * to the server. syncUserSettings reads a map keyed by setting number and copies each non-empty
 * value into CampusSettings, LoochaCookie, preferences saved through ApplicationUtil, the block
 * list or the chat-room store. It then notifies userSettingQueryUri once. The other methods post
 * feedback or a group type, or fetch the navigation resource URL into CampusSettings. Every
 * request carries the current user id from LoochaCookie as a header.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.mvp.service.ChatRoomPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.ServerResponseCampusUser;
import com.teltano.loochadroid.provider.ContentUris2;
import com.teltano.loochadroid.provider.processor.ActionProcessor;
import com.teltano.loochadroid.provider.processor.BlockListProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSettingsSyncProcessor implements ActionProcessor {
    @Override
    public void syncUserSettings() throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        ServerResponseCampusUser response = NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.setting, null, ServerResponseCampusUser.class);
        // If the response, its setting info or the map is missing, nothing is changed and no
        // change notification is sent.
        if (response != null && response.userSettingInfo != null && response.userSettingInfo.settings != null) {
            Map<Integer, String> settings = response.userSettingInfo.settings;
            String value;
            // A missing or empty value leaves that local setting as it was. Values are compared
            // with "1", so any other non-empty value counts as false.
            value = settings.get(1);
            if (!TextUtils.isEmpty(value)) {
                CampusSettings.setBuzzingAlertEnabled(TextUtils.equals("1", value));
            }
            value = settings.get(2);
            if (!TextUtils.isEmpty(value)) {
                CampusSettings.setHideGpsLocation(TextUtils.equals("1", value));
            }
            value = settings.get(3);
            if (!TextUtils.isEmpty(value)) {
                // The sound switch is kept both in memory on LoochaCookie and in a saved
                // preference, so the two stay in step; key 7 does the same for vibration.
                LoochaCookie.notifySound = TextUtils.equals(value, "1");
                ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "notification_sound", LoochaCookie.notifySound);
            }
            value = settings.get(4);
            if (!TextUtils.isEmpty(value)) {
                LoochaCookie.setPostContacts(TextUtils.equals(value, "1"));
            }
            value = settings.get(5);
            if (!TextUtils.isEmpty(value)) {
                ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "notification_personal_new_msg", TextUtils.equals(value, "1"));
            }
            value = settings.get(6);
            if (!TextUtils.isEmpty(value)) {
                // Key 6 blocks or unblocks the id "0" for "1" and "0". Any other non-empty value
                // changes nothing but still sends the accostBlockUserQueryUri notification.
                if (TextUtils.equals(value, "0")) {
                    ProcessorFactory.getProcessor(BlockListProcessor.class).markUnblocked("0");
                } else if (TextUtils.equals(value, "1")) {
                    ProcessorFactory.getProcessor(BlockListProcessor.class).markBlocked("0");
                }
                LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.accostBlockUserQueryUri, null);
            }
            value = settings.get(7);
            if (!TextUtils.isEmpty(value)) {
                LoochaCookie.notifyVibrate = TextUtils.equals(value, "1");
                ApplicationUtil.setLoochaBoolean(LoochaApplication.getInstance(), "notification_vibrate", LoochaCookie.notifyVibrate);
            }
            value = settings.get(8);
            if (!TextUtils.isEmpty(value)) {
                CampusSettings.setBuzzingShakeEnabled(TextUtils.equals(value, "0"));// shake if and only if toggle is 0
            }
            value = settings.get(10);
            if (!TextUtils.isEmpty(value)) {
                // The value is saved as a raw string, and the cached chat rooms are cleared after
                // it is written.
                ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "chat_room_stick", value);
                ProcessorFactory.getProcessor(ChatRoomPresenter.class).clearChatRooms();
            }
            value = settings.get(12);
            if (!TextUtils.isEmpty(value)) {
                // Keys 12, 13 and 15 are saved as raw strings under their preference names, with
                // no parsing.
                ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "chat_room_show_nick", value);
            }
            value = settings.get(13);
            if (!TextUtils.isEmpty(value)) {
                ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "personal_message_stick", value);
            }
            value = settings.get(15);
            if (!TextUtils.isEmpty(value)) {
                ApplicationUtil.setLoochaString(LoochaApplication.getInstance(), "wallet_set_password", value);
            }
            // A single notification covers every setting changed above.
            LoochaApplication.getInstance().getContentResolver().notifyChange(ContentUris2.userSettingQueryUri, null);
        }
    }

    @Override
    public void submitFeedback(int feedbackType, String feedback) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity param = new ParamSendEntity();
        param.setParaName("type");
        param.setContenBody(String.valueOf(feedbackType));
        paramEntities.add(param);
        param = new ParamSendEntity();
        param.setParaName("text");
        param.setContenBody(feedback);
        paramEntities.add(param);
        NewBaseProcessor.postToCloud(headers, ApiUrlConstants.settingUpdate, null, paramEntities, ServerResponse.class);
    }

    @Override
    public void updateGroupType(String group_id, int type) throws HttpRequestStatusException, HttpException, ConnectException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        // enterprise_id is always "1" here; the group and type travel as headers and no parameters
        // are sent.
        headers.put("enterprise_id", "1");
        headers.put("group_id", group_id);
        headers.put("type", String.valueOf(type));
        NewBaseProcessor.postToCloud(headers, UrlConstant.setGroupType, null, null, ServerResponse.class);
    }

    @Override
    public void fetchProductVersion() throws ConnectException, HttpException, HttpRequestStatusException {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> paramEntities = new ArrayList<ParamEntity>();
        ParamEntity product = new ParamSendEntity();
        product.setParaName("product");
        // The request always sends product=1 and v=3.
        product.setContenBody(String.valueOf(1));
        paramEntities.add(product);
        product = new ParamSendEntity();
        product.setParaName("v");
        product.setContenBody(String.valueOf(3));
        paramEntities.add(product);
        String resJson = NewBaseProcessor.queryFromCloud(headers, ApiUrlConstants.campusNavigation, paramEntities, BaseServerResponse.class).response;
        // An empty response stores the marker "android_empty"; otherwise the response is turned
        // into a full URL by HttpClient2.buildUrl.
        CampusSettings.setNavWebResUrl(TextUtils.isEmpty(resJson) ? "android_empty" : HttpClient2.buildUrl(resJson));
    }
}
