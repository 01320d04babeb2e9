/*
 * Contract a media grid view fulfils so a presenter can hand it MediaInfo lists, forward taps for
 * selection, read back the selected content URIs and call initData with a flag and a take-camera
 * switch.
 */
package com.teltano.loochadroid.photoedit.view;

import android.net.Uri;

import com.teltano.loochadroid.utils.MediaInfo;
import com.teltano.mvp.view.IView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface IViewImageBrowser extends IView {
    public static int DIRECTORY_NEWEST = 0;

    public void changeDirectory(List<MediaInfo> files);

    public void setListData(List<File> files);

    public boolean checkToSelectOrNot(int position);

    public ArrayList<Uri> getSelectedImagePositions();

    public void initData(int flag, boolean takeCamera);
}
