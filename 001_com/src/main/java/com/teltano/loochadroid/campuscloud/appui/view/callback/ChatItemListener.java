package com.teltano.loochadroid.campuscloud.appui.view.callback;

import android.view.View;

/**
 * Receives the taps of a list's rows: the tapped view, or the tapped view's id with the data the
 * row carries.
 */
public interface ChatItemListener {
	void onItemClick(View view);

	void onItemClick(int id, Object data);
}
