/*
 * Turns a cached file record into an MContent for sync, uploading the local file to the server
 * first when the record is not yet uploaded. toContent runs under a per-instance lock: it resolves
 * the cache path for the acting user (the visitor anonymous id or the logged-in id), calls
 * uploadFile, writes the cache record, and then builds the content from serverId and syncFile.
 * uploadFile and uploadSyncFile send the same multipart request, with a "file" part, a "json" part
 * holding the SyncFiles list, and user_id and is_visitor_anony_user headers. uploadFile copies the
 * server's reply into the entity, while uploadSyncFile returns it. uploadAndGetId posts a file to
 * a caller-chosen url and returns a numeric id.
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
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.FileSendEntity;
import com.teltano.loochadroid.http.entity.impl.JsonSendEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.http.entity.impl.UploadFileBody;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.SyncFiles;
import com.teltano.loochadroid.provider.processor.CacheFileProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheFileUploader extends ContentConverter<CacheFile> {
	
	private static final String TAG = CacheFileUploader.class.getSimpleName();

	/**
	 * Shared by every toContent call on this instance, so concurrent conversions on one uploader
	 * resolve paths, upload and write the cache record one at a time.
	 */
	Object lock = new Object();

	@Override
	public Class getEntityClass() {
		return CacheFile.class;
	}

	@Override
	public MContent buildContent(CacheFile entity) {
		MContent content = new MContent();
		content.setType(String.valueOf(7));
		content.setItem(entity.serverId);
		content.setObject_data(entity.syncFile);
		return content;
	}

	@Override
	public MContent toContent(CacheFile entity, boolean visitor) throws Exception {
		// Only path resolution, upload and the cache write are locked; the content is built after
		// the lock is released.
		synchronized (lock) {
			String user_id = visitor ? LoochaCookie.getVisitorAnonymousId() : LoochaCookie.getLoochaUserId();
			ProcessorFactory.getProcessor(CacheFileProcessor.class).setCacheFilePath(entity, user_id);
			// An already uploaded entity skips the network and the cache write entirely, and only
			// its existing fields go into the content.
			if (!entity.hasUpload()) {
				try {
					uploadFile(entity, visitor);
					ProcessorFactory.getProcessor(CacheFileProcessor.class).writeCacheFile(entity, user_id);
				} catch (Exception e) {
					// Any failure reports progress 100 with last argument 1 for the local path
					// (success in uploadFile reports 0), then rethrows so the caller still sees
					// the exception.
					UploadFileBody.broadcastProgress(entity.localPath, 100, 1);
					throw e;
				}
			}
		}
		MContent content = new MContent();
		content.setType(String.valueOf(7));
		content.setItem(entity.serverId);
		content.setObject_data(entity.syncFile);

		return content;
	}

	public void uploadFile(CacheFile entity, boolean visitor) throws Exception {
		String userId = visitor ? LoochaCookie.getVisitorAnonymousId() : LoochaCookie.getLoochaUserId();
		// The file id is cleared before syncFile is serialized into the json part, so the request
		// never carries an old id.
		entity.syncFile.file_id = null;
		// a recorded video's preview made on the device (ActSendVideo's sub_uri) goes up as a
		// picture first, so the video names the uploaded picture, not a path on this device
		if ("5".equals(entity.syncFile.type) && entity.syncFile.sub_uri != null
				&& !TextUtils.equals(entity.syncFile.sub_uri, entity.localPath) && new java.io.File(entity.syncFile.sub_uri).isFile()) {
			// The preview is sent through uploadSyncFile as a new cache file of type 3; if that
			// throws, the exception propagates and the main file is not sent.
			entity.syncFile.sub_uri = uploadSyncFile(CacheFile.createLocalCacheFile(entity.syncFile.sub_uri, 3, null), visitor).sub_uri;
		}
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", userId);
		headers.put("is_visitor_anony_user", String.valueOf(visitor));

		List<ParamEntity> params = new ArrayList<ParamEntity>();
		ParamEntity fileParam = new FileSendEntity();
		fileParam.setParaName("file");
		fileParam.setContenBody(entity.localPath);
		params.add(fileParam);

		SyncFiles sendSyncFiles = new SyncFiles();
		sendSyncFiles.addSyncFile(entity.syncFile);
		String json = JsonUtil.getJsonString(sendSyncFiles);
		ParamEntity jsonParam = new JsonSendEntity();
		jsonParam.setParaName("json");
		jsonParam.setContenBody(json);
		params.add(jsonParam);
		// The status code picks the outcome: 200 parses the body, -1 becomes ConnectException, and
		// any other code becomes HttpException carrying that code.
		HttpResult httpResult = HttpClient2.postParams(UrlConstant.uploadFile, headers, params);
		if (httpResult.getStatusCode() == 200) {
			String strContent = httpResult.getResponseText();
			// An empty response text falls back to reading the raw HTTP entity.
			if (TextUtils.isEmpty(strContent)) {
				strContent = ServerRequest.entityToString(httpResult.getEntity());
			}
			ServerResponse response = JsonUtil.getObject(strContent, ServerResponse.class);
			if (response != null) {
				// Status "0" copies the first returned SyncFile into the entity; any other status
				// is thrown as HttpRequestStatusException with that status, and a body that does
				// not parse throws -10000.
				if (TextUtils.equals(response.getStatus(), "0")) {
					entity.parserElement(response.syncfiles.syncFiles.get(0));
					UploadFileBody.broadcastProgress(entity.localPath, 100, 0);
				} else {
					throw new HttpRequestStatusException(response.getStatus());
				}
			} else {
				throw new HttpRequestStatusException(String.valueOf(-10000));
			}
		} else if (httpResult.getStatusCode() == -1) {
			throw new ConnectException();
		} else {
			throw new HttpException(httpResult.getStatusCode());
		}
	}

	/**
	 * Same request as uploadFile, but the server's SyncFile is returned rather than parsed into
	 * the entity. A body that does not parse to a response throws status -10000.
	 */
	public static SyncFile uploadSyncFile(CacheFile cacheFile1, boolean visitor) throws HttpRequestStatusException, HttpException, ConnectException {
		String userId = visitor ? LoochaCookie.getVisitorAnonymousId() : LoochaCookie.getLoochaUserId();
		// Mutates the passed cache file's syncFile just as uploadFile does, even though the result
		// is returned rather than stored.
		cacheFile1.syncFile.file_id = null;
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("user_id", userId);
		headers.put("is_visitor_anony_user", String.valueOf(visitor));

		List<ParamEntity> params = new ArrayList<ParamEntity>();
		FileSendEntity fileParam = new FileSendEntity();
		fileParam.setParaName("file");
		fileParam.setContenBody(cacheFile1.localPath);
		params.add(fileParam);

		SyncFiles sendSyncFiles = new SyncFiles();
		sendSyncFiles.addSyncFile(cacheFile1.syncFile);
		String json = JsonUtil.getJsonString(sendSyncFiles);
		ParamEntity jsonParam = new JsonSendEntity();
		jsonParam.setParaName("json");
		jsonParam.setContenBody(json);
		params.add(jsonParam);
		HttpResult httpResult = HttpClient2.postParams(UrlConstant.uploadFile, headers, params);
		SyncFile result = null;
		if (httpResult.getStatusCode() == 200) {
			String strContent = httpResult.getResponseText();
			if (TextUtils.isEmpty(strContent)) {
				strContent = ServerRequest.entityToString(httpResult.getEntity());
			}
			ServerResponse response = JsonUtil.getObject(strContent, ServerResponse.class);
			if (response != null) {
				if (TextUtils.equals(response.getStatus(), "0")) {
					result = response.syncfiles.getList().get(0);
					UploadFileBody.broadcastProgress(cacheFile1.localPath, 100, 0);
					// A null first element becomes HttpException(500), after the success progress
					// for the path has already been broadcast.
					if (result == null) {
						throw new HttpException(500);
					}
				} else {
					throw new HttpRequestStatusException(response.getStatus());
				}
			} else {
				throw new HttpRequestStatusException(String.valueOf(-10000));
			}
		} else if (httpResult.getStatusCode() == -1) {
			throw new ConnectException();
		} else {
			throw new HttpException(httpResult.getStatusCode());
		}
		return result;
	}

	/**
	 * Unlike the other uploads, this sends no json part and adds a "type" part only when type is
	 * non-null, then posts through NewBaseProcessor.postToCloud to the given url.
	 */
	public static long uploadAndGetId(boolean visitor, String filePath,Integer type,UrlConstant url) throws HttpRequestStatusException, HttpException, ConnectException {
		HashMap<String, String> headers = new HashMap<String, String>();
		if (visitor) {
			headers.put("user_id", LoochaCookie.getVisitorAnonymousId());
		} else {
			headers.put("user_id", LoochaCookie.getLoochaUserId());
		}
		headers.put("is_visitor_anony_user", String.valueOf(visitor));
		List<ParamEntity> params = new ArrayList<ParamEntity>();
		// If preparing the file part throws HttpRequestStatusException, the method returns 0
		// without sending anything.
		try {
			ParamEntity fileParam = new FileSendEntity();
			fileParam.setParaName("file");
			fileParam.setContenBody(filePath);
			params.add(fileParam);
		} catch (HttpRequestStatusException e) {
			return 0;
		}
		if(type!=null){
			ParamEntity typeParam = new ParamSendEntity();
			typeParam.setParaName("type");
			typeParam.setContenBody(String.valueOf(type));
			params.add(typeParam);
		}
		BaseServerResponse serverRes = NewBaseProcessor.postToCloud(headers,url, params, BaseServerResponse.class);
		// The response string is converted with ConvertUtil.stringToLong; a null response or an
		// empty string throws status -10000 instead.
		if(serverRes!=null&&!TextUtils.isEmpty(serverRes.response)){
			return ConvertUtil.stringToLong(serverRes.response);
		}else{
			throw new HttpRequestStatusException(String.valueOf(-10000));
		}
	}

}
