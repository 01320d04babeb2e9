package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

/**
 * The users a pair was asked with, on one side or on both: rows as the complete pairs show them.
 */
public class ConversationsPairAdapter extends CompletePairAdapter {

	public ConversationsPairAdapter(Context context) {
		super(context);
	}
}
