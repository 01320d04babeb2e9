/*
 * A cursor view over DATA that also defines TabItem, a tab entry holding a position and its label.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.ui.adapter.TextTabAdapter;
import com.teltano.mvp.view.CursorView;

public interface TabView<DATA> extends CursorView<DATA> {
	/**
	 * Supplies its label to TextTabAdapter through getText, while position stays a plain public
	 * field.
	 */
	static class TabItem implements TextTabAdapter.TextItem {
		public int position;
		public String text;

		public TabItem(int position, String text) {
			this.position = position;
			this.text = text;
		}

		@Override
		public String getText() {
			return text;
		}
	}
}
