/*
 * Declares the presenter contract for a media browser tied to the photo editor fragment: the media
 * filter, per-directory counts, directory switching, item selection and finishing the selection.
 */
package com.teltano.loochadroid.photoedit.presenter;

import com.teltano.loochadroid.photoedit.ui.DLActFragmentBaseForPhotoEditor;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

import java.io.File;

public interface IPresenterImageBrowser<V extends IView> extends IPresenter<DLActFragmentBaseForPhotoEditor,V>{
	public int getMediaFlag();
	public int getFileCount(File file, int pos);
	public int getCurrentDirectory();
	public void changeDirectory(File file , int pos);
	public void onItemSelected(boolean isGif, int position);
	public void onSelectedImagesComplete();
}
