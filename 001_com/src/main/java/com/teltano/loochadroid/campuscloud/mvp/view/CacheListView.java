package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;

/**
 * A photo wall the user edits: T is what one page of it shows (a Cursor or a list of messages).
 */
public interface CacheListView<T> extends ListLoadingView {

	void setUserId(String userId);

	void setTemplateId(int templateId);

	void setItems(T items, boolean append);

	void showUploadProgress();

	void hideUploadProgress();

	void addItem(Object message);

	void removeItem(String messageId);
}
