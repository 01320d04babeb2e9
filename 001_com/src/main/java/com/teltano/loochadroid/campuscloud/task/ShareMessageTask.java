/*
 * Shares a message with a list of friends in the two phases of a LoochaAsyncTask. doInBackground
 * pulls share info from the MContents entry of type 54. onPostExecute turns the friend list into
 * ids and starts a ShareToFriendsTask. Nothing is sent when the friend list is empty, the entry is
 * missing, or the message id is blank.
 */
package com.teltano.loochadroid.campuscloud.task;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.ui.controls.a.ShareToFriendsTask;

import java.util.ArrayList;

public class ShareMessageTask extends LoochaAsyncTask {

	private ArrayList<CacheFriend> friends;
	private MContents contents;

	public ShareMessageTask(ArrayList<CacheFriend> friends, MContents contents) {
		this.friends = friends;
		this.contents = contents;
	}

	/**
	 * Returns null, so no send happens, when friends is null or empty or no content of type 54
	 * exists. The cast expects that entry's base to be a PMShareMessageInfo.
	 */
	protected PMShareMessageInfo buildShareInfo(Void... params) {
		PMShareMessageInfo shareInfo = null;
		if (friends != null && !friends.isEmpty()) {
			MContent mc = contents
					.getMContentByType(54);
			if (mc != null) {
				shareInfo = (PMShareMessageInfo) mc.getBase();
			}
		}
		return shareInfo;
	}

	@Override
	protected void onPostExecute(Object result) {
		sendShareMessage((PMShareMessageInfo) result);
	}

	protected void sendShareMessage(PMShareMessageInfo shareInfo) {
		if (shareInfo != null) {
			ArrayList<Long> friendIds = new ArrayList<Long>();
			for (CacheFriend cf : friends) {
				// Each friend id is widened to long, and the list keeps the friends' order.
				friendIds.add((long) cf.getFriend_id());
			}
			String msgId = shareInfo.message_id;
			// maxId is 1 when the message_type, converted to an int, counts as an information
			// type, and 0 otherwise.
			int maxId = CacheSpaceMessage.isInformationType(ConvertUtil
					.stringToInt(shareInfo.message_type)) ? 1 : 0;
			if (!CommonTextUtils.isBlank(msgId) && !friendIds.isEmpty()) {
				new ShareToFriendsTask(msgId, maxId, friendIds).execute(
						2, new Void[0]);
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return buildShareInfo((Void[]) params);
	}
}
