/*
 * Declares a loading list screen fed by a Cursor and told its classify id and master flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.mvp.view.ListLoadingView;

public interface ClassifyResultView extends ListLoadingView {
    void setResultData(Cursor cursor);
    void setClassifyId(String classifyId);
    void setMaster(Integer isMaster);
}
