/*
 * Creates or updates a group on the server from a cached group, then applies the result locally.
 * upload needs a logged-in user id and uploads the logo first. It then posts to the new-group URL
 * when the group has no id and to the update URL otherwise. On status "0" it copies the returned
 * group into the cache and sets the no-disturb setting; for LEAGUE_VERIFY_GROUP groups it fills
 * the manager fields on creation, queues a GroupSaveTask on the database thread, and on creation
 * opens ActCampusNewGroupMsg. The result is 0, the numeric status code of an HTTP error, or -1.
 */
package com.teltano.loochadroid.sync;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMsg;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.database.DatabaseHelper2;
import com.teltano.loochadroid.database.DatabaseTasks;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.ServerResponseGroup;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.ChatRoomCacheProcessor;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.HashMap;
import java.util.List;

public class GroupSyncProcessor extends CacheProcessor<CacheGroup> {
	private String className = GroupSyncProcessor.class.getSimpleName();

	@Override
	public int upload(CacheGroup e, List<MContent> contents, Object action) throws Exception {
		String userId = LoochaCookie.getLoochaUserId();
		// Without a user id nothing is sent and -1 is returned.
		if (CommonTextUtils.isBlank(userId))
			return -1;
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("user_id", userId);
		paras.put("enterprise_id", "1");
		try {
			// The logo upload runs before the group post, so if it throws, no group request is
			// made and the catches below decide the result.
			e.logoId = CacheFileUploader.uploadAndGetId(false, e.logo, 2, UrlConstant.uploadAvatar);
			Group group = e.getGroup();
			// A blank group id means the group is new, and only an update carries group_id.
			boolean isAdd = CommonTextUtils.isBlank(group.id);
			ServerResponseGroup r = null;
			if (isAdd) {
				r = NewBaseProcessor.postToCloud(paras, UrlConstant.newEnterpriseGroup, group, ServerResponseGroup.class);
			} else {
				paras.put("group_id", group.id);
				r = NewBaseProcessor.postToCloud(paras, UrlConstant.updateEnterpriseGroup, group, ServerResponseGroup.class);
			}
			// throwException is false, so errors are not forwarded; only status "23" triggers the
			// once-per-pass toast.
			handleResponse(r, 200, false);
			if (r != null && "0".equals(r.getStatus())) {
				if (e.parserElement(r.group) && r.group.receiveMsg != null) {
					// The setting receives receiveMsg == 1, so 1 passes true and any other
					// non-null value passes false.
					CampusSettings.setGroupMessageNoDisturb(r.group.id, r.group.receiveMsg == 1);
				}
				if (e != null && String.valueOf(Group.LEAGUE_VERIFY_GROUP).equals(e.getVerify())) {
					if (isAdd) {
						User user = LoochaCookie.getLoginUser();
						e.managerAvatar = user.avatar;
						e.managerId = user.getId();
						e.managerName = user.name;
						e.enterprise_id = "1";
					}
					DatabaseHelper2.execute(new GroupSaveTask(e));
					if (TextUtils.equals(e.getVerify(), String.valueOf(Group.LEAGUE_VERIFY_GROUP)) && isAdd) {
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(LoochaApplication.getInstance(), ActCampusNewGroupMsg.class);
						intent.putExtra("group_Id", e.id);
						CampusActivityManager.launchIntent(LoochaApplication.getInstance(), intent);
					}
				}
				// Status "0" returns 0 even when the verify branch is skipped.
				return 0;
			}
		} catch (HttpRequestStatusException e1) {
			e1.printStackTrace();
			try {
				// A status code of "404" returns 404, while a non-numeric code falls through to
				// -1.
				return Integer.parseInt(e1.getStatusCode());
			} catch (NumberFormatException e2) {
				// skip
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return -1;
	}

	@Override
	public Class getEntityClass() {
		return CacheGroup.class;
	}

	/**
	 * Applies a synced group to the database on the database thread, setting its task priority at
	 * construction.
	 */
	public static class GroupSaveTask extends DatabaseTasks.DatabaseTask {
		private CacheGroup group;

		public GroupSaveTask(CacheGroup group) {
			this.group = group;
			this.setPriority(-1);
		}

		@Override
		public boolean execute() throws Exception {
			SQLiteDatabase db = DatabaseHelper2.getInstance().getWritableDatabase();
			// For a disabled group, the _groups row is deleted, and only if a row was removed is
			// its chat room set to state 6. The current user is then removed from the group set
			// under the group id and manager id joined with "|".
			if (String.valueOf(true).equals(group.disabled)) {
				int count = db.delete("_groups", "_id=?", new String[] { group.id });
				if (count > 0) {
					ChatRoomCacheProcessor chatRoomCacheProcessor = ProcessorFactory.getProcessor(ChatRoomCacheProcessor.class);
					chatRoomCacheProcessor.updateState(group.id, 6);
				}
				LoochaCookie.removeGroupMember("group_set", group.id+"|"+group.managerId, LoochaCookie.getLoochaUserId());
			} else {
				// A group that is not disabled has its row updated and its settings saved.
				ProcessorFactory.getProcessor(GroupProcessor.class).updateElement(group, group.id);
				CampusSettings.saveGroupSetting(group);
			}
			// Both branches return false.
			return false;
		}
	}
}
