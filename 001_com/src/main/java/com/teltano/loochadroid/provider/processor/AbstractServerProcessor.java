/*
 * Sends requests to the server through HttpClient2 and turns the reply status into either a parsed
 * response object or an exception. Each typed entry point builds its request from form parameters,
 * a JSON body or paging parameters, then maps the status code the same way. A status of -2 throws
 * AccountException, and other negative codes except -9 throw ConnectException. A 200 or 409 reply
 * is read as text, parsed by JsonUtil into the caller's class and passed to
 * NewBaseProcessor.processServerResponse, while other codes mostly throw HttpException. A 403
 * while LoochaCookie reports a login dispatches app event 14 and returns null instead of throwing,
 * so callers must allow a null result.
 */
package com.teltano.loochadroid.provider.processor;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.exception.AccountException;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields, so every method depends only on its arguments, HttpClient2 and the login state
 * in LoochaCookie; subclasses inherit these request helpers alongside the EntityProcessor
 * contract.
 */
public abstract class AbstractServerProcessor<E extends ServerEntity> implements EntityProcessor<E> {

    /**
     * Convenience form of getTyped that parses the reply as a plain ServerResponse.
     */
    public <S> ServerResponse get(HashMap<String, String> query,
                                  UrlConstant urlConstant) throws Exception {
        return getTyped(query, urlConstant,
                ServerResponse.class);
    }

    /**
     * @param <S> 发送对象类型
     * @param <T> 接收对象类型
     */
    public <S, T extends BaseServerResponse> T getTyped(HashMap<String, String> query,
                                                        UrlConstant urlConstant, java.lang.Class<T> type) throws Exception {

        // Sends the query map as a plain form post with no extra parameter entities; a
        // transport-level failure shows up as a negative status code here rather than as an
        // exception.
        HttpResult response = HttpClient2.post(urlConstant, query);

        int statusCode = response.getStatusCode();
        T jsonObject = null;
        // Checked before the general negative branch, so -2 becomes an AccountException instead of
        // a ConnectException.
        if (statusCode == -2) {
            LogUtil.log("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new AccountException();
        } else if (statusCode < 0) {
            // A status of -9 throws nothing and parses nothing, so the method returns null.
            if (statusCode == -9) {

            } else {
                throw new java.net.ConnectException();
            }
        } else if (statusCode == 403) {

            // With a login present, a 403 only logs the URL and dispatches event 14, and null is
            // returned; without one, it is treated like the -2 account case.
            if (LoochaCookie.isLoggedIn()) {
                LogUtil.log("HttpCode403", urlConstant.getUrl());
                AppFramework.dispatchEvent(14, new Object[0]);
            } else {
                LogUtil.log("AbstractBaseProcessor", "AccountException error code = ", statusCode);
                throw new AccountException();
            }

        } else if (statusCode == 409 || statusCode == 200) {
            // When the response text is empty, the body is read from the raw entity instead, so
            // either source can carry the JSON.
            String result = response.getResponseText();
            if (TextUtils.isEmpty(result)) {
                result = ServerRequest.entityToString(response.getEntity());
            }
            LogUtil.log(new Object[]{"RESPONSE =>", urlConstant.getUrl(), ": ", result});
            // A 409 is parsed the same way as a 200, so the parsed object, rather than an
            // exception, carries that outcome to processServerResponse.
            jsonObject = JsonUtil.getObject(result, type);
            NewBaseProcessor.processServerResponse(jsonObject, statusCode);
        } else {
            if (statusCode == 403) {
                if (LoochaCookie.isLoggedIn()) {
                    LogUtil.log("HttpCode403", urlConstant.getUrl());
                    AppFramework.dispatchEvent(14, new Object[0]);
                } else {
                    throw new HttpException(statusCode);
                }
            } else {
                throw new HttpException(statusCode);
            }
        }
        // Null here means one of the non-throwing paths was taken: status -9 or a 403 while logged
        // in.
        return jsonObject;
    }

    /**
     * Convenience form of getWithParamsTyped that parses the reply as a plain ServerResponse.
     */
    public <S> ServerResponse getWithParams(HashMap<String, String> query,
                                            UrlConstant urlConstant, List<ParamEntity> params) throws Exception {
        return getWithParamsTyped(query, urlConstant,
                params, ServerResponse.class);
    }

    public <S, T extends BaseServerResponse> T getWithParamsTyped(HashMap<String, String> query, UrlConstant urlConstant, List<ParamEntity> paramList,
                                                                  java.lang.Class<T> type) throws Exception {

        // Same status handling as getTyped, but the parameter entities go along with the query
        // through postParams.
        HttpResult response = HttpClient2.postParams(urlConstant, query, paramList);

        int statusCode = response.getStatusCode();
        T jsonObject = null;
        if (statusCode == -2) {
            LogUtil.log("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new AccountException();
        } else if (statusCode < 0) {
            if (statusCode == -9) {

            } else {
                throw new java.net.ConnectException();
            }
        } else if (statusCode == 403) {

            if (LoochaCookie.isLoggedIn()) {
                LogUtil.log("HttpCode403", urlConstant.getUrl());
                AppFramework.dispatchEvent(14, new Object[0]);
            } else {
                LogUtil.log("AbstractBaseProcessor", "AccountException error code = ", statusCode);
                throw new AccountException();
            }

        } else if (statusCode == 409 || statusCode == 200) {
            String result = response.getResponseText();
            if (TextUtils.isEmpty(result)) {
                result = ServerRequest.entityToString(response.getEntity());
            }
            LogUtil.log(new Object[]{"RESPONSE =>", urlConstant.getUrl(), ": ", result});
            LogUtil.log("AbstractProcessor postToCloud jsonString", result);
            jsonObject = JsonUtil.getObject(result, type);
            NewBaseProcessor.processServerResponse(jsonObject, statusCode);
        } else {
            if (statusCode == 403) {
                if (LoochaCookie.isLoggedIn()) {
                    LogUtil.log("HttpCode403", urlConstant.getUrl());
                    AppFramework.dispatchEvent(14, new Object[0]);
                } else {
                    throw new HttpException(statusCode);
                }
            } else {
                throw new HttpException(statusCode);
            }
        }
        return jsonObject;
    }

    /**
     * Convenience form of postJsonTyped that parses the reply as a plain ServerResponse.
     */
    public <S> ServerResponse postJson(HashMap<String, String> query,
                                       UrlConstant urlConstant, final S object) throws Exception {
        return postJsonTyped(query, urlConstant, object,
                ServerResponse.class);
    }

    /**
     * @param <S> 发送对象类型
     * @param <T> 接收对象类型
     */
    public <S, T extends BaseServerResponse> T postJsonTyped(HashMap<String, String> query, UrlConstant urlConstant, final S object,
                                                             java.lang.Class<T> type) throws Exception {
        // Passes a null parameter list, so only the query and the JSON body are sent.
        return postJsonWithParamsTyped(query, urlConstant, object, null, type);
    }

    /**
     * @param <S> 发送对象类型
     * @param <T> 接收对象类型
     */
    public <S, T extends BaseServerResponse> T postJsonWithParamsTyped(HashMap<String, String> query,
                                                                       UrlConstant urlConstant, final S object, List<ParamEntity> paramList,
                                                                       java.lang.Class<T> type) throws Exception {

        String jsonString;

        // A null object is not serialized; null is passed to postJson as the body string and is
        // still logged.
        if (object != null) {
            jsonString = JsonUtil.getJsonString(object);

            LogUtil.log("AbstractBaseProcessor", "send jsonString is ", jsonString);

        } else {
            jsonString = null;
            LogUtil.log("AbstractBaseProcessor", "send jsonString is ", jsonString);
        }

        // The serialized body and any parameter entities go out in the same request.
        HttpResult response = HttpClient2.postJson(urlConstant, query, jsonString, paramList);

        int statusCode = response.getStatusCode();
        T jsonObject = null;

        if (statusCode == -2) {
            LogUtil.log("AbstractBaseProcessor", "AccountException error code = ", statusCode);
            throw new AccountException();
        } else if (statusCode < 0) {

            if (statusCode == -9) {

            } else {
                throw new java.net.ConnectException();
            }

        } else if (statusCode == 403) {

            if (LoochaCookie.isLoggedIn()) {
                LogUtil.log("HttpCode403", urlConstant.getUrl());
                AppFramework.dispatchEvent(14, new Object[0]);
            } else {
                LogUtil.log("AbstractBaseProcessor", "AccountException error code = ", statusCode);
                throw new AccountException();
            }
        } else if (statusCode == 409 || statusCode == 200) {
            String result = response.getResponseText();
            if (TextUtils.isEmpty(result)) {
                result = ServerRequest.entityToString(response.getEntity());
            }
            LogUtil.log(new Object[]{"RESPONSE =>", urlConstant.getUrl(), ": ", result});
            // This logs the same reply text a second time under the processor tag.
            LogUtil.log("AbstractBaseProcessor", "response jsonString is ", result);

            jsonObject = JsonUtil.getObject(result, type);
            NewBaseProcessor.processServerResponse(jsonObject, statusCode);
        } else {
            if (statusCode == 403) {
                if (LoochaCookie.isLoggedIn()) {
                    LogUtil.log("HttpCode403", urlConstant.getUrl());
                    AppFramework.dispatchEvent(14, new Object[0]);
                } else {
                    // Unlike getTyped, this method logs the status before throwing HttpException.
                    LogUtil.log("AbstractBaseProcessor", "HttpException error code = ", statusCode);
                    throw new HttpException(statusCode);
                }
            } else {
                LogUtil.log("AbstractBaseProcessor", "HttpException error code = ", statusCode);
                throw new HttpException(statusCode);
            }
        }

        return jsonObject;
    }

    /**
     * Returns the raw reply text instead of a parsed object and does not call
     * processServerResponse; being static, it can be used without a processor instance.
     */
    public static String postBody(HashMap<String, String> query, UrlConstant urlConstant, String object) throws Exception {
        HttpResult response = HttpClient2.postJson(urlConstant, query, object, null);
        int statusCode = response.getStatusCode();

        String result = null;

        if (statusCode == -2) {
            throw new AccountException();
        } else if (statusCode < 0) {

            if (statusCode == -9) {

            } else {
                throw new java.net.ConnectException();
            }

        } else if (statusCode == 200) {


            result = response.getResponseText();
            if (TextUtils.isEmpty(result)) {
                result = ServerRequest.entityToString(response.getEntity());
            }
            LogUtil.log(new Object[]{"RESPONSE =>", urlConstant.getUrl(), ": ", result});

        } else {
            LogUtil.log("AbstractBaseProcessor", "HttpException error code = ", statusCode);
            throw new HttpException(statusCode);
        }

        return result;
    }

    /**
     * Builds the paging parameters in a fixed order of limit, before, after. For example, limit 20
     * with beforeRev "r1" and a null afterRev sends limit=20 and before=r1. A limit of -1 omits
     * the limit parameter, and empty revision strings omit their parameters, so passing -1 with
     * two empty strings sends no paging parameters at all.
     */
    public <T extends BaseServerResponse> T getPage(HashMap<String, String> query, UrlConstant urlConstant, String afterRev, String beforeRev, int limit,
                                                    java.lang.Class<T> type) throws Exception {

        List<ParamEntity> params = new ArrayList<ParamEntity>();

        if (limit != -1) {
            ParamEntity paramLimit = new ParamSendEntity();
            paramLimit.setParaName("limit");
            paramLimit.setContenBody(String.valueOf(limit));
            params.add(paramLimit);
        }

        if (!StringUtil.isEmpty(beforeRev)) {
            ParamEntity paramLimit = new ParamSendEntity();
            paramLimit.setParaName("before");
            paramLimit.setContenBody(beforeRev);
            params.add(paramLimit);
        }

        if (!StringUtil.isEmpty(afterRev)) {
            ParamEntity paramLimit = new ParamSendEntity();
            paramLimit.setParaName("after");
            paramLimit.setContenBody(afterRev);
            params.add(paramLimit);
        }

        return getListTyped(query, urlConstant, params, type);
    }

    /**
     * Forwards to getWithParamsAndExtras with null extras; its status handling differs from
     * getWithParamsTyped for 403, as noted there.
     */
    public <T extends BaseServerResponse> T getListTyped(HashMap<String, String> query, UrlConstant urlConstant, List<ParamEntity> params,
                                                         java.lang.Class<T> type) throws Exception {
        return getWithParamsAndExtras(query, urlConstant, params, null /*No extra params*/, type);
    }


    /**
     * The request is built only from query and params; the extras list is not read by this method.
     */
    public <T extends BaseServerResponse> T getWithParamsAndExtras(final HashMap<String, String> query,
                                                                   final UrlConstant urlConstant,
                                                                   final List<ParamEntity> params,
                                                                   final List<ParamEntity> extras,
                                                                   java.lang.Class<T> type) throws Exception {
        final HttpResult response = HttpClient2.postParams(urlConstant, query, params);
        int statusCode = response.getStatusCode();
        String result = null;
        T jsonObject = null;
        if (statusCode == -2) {
            throw new AccountException();
        } else if (statusCode < 0) {
            if (statusCode == -9) {
            } else {
                // Here the ConnectException carries the status code as its message, which the
                // other methods leave empty.
                throw new java.net.ConnectException(String.valueOf(statusCode));
            }
        } else if (statusCode == 409 || statusCode == 200) {
            result = response.getResponseText();
            if (TextUtils.isEmpty(result)) {
                result = ServerRequest.entityToString(response.getEntity());
            }
            LogUtil.log(new Object[]{"RESPONSE =>", urlConstant.getUrl(), ": ", result});

            LogUtil.log("AbstractBaseProcessor", "response:", result);
            LogUtil.trace("AbstractBaseProcessor", "Json UserRelServerResponse begin");
            jsonObject = JsonUtil.getObject(result, type);
            LogUtil.trace("AbstractBaseProcessor", "Json UserRelServerResponse end");

            NewBaseProcessor.processServerResponse(jsonObject, statusCode);
        } else {
            // With no separate 403 branch in this method, a 403 arrives here: logged in, it
            // dispatches event 14 and returns null; logged out, it throws HttpException rather
            // than AccountException.
            if (statusCode == 403) {
                if (LoochaCookie.isLoggedIn()) {
                    LogUtil.log("HttpCode403", urlConstant.getUrl());
                    AppFramework.dispatchEvent(14, new Object[0]);
                } else {
                    throw new HttpException(statusCode);
                }
            } else {
                throw new HttpException(statusCode);
            }
        }
        return jsonObject;
    }

}
