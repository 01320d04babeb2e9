/*
 * Persists a cached file record locally through FileProcessor and deletes the server copy by file
 * id. syncToCloud sends a one-item id list to the deleteFile endpoint. It raises an exception on a
 * connection failure, a non-200 code or a body status other than "0". Both worker methods are
 * synchronized on the handler instance, so a save and a delete on the same handler never overlap.
 */
package com.teltano.loochadroid.comment;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.http.HttpRequests;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.http.entity.HttpResult;
import com.teltano.loochadroid.model.server.RecordIDList;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.provider.processor.FileProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.LogUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileHandler extends BaseHandler<CacheFile> {

	@Override
	public Class<CacheFile> getEntityClass() {
		return CacheFile.class;
	}

	@Override
	public void saveLocal(CacheFile data) throws Exception {
		saveFile(data);
	}

	@Override
	public void syncToCloud(CacheFile data) throws Exception {
		deleteFromCloud(data);
	}
	
	public synchronized void saveFile(CacheFile message) throws Exception{
		ProcessorFactory.get(FileProcessor.class).updateFile(message);
	}
	
	public synchronized void deleteFromCloud(CacheFile message) throws Exception {
		String fileId = message.syncFile.file_id;
		// A null or empty file_id skips the request entirely and the method returns without error.
		if(!TextUtils.isEmpty(fileId)){
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("user_id", LoochaCookie.getLoochaUserId());
			// The body is a RecordIDList holding one RecordPair whose server field carries the
			// file id.
			RecordPair recordPair = new RecordPair();
			recordPair.server = fileId;
			List<RecordPair> idlist = new ArrayList<RecordPair>();
			idlist.add(recordPair);
			RecordIDList recordIDList = new RecordIDList();
			recordIDList.idList = idlist;
			String strUserJson = JsonUtil.getJsonString(recordIDList);
			HttpResult serverResponse = HttpClient2.request(UrlConstant.deleteFile,
					params, strUserJson);
			// A null result is mapped to -1. Because of this, both a null result and any negative
			// code become ConnectException.
			int code = serverResponse == null ? -1 : serverResponse.getStatusCode();
			if (serverResponse == null || code < 0) {
				throw new ConnectException();
			} else if (code != 200) {
				throw new HttpException(code);
			}
			String strResponse = serverResponse.getResponseText();
			if (TextUtils.isEmpty(strResponse)) {
				strResponse = HttpRequests.entityToString(serverResponse.getEntity());
			}
			LogUtil.log("RESPONSE =>", UrlConstant.deleteFile, ": ", strResponse);
			ServerResponse response = (ServerResponse) JsonUtil.getObject(
					strResponse, ServerResponse.class);
			String responseCode = response.getStatus();
			// The body status must be exactly "0". Any other value throws
			// HttpRequestStatusException carrying that value.
			if (!responseCode.equals("0")) {
				throw new HttpRequestStatusException(responseCode);
			}
		}
	}

}
