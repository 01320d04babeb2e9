/*
 * Binds CursorView to Cursor and adds a multi-select flag setter and an array setter for
 * PhotoChangeLoadableImageView.PhotoItem entries.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.ui.controls.download.PhotoChangeLoadableImageView;
import com.teltano.mvp.view.CursorView;

public interface PhotoChangeView extends CursorView<Cursor>{

	public void setMultiSelect(boolean isMultiSelect);
	/**
	 * Takes an array rather than a list, so the element count is fixed when the caller builds it.
	 */
	public void setPhotoItems(PhotoChangeLoadableImageView.PhotoItem[] photoItems);
}
