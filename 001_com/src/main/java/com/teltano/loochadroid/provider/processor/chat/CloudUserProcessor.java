/*
 * Sends activity, guide-page, phone-binding and share-status requests to the cloud server and
 * turns the replies into return values. Each method builds a header map with the logged-in user id
 * and a list of named string parameters. Most calls hand these to NewBaseProcessor's post or query
 * helpers. updateActive and getActiveStatus call HttpClient2 directly and check the status code
 * themselves. getGuidePages compares a locally saved timestamp with the update-setting timestamp
 * so it can skip the request when the pages are already current; no other state is kept between
 * calls.
 */
package com.teltano.loochadroid.provider.processor.chat;

import android.text.TextUtils;
import android.util.Pair;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.GuidePages;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.UserActive;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.UserActiveProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.UpdateSettingManager;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CloudUserProcessor implements UserActiveProcessor{
    private static final String TAG = CloudUserProcessor.class.getSimpleName();

    @Override
    public void reportActive(long id, int type, int duration) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        UrlConstant path = UrlConstant.shareCount;
        List<ParamEntity> params = new ArrayList<ParamEntity>();

        // One variable is reused for each new parameter object; each object is added before the
        // variable is reassigned, so the list ends up with three distinct entries.
        ParamEntity cloudparamDule = new ParamSendEntity();
        cloudparamDule.setParaName("obj_id");
        cloudparamDule.setContenBody(String.valueOf(id));
        params.add(cloudparamDule);

        cloudparamDule = new ParamSendEntity();
        cloudparamDule.setParaName("share_type");
        cloudparamDule.setContenBody(String.valueOf(type));
        params.add(cloudparamDule);

        cloudparamDule = new ParamSendEntity();
        cloudparamDule.setParaName("share_value");
        cloudparamDule.setContenBody(String.valueOf(duration));
        params.add(cloudparamDule);

        NewBaseProcessor.postToCloud(headParams, path, null, params, BaseServerResponse.class);
    }

    @Override
    public Pair<GuidePages,Boolean> getGuidePages() throws HttpRequestStatusException, HttpException, ConnectException {
        long splashPageUpdateTime = UpdateSettingManager.getInstance().setting.splashPageUpdateTime;
        // With the default of 0, a device that has never stored a time requests pages whenever the
        // setting time is positive.
        long loacationSplashTime = UpdateSettingManager.getLongPreference("guide_pages_time", 0l);
        Pair<GuidePages, Boolean> ret;
        if (loacationSplashTime >= splashPageUpdateTime) {
            ret = new Pair<>((GuidePages) null, false);
        } else {
            HashMap<String, String> headParams = new HashMap<String, String>();
            headParams.put("user_id", LoochaCookie.getLoochaUserId());
            UrlConstant path = UrlConstant.navigation;
            List<ParamEntity> params = new ArrayList<ParamEntity>();
            ParamEntity cloudparamDule = new ParamSendEntity();
            cloudparamDule.setParaName("h");
            cloudparamDule.setContenBody(String.valueOf(LoochaApplication.getScreenHeight()));
            params.add(cloudparamDule);
            cloudparamDule = new ParamSendEntity();
            cloudparamDule.setParaName("w");
            cloudparamDule.setContenBody(String.valueOf(LoochaApplication.getScreenWidth()));
            params.add(cloudparamDule);
            cloudparamDule = new ParamSendEntity();
            cloudparamDule.setParaName("v");
            cloudparamDule.setContenBody(String.valueOf(1));
            params.add(cloudparamDule);
            // The province code goes out as the "pr" parameter next to the screen height, width
            // and fixed version value 1.
            int provinceCode = ConvertUtil.getProvinceCode(null);
            cloudparamDule = new ParamSendEntity();
            cloudparamDule.setParaName("pr");
            cloudparamDule.setContenBody(String.valueOf(provinceCode));
            params.add(cloudparamDule);
            ServerResponse response = NewBaseProcessor.postToCloud(headParams, path, null, params, ServerResponse.class);
            if( response != null ) {
                // The time is saved only when the list is non-empty, so an empty or missing list
                // leaves the saved time older and the next call asks again.
                if( response.pages != null && response.pages.getList() != null && !response.pages.getList().isEmpty() ) {
                    UpdateSettingManager.putLongPreference("guide_pages_time", splashPageUpdateTime);
                }
                // The flag is true even when pages is null, because it only records that a
                // response object came back.
                ret = new Pair<>(response.pages ,true);
            } else {
                ret = new Pair<>((GuidePages) null ,false);
            }
        }
        return ret;
    }

    @Override
    public synchronized UserActive getUserActive() throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        UrlConstant path = UrlConstant.settingActive;
        ServerResponse response = NewBaseProcessor.queryFromCloud(headParams, path, null, ServerResponse.class);
        return null == response ? null : response.userActive;
    }

    @Override
    public void updateActive(String password, String smsCode, String mobile) throws HttpRequestStatusException, ConnectException, HttpException {
        User user = new User();
        user.mobile = LoochaCookie.getUserMobile();
        user.password = password;

        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamSendEntity param = new ParamSendEntity();
        param.setParaName("mobile");
        param.setContenBody(mobile);
        params.add(param);

        param = new ParamSendEntity();
        param.setParaName("code");
        param.setContenBody(smsCode);
        params.add(param);

        ServerResponse serverResponse = null;

        HashMap<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());
        HttpResult result = HttpClient2.postJson(UrlConstant.mobile, headParams, null, params, user);
        int httpCode = result.getStatusCode();
        // A negative status means no HTTP reply arrived, so it is reported as a connection
        // failure.
        if (httpCode < 0) {
            throw new ConnectException();
        }
        // Both 200 and 409 are parsed, and any other code throws HttpException. A parse failure is
        // only printed, leaving serverResponse null.
        if (httpCode == 200 || httpCode == 409) {
            try {
                // the answer comes as text (ApiClient keeps no entity)
                String json = TextUtils.isEmpty(result.getResponseText()) ? ServerRequest.entityToString(result.getEntity()) : result.getResponseText();
                Class<? extends ServerResponse> returnTypeClass = ServerResponse.class;
                serverResponse = JsonUtil.getObject(json, returnTypeClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            throw new HttpException(httpCode);
        }
        // The parsed response, which may be null, is passed to processServerResponse together with
        // the status code for the final check.
        NewBaseProcessor.processServerResponse(serverResponse, httpCode);
    }

    @Override
    public String getActiveStatus(String condiction, String key) throws HttpRequestStatusException, ConnectException, HttpException {
        String response = null;

        HashMap<String, String> headParams = new HashMap<String, String>();
        headParams.put("user_id", LoochaCookie.getLoochaUserId());

        UrlConstant path = UrlConstant.shareCountShare;

        List<ParamEntity> params = new ArrayList<ParamEntity>();
        ParamEntity cloudparamDule = new ParamSendEntity();
        cloudparamDule.setParaName("shareType");
        cloudparamDule.setContenBody(condiction);
        params.add(cloudparamDule);

        cloudparamDule = new ParamSendEntity();
        cloudparamDule.setParaName("key");
        cloudparamDule.setContenBody(key);
        params.add(cloudparamDule);

        HttpResult result = HttpClient2.postJson(path, headParams, null, params);
        int httpCode = result.getStatusCode();
        if (httpCode < 0) {
            throw new ConnectException();
        }
        if (httpCode == 200 || httpCode == 409) {
            if (!TextUtils.isEmpty(result.getResponseText())) {
                response = result.getResponseText();
            } else {
                String json = ServerRequest.entityToString(result.getEntity());
                response = json;
            }
            // The last character is assumed to close the object. For example, {"a":1} with
            // condiction "x" becomes {"a":1,"shareType":"x"}.
            if (!TextUtils.isEmpty(response)) {
                // Append the shareType field to the returned JSON object
                String stringBuffer = response.substring(0, response.length() - 1) + ",\"shareType\":\"" + condiction + "\"}";
                response = stringBuffer;
            }
        } else if (httpCode == 403 && LoochaCookie.isCampusAdmin()) {
                AppFramework.dispatchEvent(14);
        } else {
            throw new HttpException(httpCode);
        }
        return response;
    }

}
