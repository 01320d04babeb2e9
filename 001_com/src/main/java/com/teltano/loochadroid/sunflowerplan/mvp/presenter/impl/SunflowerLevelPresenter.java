/*
 * Drives a sunflower level screen. It loads the user's current level or another chosen level, and
 * it submits start or finish requests for a task, then hands the results to a LevelTaskView. Each
 * request runs in a nested HTTPDataLoader subclass. That subclass's doHTTPDataLoadingTask calls
 * SunFlowerRepository, and its onLoadFinished calls back into a private handler here. Handlers
 * release the loader by id and check for status code "0" before they update the view. The
 * currentLevel field, filled by the current-level load, decides which loader a later level request
 * uses.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFTaskResult;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.data.SunFlowerRepository;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.SunflowerSharePresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.LevelTaskView;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGiftsHistory;
import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.ActGrowUpRecord;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.net.ConnectException;

public class SunflowerLevelPresenter extends BasePresenter2<LevelTaskView> implements SunflowerSharePresenter<LevelTaskView>,SunflowerPlanDialogView.OnDialogClosedListener{
	/**
	 * Parsed from the last successful current-level load and 0 until then, so a request for level
	 * 0 before any load is routed to the current-level loader.
	 */
	public int currentLevel;

	@Override
	public void initUIData() {
		super.initUIData();
		// Starts the current-level request once the UI is set up, and onCurrentLevelLoaded
		// receives its result.
		restartLoader(R.id.id_current_level,null, new CurrentLevelLoader(getContext(), this));
	}

	/**
	 * Needs a non-null wrapper with status "0" and a non-null entity; any other result leaves
	 * currentLevel and the view unchanged.
	 */
	private void onCurrentLevelLoaded(Loader<EntityWrapper<SFLevel>> loader, EntityWrapper<SFLevel> result){
		destroyLoader(loader.getId());
		if (result != null && TextUtils.equals(result.getStatusCode(),String.valueOf(0))){
			SFLevel sfLevel = result.getEntity();
			if(sfLevel != null ){
				// Cached so that loadShareByType can send a request for this same level back to
				// the current-level loader.
				currentLevel = ConvertUtil.stringToInt(sfLevel.level);
				getView().showLevel(sfLevel);
			}
		}
	}

	@Override
	public void showShareDialog(String orderId,String link,boolean isFinish) {
		Bundle bd = new Bundle();
		bd.putString("order_id",orderId);
		bd.putString("link",link);
		bd.putBoolean("_from",isFinish);
		restartLoader(R.id.id_submite_task,bd,new TaskSubmitLoader(getContext(),this));
	}

	@Override
	public void loadShareByType(int level) {
		// Example: with currentLevel 3, asking for 5 loads level "5" through SpecifiedLevelLoader
		// and ends in showLevelUp, while asking for 3 reloads the current level and ends in
		// showLevel.
		if(currentLevel!=level){
			Bundle bundle = new Bundle();
			bundle.putString("level", String.valueOf(level));
			// The level number itself is the loader id, so a repeated request for the same level
			// restarts that loader.
			restartLoader(level, bundle, new SpecifiedLevelLoader(getContext(), this));
		}else {
			restartLoader(R.id.id_current_level,null, new CurrentLevelLoader(getContext(), this));
		}
	}

	@Override
	public void loadSharePage() {
		// Only opens the grow-up record screen with need_wave_bg set; no request is made.
		Intent intent = new Intent(getContext(),ActGrowUpRecord.class);
		intent.putExtra("need_wave_bg",true);
		getContext().startActivity(intent);
	}

	@Override
	public void dismissShare() {
		Intent intent = new Intent(getContext(),ActGiftsHistory.class);
		getContext().startActivity(intent);

	}

	@Override
	public void onClosed(int dialogType,int extra,int which) {

	}

	/**
	 * Success ("0") shows the gift-success dialog, then the task result if one came back, then
	 * opens link when it is non-empty. Codes 6, 92004 and 92008 each map to their own failure
	 * string, and any other code shows nothing.
	 */
	private void onTaskSubmitted(Loader<EntityWrapper<SFTaskResult>> loader, EntityWrapper<SFTaskResult> result,String link){
		destroyLoader(loader.getId());

		if (TextUtils.equals(result.getStatusCode(), String.valueOf(0))) {
			getView().showResultDialog(0, null, getContext().getString(R.string.get_gift_success),null);
			if(result.getEntity() != null){
				getView().showTaskResult(result.getEntity());
			}
			if(!TextUtils.isEmpty(link)){
				shareWithText(link);
			}
		} else if (TextUtils.equals(result.getStatusCode(), String.valueOf(6))) {
			getView().showResultDialog(0, null, getContext().getString(R.string.get_gift_fail_6),null);
		}else if (TextUtils.equals(result.getStatusCode(), String.valueOf(92004))) {
			getView().showResultDialog(0, null, getContext().getString(R.string.get_gift_fail_92004),null);
		}else if (TextUtils.equals(result.getStatusCode(), String.valueOf(92008))) {
			getView().showResultDialog(0, null, getContext().getString(R.string.get_gift_fail_92008),null);
		}
	}

	@Override
	public void shareWithText(String link) {
		if(link != null && link.startsWith("wxlc://")){
			Intent intent = new Intent(getContext(), AppDelegate.getInstance().getUserActivity());
			intent.putExtra("intent_url",link);
			getContext().startActivity(intent);
		}else{
			Intent intent = new Intent(getContext().getPackageName()+".WEB_VIEW");
			intent.putExtra("intent_url",link);
			intent.putExtra("need_flag","false");
			getContext().startActivity(intent);
		}
	}

	/**
	 * Same checks as onCurrentLevelLoaded, but the level is shown as a level-up and currentLevel
	 * is left as it was.
	 */
	private void onLevelDetailLoaded(Loader<EntityWrapper<SFLevel>> loader, EntityWrapper<SFLevel> result){
		destroyLoader(loader.getId());
		if (result != null && TextUtils.equals(result.getStatusCode(),String.valueOf(0))){
			SFLevel sfLevel = result.getEntity();
			if(sfLevel != null ){
				getView().showLevelUp(sfLevel);
			}
		}
	}

	/**
	 * The loaders are static and reach the presenter only through getPresenter(), which they cast
	 * back to this class to call its private handlers.
	 */
	static class CurrentLevelLoader extends HTTPDataLoader {

		public CurrentLevelLoader(Context context, SunflowerLevelPresenter presenter) {
			super(context, presenter);
		}

		public SFLevel fetchCurrentLevel() throws
				ConnectException, HttpException, HttpRequestStatusException {

			SunFlowerRepository sunFlowerRepository = ProcessorFactory.getProcessor(SunFlowerRepository.class);
			return sunFlowerRepository.fetchCurrentLevel();
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchCurrentLevel();
		}

		@Override
		public void onLoadFinished(Loader loader, Object result) {
			// The base class handles the wrapper first, and the presenter callback runs after it.
			super.onLoadFinished(loader, (EntityWrapper) result);
			((SunflowerLevelPresenter)getPresenter()).onCurrentLevelLoaded((Loader<EntityWrapper<SFLevel>>) loader, (EntityWrapper) result);
		}
	}
	static class SpecifiedLevelLoader extends HTTPDataLoader {

		public SpecifiedLevelLoader(Context context, SunflowerLevelPresenter presenter) {
			super(context, presenter);
		}

		public SFLevel fetchLevel() throws
				ConnectException, HttpException, HttpRequestStatusException {
			// Reads the "level" string that loadShareByType put in the args.
			Bundle bd = getBundleArgs();
			String level = bd.getString("level");

			SunFlowerRepository sunFlowerRepository = ProcessorFactory.getProcessor(SunFlowerRepository.class);
			return sunFlowerRepository.fetchLevel(level);
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchLevel();
		}

		@Override
		public void onLoadFinished(Loader loader, Object result) {
			super.onLoadFinished(loader, (EntityWrapper) result);
			((SunflowerLevelPresenter)getPresenter()).onLevelDetailLoaded((Loader<EntityWrapper<SFLevel>>)loader, (EntityWrapper) result);
		}
	}

	static class TaskSubmitLoader extends HTTPDataLoader {

		public TaskSubmitLoader(Context context, SunflowerLevelPresenter presenter) {
			super(context, presenter);
		}

		public SFTaskResult fetchTaskResult() throws
				ConnectException, HttpException, HttpRequestStatusException {
			Bundle bd = getBundleArgs();
			String orderId = bd.getString("order_id");

			SunFlowerRepository sunFlowerRepository = ProcessorFactory.getProcessor(SunFlowerRepository.class);
			// "_from" is the isFinish flag from showShareDialog: false calls startTask and true
			// calls finishTask, both with the same order id.
			if (!bd.getBoolean("_from")) {
				return sunFlowerRepository.startTask(orderId);
			} else {
				return sunFlowerRepository.finishTask(orderId);
			}
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return fetchTaskResult();
		}

		@Override
		public void onLoadFinished(Loader loader, Object result) {
			// The share link comes from this loader's own Bundle args, not from the server result.
			super.onLoadFinished(loader, (EntityWrapper) result);
			((SunflowerLevelPresenter)getPresenter()).onTaskSubmitted((Loader<EntityWrapper<SFTaskResult>>) loader, (EntityWrapper) result,getBundleArgs().getString("link"));
		}
	}
}
