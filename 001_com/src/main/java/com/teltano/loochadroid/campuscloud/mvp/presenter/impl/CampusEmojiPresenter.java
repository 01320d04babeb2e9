/*
 * Presents the emoji panel list: a cursor query over the emoji provider fills the view, deletions
 * run through a separate loader, and two menu ids open the sorting and purchase-history screens.
 * initUIData starts the query loader, and its callbacks pass a non-empty cursor to the view.
 * deleteEmoji puts the chosen item in a Bundle for DeleteEmojiLoader, which reads it back, asks
 * EmojiPanelService to delete it, and then has the presenter destroy the loader. Each of the three
 * user actions logs a StatisticsAgentUtil event code before it acts.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiBuyHistory;
import com.teltano.loochadroid.campuscloud.appui.ActCampusEmojiSorting;
import com.teltano.loochadroid.campuscloud.mvp.presenter.EmojiPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorLoadingView;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.EmojiPanelService;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class CampusEmojiPresenter extends BasePresenter2<CursorLoadingView> implements EmojiPresenter2<CursorLoadingView>{

	/**
	 * Query callbacks started from initUIData; rows come from URI_EMOJIS ordered by the _order
	 * column ascending, so the view lists them in their stored sort position.
	 */
	private LoaderManager.LoaderCallbacks<Cursor> emojiQueryCallbacks = new LoaderManager.LoaderCallbacks<Cursor>(){

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			CursorLoader cl = new CursorLoader(getContext());
			cl.setUri(ProviderUris.URI_EMOJIS);
			cl.setSortOrder("_order ASC");
			return cl;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			// moveToFirst fails on an empty cursor, so an empty result never reaches showCursor; a
			// non-empty one arrives positioned on its first row.
			if(cursor != null && cursor.moveToFirst()){
				getView().showCursor(cursor);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {
			
		}
		
	};
	
	@Override
	public void initUIData() {
		super.initUIData();
		initLoader(R.id.id_query, null, emojiQueryCallbacks);
	}
	
	@Override
	public void deleteEmoji(CacheEmojisDetail detail) {
		StatisticsAgentUtil.onEvent(getContext(), "E_11_3_1");
		Bundle bundle = new Bundle();
		bundle.putSerializable("cache_element", detail);
		// The item travels under the key "cache_element", the same key deleteEmojiInBackground
		// reads; the id_delete loader is restarted on each call so every delete gets its own run
		// with its own bundle.
		restartLoader(R.id.id_delete, bundle, new DeleteEmojiLoader(getContext(),this));
	}

	@Override
	public void openSorting(int id) {

		// Only the id_setting id opens the sorting screen; any other id does nothing.
		if (id == R.id.id_setting) {
			StatisticsAgentUtil.onEvent(getContext(), "E_11_3_3");
			Intent intent = new Intent(getContext(), ActCampusEmojiSorting.class);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}
	
	@Override
	public void openHistory(int id) {
		if (id == R.id.id_history) {
			StatisticsAgentUtil.onEvent(getContext(), "E_11_3_2");
			Intent intent = new Intent(getContext(), ActCampusEmojiBuyHistory.class);
			CampusActivityManager.launchIntent(getContext(), intent);
		}
	}

	/**
	 * Static, so it keeps no implicit reference to the presenter and reaches it only through
	 * getPresenter, which onDeleteFinished checks for null.
	 */
	static class DeleteEmojiLoader extends PresenterDataLoader{

		public DeleteEmojiLoader(Context context, CampusEmojiPresenter presenter) {
			super(context, presenter);
		}

		@Override
		public Object loadInBackground() {
			return deleteEmojiInBackground();
		}
		
		@Override
		public void onLoadFinished(Loader loader, Object obj) {
			onDeleteFinished(loader, (Void) obj);
		}
		
		/**
		 * Destroys the finished delete loader by its own id; skipped when no presenter is
		 * attached.
		 */
		public void onDeleteFinished(Loader<Void> loader, Void obj){
			if(getPresenter() != null){
				((CampusEmojiPresenter)getPresenter()).destroyLoader(loader.getId());
			}
		}
		
		/**
		 * Called from loadInBackground; returns null because the delete has no result to deliver.
		 */
		public Void deleteEmojiInBackground(){
			CacheEmojisDetail cacheDetail = (CacheEmojisDetail)getBundleArgs().getSerializable("cache_element");
			ProcessorFactory.getProcessor(EmojiPanelService.class).deleteEmoji(cacheDetail);		
			return null;
		}
	}
}
