/*
 * A list-loading view that can swap in an emoji cursor, show a list of emoji details, and clear
 * its emoji selection.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface EmojiCursorView extends ListLoadingView {
	public void swapEmojiCursor(Cursor cursor);

	public void showEmojiItems(List<CacheEmojisDetail> emojisDetailInfos);

	public void clearEmojiSelection();

}
