/*
 * Moves a CacheFile between the local cache and the server. syncRemote stores it through the
 * cache-file processor, and updateLocal sends its server file id to the delete-file endpoint. Both
 * methods are synchronized on the handler instance, so a save and a report on the same handler
 * never run at once. The report maps each failure to an exception: no reply or a negative code to
 * ConnectException, another non-200 code to HttpException, and a nonzero body status to
 * HttpRequestStatusException.
 */
package com.teltano.loochadroid.sync;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.ServerRequest;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.CacheFileProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileHandler extends BaseHandler{
    @Override
    public Class getEntityClass() {
        return CacheFile.class;
    }
    
    @Override
    public void updateLocal(Object entity) throws Exception {
    	CacheFile df = (CacheFile) entity;
        reportFile(df);
    }

    @Override
    public void syncRemote(Object entity) throws Exception {
    	CacheFile df = (CacheFile) entity;
        saveFile(df);
    }

    public synchronized void saveFile(CacheFile cacheFile) throws Exception {
    	CacheFileProcessor cacheFileProcessor = ProcessorFactory.getProcessor(CacheFileProcessor.class);
    	cacheFileProcessor.addCacheFile(cacheFile);
    }

    public synchronized void reportFile(CacheFile cacheFile) throws Exception {    	
        String fileId = cacheFile.syncFile.file_id;
        // An empty file id makes this a no-op that returns normally, with no request sent.
        if (!TextUtils.isEmpty(fileId)) {
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("user_id", LoochaCookie.getLoochaUserId());
            // The request body is a RecordIDList holding one RecordPair whose server field is the
            // file id.
            RecordPair pair = new RecordPair();
            pair.server = fileId;
            List<RecordPair> list = new ArrayList<RecordPair>();
            list.add(pair);
            RecordIDList recordIDList = new RecordIDList();
            recordIDList.idList = list;
            String json = JsonUtil.getJsonString(recordIDList);
            HttpResult result = HttpClient2.postJson(UrlConstant.deleteFile, param, json, null);
            // A null result is treated like code -1, so both end in ConnectException.
            int resultCode = result == null ? -1 : result.getStatusCode();
            if (result == null || resultCode < 0) {
                throw new ConnectException();
            }
            if (resultCode != 200) {
                throw new HttpException(resultCode);
            }
            String response = result.getResponseText();
            response = TextUtils.isEmpty(response)?ServerRequest.entityToString(result.getEntity()): response;
            ServerResponse resp = JsonUtil.getObject(response,
                    ServerResponse.class);
            // A body that does not parse is ignored and counts as success; status "0" returns
            // normally, while "3" throws.
            if (resp != null) {
                String status = resp.getStatus();
                if (!TextUtils.equals(status, "0")) {
                    throw new HttpRequestStatusException(status);
                }
            }
        }
    }

}
