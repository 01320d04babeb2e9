/*
 * Runs community task actions (change state, resend, complete, cancel, delete and apply) as
 * background HTTP loaders, and turns each server reply into a toast. Each public action packs its
 * ids into a Bundle and restarts a loader under a fixed id. The matching static loader reads that
 * Bundle back in doHTTPDataLoadingTask and calls CommunityTaskApi. When it finishes, it passes the
 * EntityWrapper to a result handler on the presenter it reaches through getPresenter(). Every
 * handler destroys the loader first and treats status code "0" as success.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CommunityTaskApi;
import com.teltano.loochadroid.circle.cache.CircleTask;
import com.teltano.loochadroid.circle.presenter.TaskPresenter;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.SystemUtil;
import com.teltano.mvp.presenter.content.BasePresenter3;
import com.teltano.mvp.view.BaseView;

import java.net.ConnectException;

/**
 * Subclasses supply only the view type. The task actions and result handlers are implemented here
 * on top of BasePresenter3's restartLoader, destroyLoader, getContext and progress-dialog helpers.
 */
public abstract class BaseTaskPresenter<V extends BaseView> extends BasePresenter3<V> implements TaskPresenter<V> {

	/**
	 * Handles ChangeStateLoader's reply. Success needs a non-null wrapper whose code equals "0".
	 * TextUtils.equals treats a null code as unequal, so a null wrapper, a null code and any other
	 * code all give the failure toast.
	 */
	public void onChangeStateResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper) {
		// The loader is destroyed before branching, so its id is released whatever the outcome.
		destroyLoader(loader.getId());
		if(wrapper != null && TextUtils.equals(wrapper.getStatusCode(), String.valueOf(0))) {
			SystemUtil.scheduleToast(getContext().getString(R.string.str_process_success), 0, 1);
		} else {
			SystemUtil.scheduleToast(getContext().getString(R.string.str_process_fail), 0, 1);
		}
	}

	/**
	 * Loader started by changeTaskState. It sends community_id, task_id and state from its Bundle
	 * to setTaskStatus and reports to onChangeStateResult.
	 */
	static class ChangeStateLoader extends HTTPDataLoader {

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return changeState();
		}

		/**
		 * The cast makes Java pick the more specific EntityWrapper overload below, so this method
		 * does not call itself. A non-null result that is not an EntityWrapper would throw
		 * ClassCastException here.
		 */
		@Override
		public void onLoadFinished(Loader loader, Object object) {
			onLoadFinished(loader, (EntityWrapper<Void>)object);
		}

		public ChangeStateLoader(Context context, BaseTaskPresenter presenter){
			super(context, presenter);
		}


		/**
		 * Returns null because nothing from the call is needed; the handler looks only at the
		 * wrapper's status code.
		 */
		public Void changeState() throws ConnectException,HttpException,HttpRequestStatusException{
			String communityId = getBundleArgs().getString("community_id");
			String taskId = getBundleArgs().getString("task_id");
			// Bundle.getInt returns 0 when "state" is absent, so a missing state is sent to the
			// server as 0.
			int state = getBundleArgs().getInt("state");
			ProcessorFactory.getInstance(CommunityTaskApi.class).setTaskStatus(communityId, taskId,state);
			return null;
		}
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// Runs the base-class finish step first, then forwards to the presenter this loader
			// was constructed with.
			super.onLoadFinished(loader, wrapper);
			((BaseTaskPresenter)getPresenter()).onChangeStateResult(loader, wrapper);
		}
	}

	/**
	 * Receives replies from RevokeTaskLoader, the loader started by resendTask. It uses the same
	 * "0"-means-success rule as onChangeStateResult.
	 */
	public void onApplyResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper){
		destroyLoader(loader.getId());
		if(wrapper != null && TextUtils.equals(wrapper.getStatusCode(),String.valueOf(0))){
			SystemUtil.scheduleToast(getContext().getString(R.string.str_process_success), 0, 1);
		}else{
			SystemUtil.scheduleToast(getContext().getString(R.string.str_process_fail), 0, 1);
		}
	}

	/**
	 * Loader started by applyTask. It calls CommunityTaskApi.applyTask, and its reply goes to
	 * onRevokeResult, so apply replies get the per-code messages.
	 */
	static class ApplyTaskLoader extends HTTPDataLoader {

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return applyTask();
		}

		@Override
		public void onLoadFinished(Loader loader, Object object) {
			onLoadFinished(loader, (EntityWrapper<Void>)object);
		}

		public ApplyTaskLoader(Context context, BaseTaskPresenter presenter){
			super(context, presenter);
		}

		public Void applyTask() throws ConnectException,HttpException,HttpRequestStatusException{
			String communityId = getBundleArgs().getString("community_id");
			String taskId = getBundleArgs().getString("task_id");
			ProcessorFactory.getInstance(CommunityTaskApi.class).applyTask(communityId, taskId);
			return null;
		}
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			((BaseTaskPresenter)getPresenter()).onRevokeResult(loader, wrapper);
		}
	}

	/** Shows a specific message for known server error codes **/
	public void onRevokeResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper){
		destroyLoader(loader.getId());
		if(wrapper != null && TextUtils.equals(wrapper.getStatusCode(),String.valueOf(0))){
			SystemUtil.scheduleToast(getContext().getString(R.string.str_process_success), 0, 1);
		}else{
			// A null wrapper gets the generic failure toast. Non-zero codes are checked against
			// four known values, each shown with its own string through showShortToast instead of
			// scheduleToast.
			if(wrapper == null){
				SystemUtil.scheduleToast(getContext().getString(R.string.str_process_fail), 0, 1);
			}else if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(84281))){
				SystemUtil.showShortToast(getContext().getString(R.string.str_task_not_exist));
			}else if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(84286))){
				SystemUtil.showShortToast(getContext().getString(R.string.str_task_not_apply));
			}else if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(84287))){
				SystemUtil.showShortToast(getContext().getString(R.string.str_already_apply_task));
			}else if(TextUtils.equals(wrapper.getStatusCode(),String.valueOf(84212))){
				SystemUtil.showShortToast(getContext().getString(R.string.str_not_circle_user));
			}else if(!wrapper.handleAlert) {
				SystemUtil.scheduleToast(getContext().getString(R.string.str_process_fail), 0, 1);
			}
		}
	}

	/**
	 * Loader started by resendTask. It calls CommunityTaskApi.resendTask and reports to
	 * onApplyResult.
	 */
	static class RevokeTaskLoader extends HTTPDataLoader {

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return resendTask();
		}

		@Override
		public void onLoadFinished(Loader loader, Object object) {
			onLoadFinished(loader, (EntityWrapper<Void>)object);
		}

		public RevokeTaskLoader(Context context, BaseTaskPresenter presenter){
			super(context, presenter);
		}

		public Void resendTask() throws ConnectException,HttpException,HttpRequestStatusException{
			String communityId = getBundleArgs().getString("community_id");
			String taskId = getBundleArgs().getString("task_id");
			ProcessorFactory.getInstance(CommunityTaskApi.class).resendTask(communityId, taskId);
			return null;
		}
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader,wrapper);
			((BaseTaskPresenter)getPresenter()).onApplyResult(loader, wrapper);
		}
	}

	public void onCancelResult(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> wrapper){
		destroyLoader(loader.getId());
		// This is the only handler here that dismisses the interacting progress dialog.
		// completeTask, cancelTask and deleteTask open one, and all three of their loaders
		// report here.
		dismissInteractingProgressDialog();
		if(wrapper != null && TextUtils.equals(wrapper.getStatusCode(),String.valueOf(0))){
			SystemUtil.scheduleToast(getContext().getString(R.string.str_process_success), 0, 1);
		}else{
			SystemUtil.scheduleToast(getContext().getString(R.string.str_process_fail), 0, 1);
		}
	}

	/**
	 * Loader started by completeTask. It calls CommunityTaskApi.completeTask and reports to
	 * onCancelResult, which closes the dialog completeTask opened.
	 */
	static class CancelTaskLoader extends HTTPDataLoader {

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return completeTask();
		}

		@Override
		public void onLoadFinished(Loader loader, Object object) {
			onLoadFinished(loader, (EntityWrapper<Void>)object);
		}

		public CancelTaskLoader(Context context, BaseTaskPresenter presenter){
			super(context, presenter);
		}

		public Void completeTask() throws ConnectException,HttpException,HttpRequestStatusException{
			String communityId = getBundleArgs().getString("community_id");
			String taskId = getBundleArgs().getString("task_id");
			ProcessorFactory.getInstance(CommunityTaskApi.class).completeTask(communityId, taskId);
			return null;
		}
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			super.onLoadFinished(loader, wrapper);
			((BaseTaskPresenter)getPresenter()).onCancelResult(loader,wrapper);
		}
	}

	/**
	 * changeTaskState, resendTask, completeTask and applyTask all run under the single
	 * R.id.id_community loader id.
	 */
	@Override
	public void changeTaskState(CircleTask task, int state) {
		// The ids come from the CircleTask fields, so a null task throws NullPointerException here
		// before any loader starts.
		Bundle bundle = new Bundle();
		bundle.putString("community_id", task.communityId);
		bundle.putString("task_id", task.taskId);
		bundle.putInt("state", state);
		restartLoader(R.id.id_community, bundle, new ChangeStateLoader(getContext(), this));
	}

	@Override
	public void resendTask(String communityId, String taskId) {
		Bundle bundle = new Bundle();
		bundle.putString("community_id", communityId);
		bundle.putString("task_id", taskId);
		restartLoader(R.id.id_community, bundle, new RevokeTaskLoader(getContext(), this));
	}

	@Override
	public void completeTask(String communityId, String taskId) {
		showInteractingProgressDialog(R.string.str_process_now);
		Bundle bundle = new Bundle();
		bundle.putString("community_id", communityId);
		bundle.putString("task_id", taskId);
		restartLoader(R.id.id_community, bundle, new CancelTaskLoader(getContext(), this));
	}

	@Override
	public void openTaskDetail(String enterpriseId, String taskId) {
		// AppDelegate supplies the activity class. Request code 84 lets the launching activity's
		// onActivityResult tell this launch apart from others.
		Intent intent = new Intent(getContext(), AppDelegate.getInstance().getAboutActivity());
		intent.putExtra("enterprise_id", enterpriseId);
		intent.putExtra("task_id", taskId);
		getContext().startActivityForResult(intent, 84);
	}

	/**
	 * cancelTask and deleteTask share R.id.id_connect_mgr, separate from the id_community
	 * actions.
	 */
	@Override
	public void cancelTask(String communityId, String taskId, int state) {
		showInteractingProgressDialog(R.string.str_process_now);
		Bundle bundle = new Bundle();
		bundle.putString("community_id", communityId);
		bundle.putString("task_id", taskId);
		bundle.putInt("state", state);
		restartLoader(R.id.id_connect_mgr, bundle, new UpdateStateLoader(getContext(), this));
	}

	/**
	 * Loader started by cancelTask. It sends community_id, task_id and state (0 when absent) to
	 * CommunityTaskApi.cancelTask.
	 */
	static class UpdateStateLoader extends HTTPDataLoader {

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return updateState();
		}

		@Override
		public void onLoadFinished(Loader loader, Object object) {
			onLoadFinished(loader, (EntityWrapper<Void>)object);
		}

		public UpdateStateLoader(Context context, BaseTaskPresenter presenter){
			super(context, presenter);
		}

		public Void updateState() throws ConnectException,HttpException,HttpRequestStatusException{
			String communityId = getBundleArgs().getString("community_id");
			String taskId = getBundleArgs().getString("task_id");
			int state = getBundleArgs().getInt("state");
			ProcessorFactory.getInstance(CommunityTaskApi.class).cancelTask(communityId, taskId,state);
			return null;
		}
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// Routed to onCancelResult because that handler closes the dialog opened in
			// cancelTask.
			super.onLoadFinished(loader, wrapper);
			((BaseTaskPresenter)getPresenter()).onCancelResult(loader, wrapper);
		}
	}

	@Override
	public void deleteTask(String communityId, String messageId,String taskId) {
		showInteractingProgressDialog(R.string.str_process_now);
		Bundle bundle = new Bundle();
		bundle.putString("community_id", communityId);
		bundle.putString("task_id", taskId);
		// The loader passes communityId, messageId and taskId to the API in that order, the same
		// order as this method's parameters.
		bundle.putString("message_id", messageId);
		restartLoader(R.id.id_connect_mgr, bundle, new ReplyMessageLoader(getContext(), this));
	}

	/**
	 * Loader started by deleteTask. It reads the three ids from its Bundle and calls
	 * CommunityTaskApi.deleteTask.
	 */
	static class ReplyMessageLoader extends HTTPDataLoader {

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return deleteTask();
		}

		@Override
		public void onLoadFinished(Loader loader, Object object) {
			onLoadFinished(loader, (EntityWrapper<Void>)object);
		}

		public ReplyMessageLoader(Context context, BaseTaskPresenter presenter){
			super(context, presenter);
		}

		public Void deleteTask() throws ConnectException,HttpException,HttpRequestStatusException{
			String communityId = getBundleArgs().getString("community_id");
			String taskId = getBundleArgs().getString("task_id");
			String messageId = getBundleArgs().getString("message_id");
			ProcessorFactory.getInstance(CommunityTaskApi.class).deleteTask(communityId,messageId,taskId);
			return null;
		}
		@Override
		public void onLoadFinished(Loader loader, EntityWrapper wrapper) {
			// Routed to onCancelResult because that handler closes the dialog opened in
			// deleteTask.
			super.onLoadFinished(loader, wrapper);
			((BaseTaskPresenter)getPresenter()).onCancelResult(loader, wrapper);
		}
	}

	/**
	 * Like changeTaskState and resendTask, this opens no progress dialog, so its handler has none
	 * to close.
	 */
	@Override
	public void applyTask(String communityId, String taskId) {
		Bundle bundle = new Bundle();
		bundle.putString("community_id", communityId);
		bundle.putString("task_id", taskId);
		restartLoader(R.id.id_community, bundle, new ApplyTaskLoader(getContext(), this));
	}
}
