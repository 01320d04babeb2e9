/*
 * A list for picking one audio file. It starts with a query on the external MediaStore audio table
 * and lets the user browse into directories. Item taps go through AdapterMusicPick: a directory is
 * pushed onto dirStack and loaded by the adapter, and a file ends the hosting Activity with that
 * file as the result. goBack unwinds dirStack and reruns the MediaStore query once the stack is
 * empty. The context must be an Activity, because finishWithFile casts it.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.adapter.AdapterMusicPick;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

import java.util.ArrayList;
import java.util.Stack;

public class CampusMusicPickControl extends AbstractControl implements AdapterView.OnItemClickListener {
	protected Stack<CacheFile> dirStack = new Stack<CacheFile>();
	protected CacheFile currentDir = null;

	public CampusMusicPickControl(Context context) {
		super(context);
	}

	public CampusMusicPickControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		super.initView(context);
		getListView().setOnItemClickListener(this);
	}

	@Override
	public LoadContentAdapter getLoadContentAdapter() {
		if (contentAdapter == null) {
			contentAdapter = new AdapterMusicPick(getContext().getApplicationContext());
		}
		return (LoadContentAdapter) contentAdapter;
	}

	@Override
	public int getAsyncQueryToken() {
		return 99003;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	}

	@Override
	protected void startQuery() {
		// The token and URI are filled only when unset. No projection or selection is passed, and
		// args stay null when resetSelectionArgs adds none.
		if (queryToken == 0) {
			queryToken = getAsyncQueryToken();
		}
		if (queryUri == null) {
			queryUri = getAsyncQueryUri();
		}
		resetSelectionArgs();
		String[] args = null;
		if (selectionArgs.size() > 0) {
			args = new String[selectionArgs.size()];
			selectionArgs.toArray(args);
		}
		// Cancels any query still running under the same token before starting the new one.
		queryHandler.cancelOperation(queryToken);
		queryHandler.startQuery(queryToken, null, queryUri, null, null, args, getOrderBy());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (contentAdapter != null && contentAdapter instanceof AdapterMusicPick) {
			CacheFile cacheFile = ((AdapterMusicPick) contentAdapter).getFileAt(position);
			// Rows without a CacheFile, or with a null syncFile, are ignored.
			if (cacheFile != null && cacheFile.syncFile != null) {
				if (cacheFile.isDirectory()) {
					enterDirectory(cacheFile);
				} else {
					finishWithFile(cacheFile);
				}
			}
		}
	}

	protected void enterDirectory(CacheFile cacheFile) {
		pushDirectory(cacheFile);
		((AdapterMusicPick) contentAdapter).loadDirectory(cacheFile.localPath);
	}

	protected void pushDirectory(CacheFile cacheFile) {
		currentDir = cacheFile;
		dirStack.push(cacheFile);
	}

	/**
	 * Returns false only when no directory was entered, so the caller handles back itself. For
	 * example, after entering A and then B, the first call pops B and reloads A; the second pops
	 * A, clears currentDir and reruns the top-level query.
	 */
	public boolean goBack() {
		if (dirStack.isEmpty()) {
			return false;
		}
		dirStack.pop();
		if (!dirStack.isEmpty()) {
			currentDir = dirStack.peek();
			((AdapterMusicPick) contentAdapter).loadDirectory(currentDir.localPath);
			return true;
		}
		currentDir = null;
		startQuery();
		return true;
	}

	protected void finishWithFile(CacheFile cacheFile) {
		ArrayList<CacheFile> fileList = new ArrayList<CacheFile>();
		fileList.add(cacheFile);
		Intent intent = new Intent();
		// The file is sent twice: in a one-item list under "cacheFileList", and on its own under
		// "content".
		intent.putExtra("cacheFileList", fileList);
		intent.putExtra("content", cacheFile);
		((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
		((Activity) getContext()).finish();
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getResources().getDrawable(R.drawable.icon_muisc_play_divider);
	}

	@Override
	protected int getEmptyString() {
		return R.string.str_campus_music_pick_none;
	}
}
