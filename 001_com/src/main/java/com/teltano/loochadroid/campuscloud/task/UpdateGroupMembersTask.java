/*
 * Saves a list of group members through GroupMemberProcessor off the UI thread. The integer it
 * returns is passed to an UploadListener, if that listener is still referenced, before the base
 * onPostExecute runs.
 */
package com.teltano.loochadroid.campuscloud.task;

import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.utils.AsyncTasks;

import java.lang.ref.WeakReference;
import java.util.List;

public class UpdateGroupMembersTask extends AsyncTasks.LoochaAsyncTask {
	private List<GMember> members;
	/**
	 * Weak, so the task does not keep the listener alive. A collected listener is skipped.
	 */
	private WeakReference<UploadListener> listenerRef;

	public UpdateGroupMembersTask(List<GMember> members, UploadListener listener) {
		this.members = members;
		listenerRef = new WeakReference<UploadListener>(listener);
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		return saveMembers((Void[]) objects);
	}

	@Override
	protected void onPostExecute(Object o) {
		onMembersSaved((Integer) o);
	}

	/**
	 * The members list given to the constructor is used; the task arguments are ignored.
	 */
	protected Integer saveMembers(Void... params) {
		return ProcessorFactory.getProcessor(GroupMemberProcessor.class)
				.saveMembers(members);
	}

	protected void onMembersSaved(Integer result) {
		if (listenerRef != null && listenerRef.get() != null) {
			listenerRef.get().onResult(result);
		}
		// The base onPostExecute runs after the listener has been told.
		super.onPostExecute(result);
	}
}
