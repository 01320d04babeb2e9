/*
 * Runs content-provider queries and updates off the calling thread through one shared
 * AsyncQueryHandler built on the application's ContentResolver. Each result goes to the listener
 * passed as the cookie. startGroupedQuery uses the listener's hashCode as the token, so a newer
 * query from the same listener cancels one not yet started. It also appends any GROUP BY clause to
 * the selection string.
 */
package com.teltano.loochadroid.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.teltano.loochadroid.LoochaApplication;

public class QueryHandler extends AsyncQueryHandler {

	public static interface QueryListener{

		void onQueried(Cursor cursor);

	}

	public static interface UpdateListener{

		void onUpdated(int type);

	}

	/**
	 * Built during class initialization, so the handler binds to the Looper of whichever thread
	 * first loads this class, and completion callbacks run on that thread.
	 */
	private static final QueryHandler instance = new QueryHandler(LoochaApplication.getInstance().getContentResolver());

	public static QueryHandler getInstance(){
		return instance;
	}

	private QueryHandler(ContentResolver resolver) {
		super(resolver);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		super.onQueryComplete(token, cookie, cursor);
		// The cursor reaches a listener only when the cookie is a QueryListener.
		if(cookie instanceof QueryListener){
			((QueryListener) cookie).onQueried(cursor);
		}
	}

	@Override
	protected void onUpdateComplete(int token, Object cookie, int result) {
		// The value passed as type is the row count the update reported.
		if(cookie instanceof UpdateListener){
			((UpdateListener) cookie).onUpdated(result);
		}
	}

	public void startGroupedQuery(QueryListener queryListener,Uri uri, String[] projection, String selection,
								  String[] selectionArgs, String groupBy, String orderBy){
		// Cancelling by the same hashCode token drops an earlier query from this listener if it
		// has not started yet.
		cancelOperation(queryListener.hashCode());
		if(groupBy!=null)
			selection+=" GROUP BY "+groupBy;
		super.startQuery(queryListener.hashCode(),queryListener,uri, projection, selection, selectionArgs, orderBy);
	}
}
