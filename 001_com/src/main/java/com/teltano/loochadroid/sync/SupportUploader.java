/*
 * Uploads a support item to the server, attaching a zip from SupportReq when one is available. The
 * zip is kept in tmpDir under a name taken from the item's utime, so a later attempt for the same
 * item finds and reuses it. uploadFile sends the file first, and its returned id is written into
 * cache.fileId before the whole item is posted as JSON. Success requires HTTP 200 and a parsed
 * status of 0; other outcomes throw, or return -1 when the body cannot be parsed.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.FileSendEntity;
import com.teltano.loochadroid.model.SupportReq;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.Support;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.File;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SupportUploader extends CacheProcessor<Support> {
    private static final String TAG = SupportUploader.class.getSimpleName();

    @Override
    public Class getEntityClass() {
        return Support.class;
    }

    @Override
    public int upload(Support cache, List<MContent> mContents, Object param) throws Exception {
        int result = -1;
        // Naming the file after utime maps each item to one fixed temp file across attempts.
        String fileName = Long.toString(cache.utime);
        SupportReq supportReq = new SupportReq();
        File temp = new File(LoochaCookie.tmpDir, fileName);
        if (!temp.exists()) {
            // With no error log there is no zip (null). The result of renameTo is not checked: the
            // exists test below decides whether a file is attached.
            File zip = supportReq.SupportReqFile();
            if (zip != null) {
                zip.renameTo(temp);
            }
        }
        if (temp.exists()) {
            // The attachment is uploaded before the item itself; if uploadFile throws, the item is
            // not posted. fileId is set before serialisation, so it is part of the JSON.
            cache.fileId = String.valueOf(uploadFile(temp.getAbsolutePath()));
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        String json = JsonUtil.getJsonString(cache);
        HttpResult response = HttpClient2.postJson(UrlConstant.newSupport, params, json, null);
        int statusCode = response.getStatusCode();
        if (statusCode == 200) {
            String body = response.getResponseText();
            // Falls back to reading the entity when the response text is empty.
            if (TextUtils.isEmpty(body)) {
                body = ServerRequest.entityToString(response.getEntity());
            }
            ServerResponse support = JsonUtil.getObject(body, ServerResponse.class);
            // An unparsable body leaves result at -1 and keeps the temp file.
            if (support != null) {
                int status = ConvertUtil.stringToInt(support.getStatus());
                // A non-zero server status is raised with its raw status string.
                if (status != 0)
                    throw new HttpRequestStatusException(support.getStatus());
                else {
                    result = 0;
                    // The temp file is deleted only on success, so failed attempts keep it for the
                    // next try.
                    temp.delete();
                }
            }
        } else {
            // A negative status code is treated as a connection failure and any other non-200 code
            // as an HttpException.
            if (statusCode < 0)
                throw new ConnectException();
            else
                throw new HttpException(statusCode);
        }
        return result;

    }

    /**
     * Posts the file as the "file" part and reads the server's response field as the file id. A
     * null result or an empty response raises a status exception with code -10000.
     */
    private long uploadFile(String filePath) throws HttpRequestStatusException, HttpException, ConnectException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        List<ParamEntity> entities = new ArrayList<ParamEntity>();
        try {
            ParamEntity entity = new FileSendEntity();
            entity.setParaName("file");
            entity.setContenBody(filePath);
            entities.add(entity);
        } catch (HttpRequestStatusException e) {
        }
        BaseServerResponse result = NewBaseProcessor.postToCloud(params, UrlConstant.uploadSupport, entities, BaseServerResponse.class);
        if (result != null && !TextUtils.isEmpty(result.response)) {
            return ConvertUtil.stringToLong(result.response);
        } else {
            throw new HttpRequestStatusException(String.valueOf(-10000));
        }
    }
}
