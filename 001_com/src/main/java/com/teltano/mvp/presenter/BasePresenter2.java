/*
 * Contract for an input-panel presenter typed by its Context and IView. Callers register file,
 * record and emoji listeners through the setters, then drive the panel through the record, pick
 * and clear actions, checking isRecordDialogShowing for the record dialog's state.
 */
package com.teltano.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.view.emoji.EmoSelectedListener;
import com.teltano.mvp.view.IView;

import java.util.List;

public interface BasePresenter2<T extends Context, V extends IView> extends IPresenter<T, V> {

    public interface FileRemoveListener {
        void onFileRemoved(CacheFile file);
    }

    public interface FileChooseListener {
        void onFileChosen(CacheFile file);
    }

    /**
     * Offers both a single-file and a batch callback for files added to the list.
     */
    public interface FileListListener {
        void onFileAdded(CacheFile file);

        void onFilesAdded(List<CacheFile> files);
    }

    public interface FileSelectListener {
        void onFileSelected(CacheFile file);
    }

    public void addFace(FaceObject a_item);

    public void setRecordListener(DialogAudioRecord.RecordListener l);

    public void setEmoSelectedListener(EmoSelectedListener l);

    /**
     * Takes the FileRemoveListener; setCallback and setSender below take the list and choose
     * listeners.
     */
    public void setBasicListener(FileRemoveListener l);

    public void setCallback(FileListListener callback);

    public void setSender(FileChooseListener sender);

    /**
     * The input panel's actions: the voice record dialog and the music, image and video pickers.
     */
    public void showRecordDialog();

    public void cancelRecording();

    public void pickMusic();

    public void pickImages();

    public void checkStorageAndPickOne();

    public void pickVideo();

    public void onClear();

    boolean isRecordDialogShowing();
}
