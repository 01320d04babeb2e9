/*
 * Declares a loading list screen fed by a Cursor with a delete flag, with calls to show an item's
 * detail or an edit result, and access to its BigWorldAdapter.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.ui.adapter.BigWorldAdapter;
import com.teltano.mvp.view.ListLoadingView;

public interface BigWorldView extends ListLoadingView {
    void setBigWorldData(Cursor cursor, boolean deleteBigWorld);
    void showDetail(String title,String content,String website,String adsUrl);
    void showBigWorldResult(boolean isEdit,String content,String title,String website,String mediaUrl,String log,String type);
    BigWorldAdapter getBigWorldAdapter();
    void notifyDataChanged();
}
