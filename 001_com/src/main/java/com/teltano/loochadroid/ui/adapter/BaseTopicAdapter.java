package com.teltano.loochadroid.ui.adapter;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * List adapter for topic rows. A row registers the adapter as its long-click listener, and the
 * long press is handed to onTopicLongClick.
 */
public abstract class BaseTopicAdapter extends BaseAdapter implements View.OnLongClickListener {

	@Override
	public boolean onLongClick(View view) {
		return onTopicLongClick(view);
	}

	public abstract boolean onTopicLongClick(View view);
}
