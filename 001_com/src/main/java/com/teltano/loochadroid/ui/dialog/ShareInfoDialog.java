/*
 * Shares a user's profile with chosen friends as a chat message. sendToFriendsDirect builds a
 * content list from the share info: two redirect entries, the user as JSON, and a text made from
 * the share template. It then downloads the user's avatar, and the download task hands the list,
 * the avatar path and the friend ids to the inherited sendMessageToFriends. setUser must be called
 * before a send, because the avatar url is read from the user even when no share info was set;
 * without share info the list is sent empty.
 */
package com.teltano.loochadroid.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.DefaultDownloadListener;
import com.teltano.loochadroid.http.download.DownloadManager3;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.ShareInfo;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享用户
 */
public class ShareInfoDialog extends ShareDialogNew {
	private ShareInfo shareInfo;
	private UserEntity user;

	@Override
	public void sendToFriendsDirect(List<CacheFriend> friends) {
		// Friend ids are sent as strings, in the order of the given list.
		ArrayList<String> frideIds = new ArrayList<String>();
		for (CacheFriend giftFriend : friends) {
			frideIds.add(String.valueOf(giftFriend.getFriend_id()));
		}
		ArrayList<Object> shareTexts = new ArrayList<Object>();
		if (shareInfo != null) {
			MContent contentOrigin = new MContent();
			contentOrigin.setType(String.valueOf(59));
			contentOrigin.setMessage(shareInfo.andRedirect);
			shareTexts.add(contentOrigin);
			MContent contentAndroid = new MContent();
			contentAndroid.setType(String.valueOf(60));
			contentAndroid.setMessage(shareInfo.iosRedirect);
			shareTexts.add(contentAndroid);

			MContent userShareMContent = new MContent();
			userShareMContent.setType(String.valueOf(20));
			userShareMContent.setObject_data(JsonUtil.getJsonString(user));
			shareTexts.add(userShareMContent);

			// The check comes after the three entries are built, so an empty template aborts the
			// whole share with a toast, and nothing is downloaded or sent.
			if (TextUtils.isEmpty(shareInfo.pm)) {
				ToastHelper.showToastWithDuration(getContext(), R.string.get_share_user_error, Toast.LENGTH_SHORT, 1);
				return;
			}
			// String.replace swaps every occurrence of the placeholder for the user name plus a
			// space, and the fans-count text and closing text are then appended; e.g. template
			// "<placeholder>was here" with name "Ann" gives "Ann was here" followed by the count
			// line.
			String shareMessage = shareInfo.pm.replace(getContext().getString(R.string.share_name_replace), user.name + " ") + getContext().getString(R.string.share_fans_count,(String.valueOf(ConvertUtil.stringToLong(shareInfo.count)))) + getContext().getString(R.string.share_support_little);
			shareTexts.add(shareMessage);
		}
		// The third argument becomes the task's shareText, so sendMessageToFriends receives an
		// empty string for it.
		ShareInfoDownloadTask shareInfoDownloadTask = new ShareInfoDownloadTask(shareTexts, user.avatar, "");
		shareInfoDownloadTask.setFriendIds(frideIds);
		DownloadManager3.getInstance().download(user.avatar, shareInfoDownloadTask);
	}

	public void setUser(UserEntity user) {
		this.user = user;
	}

	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	/**
	 * Download callback that finishes the share; the content list and friend ids travel with it,
	 * so the send waits until the avatar download has ended.
	 */
	class ShareInfoDownloadTask extends DefaultDownloadListener<File> {

		private ArrayList<Object> shareContents;
		private String avatarUrl;
		private String shareText;
		private List<String> friendIds;

		public ShareInfoDownloadTask(ArrayList<Object> shareTexts, String avatarUrl, String userName) {
			this.shareContents = shareTexts;
			this.avatarUrl = avatarUrl;
			this.shareText = userName;
		}

		public void setFriendIds(List<String> friendIds) {
			this.friendIds = friendIds;
		}

		@Override
		public String getUrl() {
			return avatarUrl;
		}

		@Override
		public boolean onLoaded(String url, File data) {
			// a user without an avatar (an empty url, loaded as null) is shared without one
			String filePath = data != null ? data.getAbsolutePath() : null;
			sendMessageToFriends(shareContents, filePath, shareText, friendIds, defaultShareType);
			return true;
		}

		@Override
		public void onError3(String url, Exception exception) {
			// The toast uses the application context, and a set listener hears -1 under the
			// "friends" channel.
			ToastHelper.showToastWithDuration(
					LoochaApplication.getInstance(),
					R.string.share_fail, Toast.LENGTH_SHORT,
					1);
			if (listener != null) {
				listener.onShareResult("friends", -1);
			}
		}
	}

	public ShareInfoDialog(Context context) {
		super(context);
	}

	public ShareInfoDialog(Context context, int defaultShareType) {
		super(context, defaultShareType);
	}

}
