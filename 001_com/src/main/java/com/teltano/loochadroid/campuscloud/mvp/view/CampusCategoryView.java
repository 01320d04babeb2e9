/*
 * A list-loading view whose adapter cursor can be swapped, and which reports the emoji download
 * holders currently selected.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.campuscloud.ui.adapter.EmojiDownloadAdapter;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface CampusCategoryView extends ListLoadingView {
	public void swapAdapterCursor(Cursor cursor);

	public List<EmojiDownloadAdapter.EmojiDownloadHolder> getSelectedItems();
}
