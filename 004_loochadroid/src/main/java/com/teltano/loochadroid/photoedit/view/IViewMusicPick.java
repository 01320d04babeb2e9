/*
 * Contract for an audio picker view that receives AudioInfo or file lists from a presenter and can
 * be told to show directories.
 */
package com.teltano.loochadroid.photoedit.view;

import com.teltano.loochadroid.utils.AudioInfo;
import com.teltano.mvp.view.IView;

import java.io.File;
import java.util.List;

public interface IViewMusicPick extends IView {
    public static int DIRECTORY_NEWEST = 0;

    public void changeDirectory(List<AudioInfo> files);

    public void setListData(List<File> files);

    public void showDirectory();
}
