/*
 * Presents a bet-style space message and turns user actions into server calls, each run through
 * its own Android loader. Building the cache data starts a detail refresh, and an accept-challenge
 * event for the same message id starts it again; when the refresh finishes, onDetailLoadFinished
 * sets detailLoaded. Each server action builds a Bundle that carries messageId and hands a loader
 * to restartLoader. The loader reads the Bundle back, calls SpaceMessageCachePresenter, and
 * reports completion to a presenter callback that destroys the loader. The presenter registers
 * with EventBus in initUIData and unregisters in onDestroy.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPKEditor;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageCachePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceMessageActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.LikeView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.loochadroid.model.IDEvent;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.tasks.HTTPDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.net.ConnectException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each server action has its own loader id: load_compete_detail, id_button_prefer and
 * id_bet_score. Each completion callback destroys its own id again, so the next call of that
 * action starts from a new loader.
 */
public class SpaceMessageBetPresenter extends SpaceMessagePresenter3<CacheSpaceMessage, LikeView<CacheSpaceMessage>> implements SpaceMessageActionPresenter<CacheSpaceMessage,LikeView<CacheSpaceMessage>> {

	/**
	 * Gates isDetailLoaded. It stays false until the detail refresh has finished, or until
	 * setDetailLoaded changes it.
	 */
	boolean detailLoaded = false;

	/**
	 * Building the cache data also starts the server refresh, through createMessage.
	 */
	@Override
	protected CacheSpaceMessage createCacheData() {
		return createMessage();
	}

	@Override
	public void initUIData() {
		super.initUIData();
		// EventBus throws when the same subscriber is registered twice; the empty catch stops a
		// repeated initUIData from failing.
		try{
			EventBus.getDefault().register(this);
		}catch (Exception e){}
	}

	/**
	 * Runs on the main thread. Only acceptChallengeAction events whose id equals this messageId
	 * reload the detail; a null id on either side is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(IDEvent event) {
		if (TextUtils.equals(BroadcastActions.acceptChallengeAction,event.getAction())){
			String id = event.getId();
			if (messageId!=null && id!=null && id.equals(messageId)){
				prepareAdd();
			}
		}
	}

	@Override
	protected Uri getQueryUri() {
		return ProviderUris.SPACE_MESSAGE_URI;
	}

	// Starts loading the detail from the server and returns an empty message meanwhile.
	protected CacheSpaceMessage createMessage() {
		prepareAdd();
		return new CacheSpaceMessage();
	}

	@Override
	protected Class getProcessorClass() {
		return SpaceMessageProcessor.class;
	}

	/**
	 * True only after a detail refresh has finished or after setDetailLoaded(true). prepareAdd
	 * does not reset it, so a second refresh starts while it is still true.
	 */
	@Override
	public boolean isDetailLoaded() {
		return detailLoaded;
	}

	@Override
	public void prepareAdd(){
		// MessageDetailLoader reads message_id back from this Bundle; a null messageId is passed
		// on unchanged.
		Bundle args = new Bundle();
		args.putString("message_id",this.messageId);
		restartLoader(R.id.load_compete_detail,args,new MessageDetailLoader(getContext(),this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Refreshes the message on the server side and yields no data. requestDetail returns null, and
	 * onLoadFinished ignores the wrapper and only reports completion.
	 */
	static class MessageDetailLoader extends HTTPDataLoader{
		public MessageDetailLoader(Context context, SpaceMessageBetPresenter presenter) {
			super(context, presenter);
		}

		public Void requestDetail() throws ConnectException, HttpException, HttpRequestStatusException{
			Bundle bundleArgs = getBundleArgs();
			String messageId = bundleArgs.getString("message_id");
			SpaceMessageCachePresenter cacheResolver = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
			cacheResolver.refreshSpaceMessages(messageId);
			return null;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestDetail();
		}

		@Override
		public void onLoadFinished(Loader loader,EntityWrapper entity){
			((SpaceMessageBetPresenter)getPresenter()).onDetailLoadFinished(loader);
		}
	}

	/**
	 * Frees the finished loader's id and marks the detail as loaded; the refreshed message itself
	 * is not read here.
	 */
	public void onDetailLoadFinished(Loader<EntityWrapper<Void>> loader) {
		destroyLoader(loader.getId());
		detailLoaded = true;
	}

	@Override
	public void setDetailLoaded(boolean value){
		this.detailLoaded = value;
	}

	@Override
	public void removeText(String value){
		// The value argument travels under the userId key and, with messageId, reaches
		// markSpaceMessageRead inside PreferLoader.
		PreferLoader pl = new PreferLoader(getContext(),this);
		Bundle args = new Bundle();
		args.putString("message_id",this.messageId);
		args.putString("userId",value);
		restartLoader(R.id.id_button_prefer,args,pl);
	}

	@Override
	public void addMember(CacheUser user){
		if (user!=null){
			ApplicationUtil.openUserPage(getContext(),user);
		}
	}


	/**
	 * Same pattern as MessageDetailLoader: it returns null, and its completion only destroys the
	 * loader.
	 */
	static class PreferLoader extends HTTPDataLoader{
		public PreferLoader(Context context, SpaceMessageBetPresenter presenter) {
			super(context, presenter);
		}

		public Void requestPrefer() throws ConnectException, HttpException, HttpRequestStatusException{
			Bundle bundleArgs = getBundleArgs();
			String messageId = bundleArgs.getString("message_id");
			String userId = bundleArgs.getString("userId");
			SpaceMessageCachePresenter cacheResolver = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
			cacheResolver.markSpaceMessageRead(messageId, userId);
			return null;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestPrefer();
		}

		@Override
		public void onLoadFinished(Loader loader,EntityWrapper entity){
			((SpaceMessageBetPresenter)getPresenter()).onPreferLoadFinished(loader);
		}
	}

	public void onPreferLoadFinished(Loader<EntityWrapper<Void>> loader) {
		destroyLoader(loader.getId());
	}

	@Override
	public void startEdit(){
		// current() may be null before a message is loaded, and then nothing opens. The editor
		// gets the message, the signed-in user id, and space_type and message_type as the strings
		// "0" and "4000".
		CacheSpaceMessage cacheSpaceMessage = current();
		if (cacheSpaceMessage!=null){
			Intent intent = new Intent(getContext(), ActPKEditor.class);
			intent.putExtra("space_type",String.valueOf(0));
			intent.putExtra("message_type", String.valueOf(4000));
			intent.putExtra("owner_id", LoochaCookie.getLoochaUserId());
			intent.putExtra("cache_element",cacheSpaceMessage);
			CampusActivityManager.launchIntent(getContext(),intent);
		}
	}

	@Override
	public void updateText(String id,String text){
		// id is sent as userId and text as score; both reach updateSpaceMessageStatus unchanged,
		// as strings.
		BetScoreLoader betScoreLoader = new BetScoreLoader(getContext(),this);
		Bundle args = new Bundle();
		args.putString("message_id",this.messageId);
		args.putString("userId",id);
		args.putString("score",text);
		restartLoader(R.id.id_bet_score,args,betScoreLoader);
	}

	/**
	 * Bet submission loader; it returns null, so onBetLoadFinished only frees id_bet_score.
	 */
	static class BetScoreLoader extends HTTPDataLoader{
		public BetScoreLoader(Context context, SpaceMessageBetPresenter presenter) {
			super(context, presenter);
		}

		public Void requestBet() throws ConnectException, HttpException, HttpRequestStatusException{
			Bundle bundleArgs = getBundleArgs();
			String messageId = bundleArgs.getString("message_id");
			String userId = bundleArgs.getString("userId");
			String score = bundleArgs.getString("score");
			SpaceMessageCachePresenter cacheResolver = ProcessorFactory.getProcessor(SpaceMessageCachePresenter.class);
			cacheResolver.updateSpaceMessageStatus(messageId, userId, score);
			return null;
		}

		@Override
		public Object doHTTPDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
			return requestBet();
		}

		@Override
		public void onLoadFinished(Loader loader,EntityWrapper entity){
			((SpaceMessageBetPresenter)getPresenter()).onBetLoadFinished(loader);
		}
	}

	public void onBetLoadFinished(Loader<EntityWrapper<Void>> loader) {
		destroyLoader(loader.getId());
	}
}
