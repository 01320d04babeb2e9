/*
 * Adds a circle-specific way to share. It fetches the share title, description, link and image
 * from the server for a community and key, and it posts the chosen friend ids to the circle
 * endpoint. loadShareInfo stores the community id and key and starts ShareInfoLoadTask, whose
 * result fills the inherited share fields; until that succeeds, onShareRequested restarts a
 * finished load and asks the user to wait instead of sharing. ShareToCircleTask turns the post
 * outcome into a string code and reports it through toasts and the inherited shareListener.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.campuscloud.model.ShareUsers;
import com.teltano.loochadroid.circle.api.CircleApiPath;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.ParamEntity;
import com.teltano.loochadroid.http.entity.impl.ParamSendEntity;
import com.teltano.loochadroid.model.server.BaseServerResponse;
import com.teltano.loochadroid.model.server.ServerResponsePay;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.AppConstants;
import com.teltano.loochadroid.utils.AsyncTasks.AsyncLoadTask;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareCircleDialog extends ShareInfoDialog {
	String communityId;
	String shareKey;
	
	/**
	 * Created lazily in loadShareInfo; once it has finished, onShareRequested replaces it with a
	 * new instance rather than running it again.
	 */
	ShareInfoLoadTask shareInfoTask;
	/**
	 * Stays null until a load returns a non-null result, and onShareRequested treats null as still
	 * loading.
	 */
	ShareInfo shareInfo;
	
	public ShareCircleDialog(Context context) {
		super(context);
	}

	public ShareCircleDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void loadShareInfo(String communityId,String key){
		this.communityId = communityId;
		this.shareKey = key;
		if(shareInfoTask==null){
			shareInfoTask = new ShareInfoLoadTask();
		}
		// A finished task is not started again here, so calling loadShareInfo again after a
		// completed load only updates the stored id and key.
		if(shareInfoTask.getStatus()!=AsyncLoadTask.Status.FINISHED){
			shareInfoTask.execute(2,new String[]{key});
		}
	}
	@Override
	public void shareWithFriends(List<CacheFriend> friendList) {
		// Type 1 with the friend ids, converted to Long, as receivers; the community id stored by
		// loadShareInfo picks the target circle.
		ShareUsers sharer = new ShareUsers();
		sharer.type = 1;
		sharer.receivers = new ArrayList<Long>();
		for(CacheFriend friend:friendList){
			sharer.receivers.add(Long.valueOf(friend.getFriend_id()));
		}
		ShareToCircleTask task = new ShareToCircleTask(communityId,sharer);
		task.execute();
	}
	
	@Override
	public void onShareRequested(String shareTarget) {
		// Only a known community with no loaded info blocks sharing; when communityId is null, the
		// base dialog shares with whatever fields it already holds.
		if(communityId!=null&&shareInfo==null){
			if(shareInfoTask.getStatus()==AsyncLoadTask.Status.FINISHED){
				shareInfoTask = new ShareInfoLoadTask();
				shareInfoTask.execute(2,new String[]{shareKey});
			}
			ToastUtil.show(getContext(), R.string.str_wait_get_share_info,Toast.LENGTH_SHORT, 1); 
		}else{
			super.onShareRequested(shareTarget);
		}
	}


	class ShareToCircleTask extends AsyncTask<Void, Integer, String> {
		ShareUsers shareUsers;
		String communityId;
		
		public ShareToCircleTask(String communityId,ShareUsers shareUsers){
			this.communityId = communityId;
			this.shareUsers = shareUsers;
		}
		
		/**
		 * Maps each outcome to a string code: "0" for success, "-1" for a connection failure, "-2"
		 * for any other HttpException, and otherwise the status code carried by
		 * HttpRequestStatusException. The user id and community id are sent as parameters along
		 * with shareUsers.
		 */
		protected String postShare(Void... params) {
			Map<String,String> paraMap = new HashMap<String, String>();
			paraMap.put("user_id",LoochaCookie.getLoochaUserId());
			paraMap.put("community_id", communityId);
			try {
				NewBaseProcessor.postToCloud(paraMap, CircleApiPath.SHARE_TO_CIRCLE, shareUsers, BaseServerResponse.class);
			} catch (ConnectException e) {
				return "-1";
			}catch (HttpException e) {
				return "-2";
			}
			catch (HttpRequestStatusException httpEx) {
				return httpEx.getStatusCode();
			}
			
			return "0";
		}
		/**
		 * Every code except "0" reports -1 to shareListener; only the toast differs. "4" and "-1"
		 * get their own messages, and "-2" or any other status gets the generic failure message.
		 */
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (TextUtils.equals("0", result)) {
				ToastUtil.show(ShareCircleDialog.this.getContext(), R.string.create_share_message_successful, Toast.LENGTH_SHORT, 1);
				if(shareListener!=null){
					shareListener.onShareResult("friends", 0);
				}
			} else if(TextUtils.equals("4", result)){
				ToastUtil.show(ShareCircleDialog.this.getContext(), R.string.str_circle_not_exist_or_people,Toast.LENGTH_SHORT, 1);
				if(shareListener!=null){
					shareListener.onShareResult("friends", -1);
				}
			}else if (TextUtils.equals("-1", result)) {
				ToastUtil.show(ShareCircleDialog.this.getContext(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
				if(shareListener!=null){
					shareListener.onShareResult("friends", -1);
				}
		   } else {
				ToastUtil.show(ShareCircleDialog.this.getContext(), R.string.share_fail, Toast.LENGTH_SHORT, 1);
				if(shareListener!=null){
					shareListener.onShareResult("friends", -1);
				}
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			return postShare(params);
		}
	}
	
	class ShareInfoLoadTask extends AsyncLoadTask {
		@Override
		protected Object doInBackground(Object... params) {
			// The single key passed from loadShareInfo or onShareRequested arrives as params[0] in
			// queryShareInfo.
			return queryShareInfo((String[]) params);
		}
		@Override
		protected void onPostExecute(Object result) {
			applyShareInfo((ShareInfo) result);
		}
		
		/**
		 * Sends the user id as a header parameter and the key as a body parameter. Any exception
		 * yields null, just as a null response does, and applyShareInfo then leaves the dialog
		 * unloaded.
		 */
		protected ShareInfo queryShareInfo(String... params){
			try{
				Map<String, String> headParams = new HashMap<String, String>();
				headParams.put("user_id",LoochaCookie.getLoochaUserId());
				
				List<ParamEntity> paramBodyEntitys = new ArrayList<ParamEntity>();
				ParamEntity paramEntity = new ParamSendEntity();
				paramEntity.setParaName("key");
				paramEntity.setContenBody(params[0]);
				paramBodyEntitys.add(paramEntity);
				
				ServerResponsePay serverResponse = NewBaseProcessor.queryFromCloud(headParams,
						CircleApiPath.SHARE_INFO,
						paramBodyEntitys,
						ServerResponsePay.class);
				if (serverResponse != null) {
					return serverResponse.shareInfo;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		protected void applyShareInfo(ShareInfo shareInfo){
			// A null result changes nothing, so shareInfo stays null and the next onShareRequested
			// restarts the load.
			if(shareInfo!=null){
				ShareCircleDialog.this.shareInfo = shareInfo;
				shareTitle = shareInfo.title;
				shareDesc = shareInfo.desc;
				shareLink = shareInfo.link;
				shareImage = shareInfo.image;
				
				// relative paths are resolved against the server base url
				if (!TextUtils.isEmpty(shareLink) && !shareLink.startsWith("http")) {
					// For example, "s/1" and "/s/1" both become the base url followed by "/s/1",
					// so exactly one slash joins them; any value starting with "http", including
					// https, is kept as it is.
					shareLink = AppConstants.getBaseUrl() + (shareLink.startsWith("/") ? "" : "/") + shareLink;
				}
				if (!TextUtils.isEmpty(shareImage) && !shareImage.startsWith("http")) {
					shareImage = AppConstants.getBaseUrl() + (shareImage.startsWith("/") ? "" : "/") + shareImage;
				}
			}
		}
		
	}

}
