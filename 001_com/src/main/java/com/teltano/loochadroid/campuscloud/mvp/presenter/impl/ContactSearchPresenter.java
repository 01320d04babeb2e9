/*
 * Searches local contacts as the user types: a non-empty key restarts a cursor loader over the
 * contacts provider, and each finished cursor is handed to the view, while an empty key clears the
 * view with a null cursor. The search word reaches onCreateLoader in a Bundle under
 * "key_search_word".
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ContactSearchPresenterContract;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorRefreshView;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.mvp.presenter.content.BasePresenter2;

/**
 * Description:联系人搜索。
 */
public class ContactSearchPresenter extends BasePresenter2<CursorRefreshView> implements ContactSearchPresenterContract<CursorRefreshView> {

	private LoaderManager.LoaderCallbacks<Cursor> searchCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			// The bundle is always supplied by search. For key "li" the patterns are "%li%" (all),
			// "% li%" (value) and "li%" (alphabet).
			String key = bundle.getString("key_search_word");
			String all = "%" + key + "%";
			String value = "% " + key + "%";
			String alphabet = key + "%";
			CursorLoader cl = new CursorLoader(getContext());
			cl.setUri(ProviderUris.URI_CONTACTS);
			// Matches a pinyin word start, a mobile prefix, or the alias (or name if no alias) anywhere
			cl.setSelection("_user_state=? AND _friend_state=? AND (_pinyin like ? OR _mobile like ? OR case when _alias is not null and length(trim(_alias))>0 then _alias like ? else _name like ? end)");
			// Args bind in order: both state columns must equal 2, then value goes to _pinyin,
			// alphabet to _mobile, and all to both the _alias and the _name branch.
			cl.setSelectionArgs(new String[]{String.valueOf(2),String.valueOf(2),value,alphabet,all,all});
			cl.setSortOrder("_pinyin");
			return cl;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Skips the update when no view is attached.
			if(getView() != null){
				getView().updateCursor(data);
			}
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}

	};

	@Override
	public void search(String key) {
		// A null or empty key clears the list without starting a query.
		if(TextUtils.isEmpty(key)){
			getView().updateCursor(null);
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("key_search_word", key);
		restartLoader(R.id.local_data, bundle, searchCallbacks);
	}
}
