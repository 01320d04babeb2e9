/*
 * Runs a server request on an AsyncTask and reports the outcome to a Callback on the main thread.
 * doInBackground posts through NewBaseProcessor and folds success and each kind of failure into
 * one EntityWrapper. The wrapper holds an HTTP code, a server status code and, on success, the
 * parsed response. onPostExecute hands that wrapper to the callback.
 */
package com.teltano.loochadroid.http;

import android.os.AsyncTask;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.method.HttpMethod;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求工具类
 */
public class ServerRequest {
	/**
	 * HTTPEntity 获取字符串
	 *
     * @return 返回的内容
	 */
	public static String entityToString(HttpEntity entity) {
		// Returns null if reading the entity fails, so callers must handle null.
		String result = null;
		try {
			result = EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static <T  extends  BaseServerResponse> void postAsync(UrlConstant constant, HashMap<String, String> params, List<ParamEntity> entities, Class<T> responseClass, Callback<T> callback) {
		// AsyncTask.execute must be called from the main thread, and each call starts a new task.
		new RequestTask<>(constant, params, entities, responseClass, callback).execute();
	}

	static class RequestTask<T extends BaseServerResponse> extends AsyncTask<Void, Void, EntityWrapper<T>>  {
		private UrlConstant constant;
		private List<ParamEntity> entities;
        private HashMap<String, String> params;
        private Callback<T> callback;
        private Class<T> responseClass;

		public RequestTask(UrlConstant constant, HashMap<String, String> params, List<ParamEntity> entities,
                           Class<T> responseClass, Callback<T> callback) {
			this.callback = callback;
			this.constant = constant;
			this.params = params;
			this.entities = entities;
			this.responseClass = responseClass;
		}

		protected EntityWrapper<T> sendRequest(Void... params) {
			EntityWrapper<T> result = new EntityWrapper<>();
			T serverResponse;
			try {
				// Non-DELETE calls with entities use the overload that takes them after a null
				// argument. DELETE calls, or calls without entities, use the shorter overload.
				if(constant.getServerType() != HttpMethod.DELETE && entities != null) {
					serverResponse = NewBaseProcessor.postToCloud(this.params, constant, null, entities, responseClass);
				} else {
					serverResponse = NewBaseProcessor.postToCloud(this.params, constant, entities, responseClass);
				}

				result.setEntity(serverResponse);
				// A returned response counts as HTTP 200 and carries the status the server put in
				// it.
				result.setHttpCode(HttpStatus.SC_OK);
				result.setStatusCode(serverResponse.getStatus());
			} catch (ConnectException e) {
				e.printStackTrace();
				// A connect failure is marked with -1, the same code the catch-all below uses.
				result.setHttpCode(-1);
			} catch (HttpException e) {
				e.printStackTrace();
				result.setHttpCode(e.getCode());
			} catch (HttpRequestStatusException e) {
                // A status error still counts as HTTP 200, with the server's status code and no
                // entity.
                result.setHttpCode(HttpStatus.SC_OK);
                result.setStatusCode(e.getStatusCode());
			} catch (Exception e) {
				e.printStackTrace();
				result.setHttpCode(-1);
			}
			return result;
		}

		protected void deliverResult(EntityWrapper<T> result) {
			// With a null callback the result is dropped.
			if (callback != null) {
				callback.onResult(result);
			}
		}

		@Override
		protected EntityWrapper<T> doInBackground(Void... params) {
			return sendRequest(params);
		}

		@Override
		protected void onPostExecute(EntityWrapper<T> result) {
			deliverResult(result);
		}
	}

	public interface Callback<T extends BaseServerResponse> {
		void onResult(EntityWrapper<T> result);
	}
}
