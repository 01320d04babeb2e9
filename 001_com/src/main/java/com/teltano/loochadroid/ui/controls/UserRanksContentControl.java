/*
 * Rankings list on AbstractAsyncControl whose hooks return only empty values (layout 0, query
 * token 0 and a null URI), while onCursorLoaded ignores the cursor it receives.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * 排行榜列表
 *
 */
public class UserRanksContentControl extends AbstractAsyncControl {
	public UserRanksContentControl(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	@Override
	public int getInflateLayout() {
		return 0;
	}

	@Override
	public int getAsyncQueryToken() {
		return 0;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return null;
	}

	@Override
	public void onCursorLoaded(Cursor cursor) {

	}
}
