/*
 * Extends CampusPresenter with a file-open call, a flag setter and two upload variants.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.view.IView;

public interface TypedPresenter<V extends IView> extends CampusPresenter<V> {

    public void openFile(String fileType, String fileName);

    public void setFlag(String text, boolean flagged);

    /**
     * Takes a source path, a pre-file path, a display name, a file type and an extra string, all
     * as strings.
     */
    public void uploadWithMeta(String srcFilePath,String preFilePath,String displayFileName,String trueFileType,String extra);

    /**
     * Shares the first three parameters with uploadWithMeta but ends with a boolean flag instead
     * of the type and extra strings.
     */
    public void uploadFlagged(String srcFilePath,String preFilePath,  String displayFileName, boolean flagged);
}
