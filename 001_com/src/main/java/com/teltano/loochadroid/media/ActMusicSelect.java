/*
 * Lets the user pick music files and returns them as CacheFile objects in the "_result_file_list"
 * extra. FileListManager fills the pull-to-refresh list and asks this activity, through isSelected
 * and toggleSelection, which files are picked. MediaSelection keeps the picks as file URIs under
 * the "select_limit" cap and reports the count to onIndexChanged. With a limit of 1 the upload
 * button is hidden and the first pick returns at once.
 */
package com.teltano.loochadroid.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.utils.ToastCompat;

import java.io.File;
import java.util.ArrayList;

public class ActMusicSelect extends ActSlidingFrame implements View.OnClickListener, FileSelectionListener,IndexChangeListener{
	PullToRefreshRecyclerView recyclerList;
	FileListManager musicLoader;
	MediaSelection selection;
	/**
	 * Defaults to no practical limit when the "select_limit" extra is absent.
	 */
	int selectLimit = Integer.MAX_VALUE;
	TextView uploadButton;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_gallery_select_music);
		setTitleResource(R.string.str_select_music);

		uploadButton = (TextView) findViewById(R.id.id_upload_text);
		uploadButton.setOnClickListener(this);

		recyclerList = (PullToRefreshRecyclerView) findViewById(R.id.id_list);
		WrapLinearLayoutManager manager = new WrapLinearLayoutManager(this, WrapLinearLayoutManager.VERTICAL, false);
		recyclerList.getRefreshableView().setLayoutManager(manager);
		if(getIntent() != null){
			selectLimit = getIntent().getIntExtra("select_limit", Integer.MAX_VALUE);
		}
		if (selectLimit == 1) {
			uploadButton.setVisibility(View.GONE);
		}
		selection = new MediaSelection();
		selection.setListener(this);
		selection.setMaxCount(selectLimit);
		musicLoader = new FileListManager();
		musicLoader.attach(this, recyclerList, this);
		musicLoader.restartLoading();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.id_upload_text) {
			uploadSelected();
		}
	}

	/**
	 * Returns the picked files to the caller, or shows a toast and stays open when nothing is
	 * picked.
	 */
	private void uploadSelected() {
		ArrayList<CacheFile> files = collectSelectedFiles();
		if (files.isEmpty()) {
			ToastCompat.makeToast(this, getResources().getString(R.string.str_please_select_pciture), Toast.LENGTH_SHORT, ToastCompat.ToastPriority.NORMAL).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("_result_file_list", files);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	private ArrayList<CacheFile> collectSelectedFiles() {
		ArrayList<CacheFile> result = new ArrayList<CacheFile>();
		if (selection != null) {
			for (Uri uri : selection.getUris()) {
				String path = FileType.getPathFromUri(this, uri);
				// Each picked URI is turned back into a path and wrapped with type code 4 and no
				// metadata.
				CacheFile file = CacheFile.createLocalCacheFile(path, 4, null);
				result.add(file);
			}
		}
		return result;
	}

	@Override
	public void onIndexChanged(int count) {
		if (count > 0) {
			uploadButton.setText(getResources().getString(R.string.str_upload_count, String.valueOf(count)));
		} else {
			uploadButton.setText(getResources().getString(R.string.str_upload));
		}
	}

	@Override
	public boolean isSelected(String filePath) {
		// Builds the URI the same way toggleSelection does, so equal paths compare equal within
		// the selection.
		Uri uri = Uri.fromFile(new File(filePath));
		return selection.containsUri(uri);
	}

	@Override
	public void toggleSelection(String filePath) {
		Uri uri = Uri.fromFile(new File(filePath));
		if (selection.containsUri(uri)) {
			selection.removeUri(uri);
		} else {
			selection.addUri(uri);
		}
		// with a single-item limit the choice is returned right away
		if (selectLimit == 1 && selection.getUriCount() > 0) {
			uploadSelected();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(musicLoader != null){
			musicLoader.stopLoading();
		}
	}
}
