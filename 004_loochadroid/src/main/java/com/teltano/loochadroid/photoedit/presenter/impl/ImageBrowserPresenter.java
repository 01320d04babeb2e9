/*
 * Drives an image or video picker. initUIData reads the picker options from the launching intent,
 * builds the shared mMediaData and starts a cursor load. When the load finishes, the directory
 * list goes to the view and, on the first load, the newest-items entry at position 0 is shown.
 * Counts, directory switches and selections all read mMediaData, so they depend on initUIData
 * having run first. Finishing returns the view's selected items as the activity result.
 */
package com.teltano.loochadroid.photoedit.presenter.impl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import com.teltano.loochadroid.photoedit.PhotoEditorContants;
import com.teltano.loochadroid.photoedit.R;
import com.teltano.loochadroid.photoedit.presenter.IPresenterImageBrowser;
import com.teltano.loochadroid.photoedit.view.IViewImageBrowser;
import com.teltano.loochadroid.utils.MediaData;
import com.teltano.loochadroid.utils.MediaInfo;

import java.io.File;
import java.util.List;

public class ImageBrowserPresenter extends LoaderPresenter<IViewImageBrowser> implements IPresenterImageBrowser<IViewImageBrowser> {
	MediaData<MediaInfo> mMediaData;
	int	mMediaFlag = 0;
	private int mLimit = PhotoEditorContants.PHOTO_SINGLE;
	boolean mGifFlag = false;
	/**
	 * A value of -1 means no directory has been chosen yet. initCursorFinished uses it to show
	 * position 0 only once, and getCurrentDirectory reports it as 0.
	 */
	private int mCurrentDirectory = -1;
	@Override
	public void initUIData() {
    	boolean takeCamera = true;
    	Intent intent = getContext().getIntent();
    	if (intent != null) {
    		mMediaFlag	= intent.getIntExtra("_select_media", 0);
    		mGifFlag 	= intent.getBooleanExtra("_photo_no_gif", false);
    		takeCamera 	= intent.getBooleanExtra("_photo_take_camera", true);
    		// A true boolean extra means unlimited selection. If the extra holds an int instead,
    		// the boolean read yields false and the int read supplies the limit, which defaults to
    		// single selection.
    		if(intent.getBooleanExtra("_photo_multi", false)){
    			mLimit = PhotoEditorContants.PHOTO_UNLIMITED;
    		}else{
    			mLimit = intent.getIntExtra("_photo_multi", PhotoEditorContants.PHOTO_SINGLE);
    		}
    	}
		mMediaData = new MediaData<MediaInfo>(MediaInfo.class, mMediaFlag, takeCamera);
		getView().initData(mLimit, mGifFlag);
		initLoader(R.id.id_query_images, null, loaderCallback);
	}

	@Override
	public void onDestroy() {
		mMediaData.clear();
		super.onDestroy();
	}

	@Override
	public int getMediaFlag(){
		return mMediaFlag;
	}

	@Override
	public int getFileCount(File file, int pos){
		// Position 0 is the newest-items entry and reports mNewestCount. Other positions count the
		// media grouped under the file's path, falling back to the newest count when no list is
		// found.
		int count = mMediaData.mNewestCount;
		if(pos != 0 && getView() != null && file != null){
			String path = file.getPath();
			if(path != null){
				List<MediaInfo> values = (List<MediaInfo>)mMediaData.getInfosByPath(path);
				if(values != null){
					count = values.size();
				}
			}
		}
		return count;
	}

	@Override
	public int getCurrentDirectory(){
		return mCurrentDirectory > 0 ? mCurrentDirectory : 0;
	}

	@Override
	public void changeDirectory(File file, int pos){
		mCurrentDirectory = pos;
		if(pos == 0){
			getView().changeDirectory(mMediaData.getNewestIds());
		}else{
			// A non-directory, or a path with no media list, leaves the view unchanged even though
			// mCurrentDirectory has already been updated.
			if (file != null && file.isDirectory()) {
				String localPath = file.getPath();
				List<MediaInfo> infos = mMediaData.getInfosByPath(localPath);
				if(infos != null){
					getView().changeDirectory(infos);
				}
			}
		}
	}

	@Override
	public void onItemSelected(boolean isGif, int position){
		if(mGifFlag && isGif){
			Toast.makeText(getContext().getProxyActivity(), R.string.not_select_gif, Toast.LENGTH_SHORT).show();
		}else{
			// In single-selection mode, a tap that checkToSelectOrNot answers false with completes
			// the selection immediately.
			if(!getView().checkToSelectOrNot(position) && mLimit == PhotoEditorContants.PHOTO_SINGLE){
				onSelectedImagesComplete();
			}
		}
	}
	
	private LoaderManager.LoaderCallbacks<Cursor> loaderCallback = new LoaderManager.LoaderCallbacks<Cursor>(){
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) {
			MediaData.MediaCursorLoader cursorLoader = new MediaData.MediaCursorLoader(getContext().getProxyActivity(), mMediaData);
	    	Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    	if(mMediaFlag == PhotoEditorContants.MEDIA_VIDEO){
	    		uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	    	}
	    	cursorLoader.setUri(uri);
	    	// When the no-GIF flag is set, rows whose MIME type ends in gif are excluded. Results
	    	// are sorted newest-added first.
	    	if(mGifFlag){
	    		cursorLoader.setSelection(MediaStore.Images.Media.MIME_TYPE + " not like '%gif'");
	    	}
			cursorLoader.setSortOrder(MediaStore.Images.Media.DATE_ADDED + " DESC");
			return cursorLoader;
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
			initCursorFinished();
		}

		@Override
		public void onLoaderReset(Loader<Cursor> loader) {

		}
	};
	
	void initCursorFinished(){
		// The update is skipped when the view or context is gone or the activity is finishing.
		if(getView() != null && getContext() != null && !getContext().getProxyActivity().isFinishing()){
			getView().setListData(LoaderPresenter.getFilesFromCollection(mMediaData.getPaths()));
			if(mCurrentDirectory == -1){
				changeDirectory(null, 0);
			}
		}
	}

	@Override
	public void onSelectedImagesComplete() {
		final Intent data = new Intent();
        data.putParcelableArrayListExtra("_file_list", getView().getSelectedImagePositions());
        getContext().getProxyActivity().setResult(Activity.RESULT_OK, data);
        getContext().finish();		
	}
}
