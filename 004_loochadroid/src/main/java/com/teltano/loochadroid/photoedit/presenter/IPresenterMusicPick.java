/*
 * Presenter contract for a music picker: it counts audio per folder, switches the shown folder by
 * list position, and reports the chosen track.
 */
package com.teltano.loochadroid.photoedit.presenter;

import com.teltano.loochadroid.photoedit.ui.DLActFragmentBaseForPhotoEditor;
import com.teltano.loochadroid.utils.AudioInfo;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

import java.io.File;

public interface IPresenterMusicPick<V extends IView> extends IPresenter<DLActFragmentBaseForPhotoEditor, V> {
    void changeDirectory(File file, int position);

    int getFileCount(File file, int position);

    void onItemSelected(AudioInfo info);
}
