/*
 * Calls the server for wallet operations: binding, code validation that yields a transfer id, fund
 * transfer, fetching a sign, and saving wallet details. bindWallet, getTransferId and
 * transferFunds issue their requests directly through HttpClient2 and check the result the same
 * way: a negative status throws ConnectException, 200 or 409 is parsed into BaseServerResponse and
 * passed to processServerResponse, 403 for a campus admin opens profile completion instead of
 * throwing, and any other code throws HttpException. Those three also send a User carrying the
 * password and the bound mobile account. getWalletSign and saveWallet go through
 * NewBaseProcessor.postToCloud instead.
 */
package com.teltano.loochadroid.campuscloud.mvp.cache;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.service.WalletService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.WalletInfo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.JsonUtil;

import org.apache.http.HttpStatus;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WalletCloudService implements WalletService{
    @Override
    public void bindWallet(String password,String channel) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> postParams = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("type");
        paramSendEntity.setContenBody(channel);
        postParams.add(paramSendEntity);
        User user = new User();
        // Takes a bound account without an underscore as the mobile number; if several qualify the
        // last one wins, and if none does, mobile stays unset.
        for (String bindAccount:LoochaCookie.getBindAccounts()){
            if(!bindAccount.contains("_")){
                user.mobile=bindAccount;
            }
        }
        user.password = password;

        HttpResult httpResult = HttpClient2.request(ApiUrlConstants.walletCode, params, postParams, user, false, false);
        int statusCode = httpResult.getStatusCode();
        // Negative codes come from the client rather than the server; here every negative code
        // except -9 ends in ConnectException.
        if(statusCode<0){
            if(statusCode==-9){
                // -9 is not treated as a connection failure
            }else {
                throw new ConnectException();
            }
        }else if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CONFLICT) {
            // A 403 for a campus admin opens profile completion and the method then returns
            // normally without reading any body.
            if(statusCode == HttpStatus.SC_FORBIDDEN&& LoochaCookie.isCampusAdmin()){
                CampusActivityManager.openProfileCompletion();
            }else {
                throw new HttpException(statusCode);
            }
        } else {
            String httpRequestCallBack = httpResult.getResponseText();
            // When the response text is empty, the body is read from the HTTP entity instead.
            if (TextUtils.isEmpty(httpRequestCallBack)) {
                httpRequestCallBack = ServerRequest.entityToString(httpResult.getEntity());
            }
            BaseServerResponse serverResponse = JsonUtil.getObject(httpRequestCallBack, BaseServerResponse.class);
            // The parsed body and the HTTP code are both passed on, so the body's own status is
            // checked there rather than here.
            NewBaseProcessor.processServerResponse(serverResponse, statusCode);

        }

    }

    @Override
    public String getTransferId(String password, String code, String channel) throws ConnectException, HttpException, HttpRequestStatusException {
        String id = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> postParams = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("code");
        paramSendEntity.setContenBody(code);
        postParams.add(paramSendEntity);
        ParamSendEntity paramSendEntity1 = new ParamSendEntity();
        paramSendEntity1.setParaName("type");
        paramSendEntity1.setContenBody(channel);
        postParams.add(paramSendEntity1);
        User user = new User();
        for (String bindAccount : LoochaCookie.getBindAccounts()) {
            if (!bindAccount.contains("_")) {
                user.mobile = bindAccount;
            }
        }
        user.password = password;

        HttpResult httpResult = HttpClient2.request(ApiUrlConstants.walletCodeValidate, params, postParams, user, false, false);
        int statusCode = httpResult.getStatusCode();
        // Unlike bindWallet, every negative code here throws ConnectException.
        if(statusCode<0){
                throw new ConnectException();
        }else if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CONFLICT) {
            if(statusCode == HttpStatus.SC_FORBIDDEN&& LoochaCookie.isCampusAdmin()){
                // In this branch the method returns null because id is never set.
                CampusActivityManager.openProfileCompletion();
            }else {
                throw new HttpException(statusCode);
            }
        } else {
            String httpRequestCallBack = httpResult.getResponseText();
            if (TextUtils.isEmpty(httpRequestCallBack)) {
                httpRequestCallBack = ServerRequest.entityToString(httpResult.getEntity());
            }
            BaseServerResponse serverResponse = JsonUtil.getObject(httpRequestCallBack, BaseServerResponse.class);
            NewBaseProcessor.processServerResponse(serverResponse, statusCode);
            // The transfer id is the response field of the parsed body after processServerResponse
            // has seen it.
            id = serverResponse.response;

        }
        return id;

    }

    @Override
    public void transferFunds(String channel, String password, String code, WalletInfo walletInfo) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        // Here the channel goes into the parameter map as "type", not into the ParamEntity list as
        // in the other two methods.
        params.put("type",channel);
        List<ParamEntity> postParams = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("code");
        paramSendEntity.setContenBody(code);
        postParams.add(paramSendEntity);
        User user = new User();
        for (String bindAccount:LoochaCookie.getBindAccounts()){
            if(!bindAccount.contains("_")){
                user.mobile=bindAccount;
            }
        }
        user.password = password;

        // The wallet details are serialized to JSON and sent as the body through postJson,
        // alongside the code parameter and user.
        String jsonString = JsonUtil.getJsonString(walletInfo);

        HttpResult httpResult = HttpClient2.postJson(ApiUrlConstants.walletPayPassword, params,jsonString, postParams, user);
        int statusCode = httpResult.getStatusCode();
        if(statusCode<0){
            throw new ConnectException();
        }else if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CONFLICT) {
            if(statusCode == HttpStatus.SC_FORBIDDEN&& LoochaCookie.isCampusAdmin()){
                CampusActivityManager.openProfileCompletion();
            }else {
                throw new HttpException(statusCode);
            }
        } else {
            String httpRequestCallBack = httpResult.getResponseText();
            if (TextUtils.isEmpty(httpRequestCallBack)) {
                httpRequestCallBack = ServerRequest.entityToString(httpResult.getEntity());
            }
            BaseServerResponse serverResponse = JsonUtil.getObject(httpRequestCallBack, BaseServerResponse.class);
            NewBaseProcessor.processServerResponse(serverResponse, statusCode);

        }

    }

    @Override
    public String getWalletSign(WalletInfo walletInfo) throws ConnectException, HttpException, HttpRequestStatusException {
        String sign = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        // The WalletInfo object is passed straight to postToCloud; the returned sign is null when
        // there is no response.
        BaseServerResponse serverResponse = NewBaseProcessor.postToCloud(params, ApiUrlConstants.walletChangeCode, walletInfo, BaseServerResponse.class);
        if(serverResponse!=null){
            sign = serverResponse.response;
        }
        return sign;
    }

    @Override
    public void saveWallet(String code,WalletInfo walletInfo) throws ConnectException, HttpException, HttpRequestStatusException {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> postParams = new ArrayList<ParamEntity>();
        ParamSendEntity paramSendEntity = new ParamSendEntity();
        paramSendEntity.setParaName("code");
        paramSendEntity.setContenBody(code);
        postParams.add(paramSendEntity);
        // The returned response is not read; the method returns nothing to its caller.
        NewBaseProcessor.postToCloud(params, ApiUrlConstants.walletChange, walletInfo,postParams, BaseServerResponse.class);
    }
}
