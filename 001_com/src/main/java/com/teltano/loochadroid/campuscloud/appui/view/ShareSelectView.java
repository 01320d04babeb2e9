/*
 * Inflates a row of six ShareItemViews, tags each with its position and keeps at most one
 * selected, starting with position 3. Clicks toggle the selection through selectItem.
 * getSelectShareKey maps the selected position to a fixed key string, and when shareImmediately is
 * set each click also passes that key to the OnShareListener.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;

import java.util.ArrayList;
import java.util.List;

public class ShareSelectView extends LinearLayout implements View.OnClickListener {

	public interface OnShareListener {

		void onShareSelected(String shareKey);

	}

	OnShareListener shareListener;
	/**
	 * A view's list position equals the tag set in bindItem, because items are added in tag order
	 * from 0 to 5.
	 */
	List<ShareItemView> itemViews = new ArrayList<ShareItemView>();
	int selectedIndex = -1;
	boolean shareImmediately = false;

	public ShareSelectView(Context context) {
		this(context, null);
	}

	public ShareSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_share_select, this);
		// The bindItem calls must stay in index order so that itemViews.get(i) is the view tagged
		// i.
		bindItem((ShareItemView) findViewById(R.id.id_ss_friend), 0);
		bindItem((ShareItemView) findViewById(R.id.id_ss_group), 1);
		bindItem((ShareItemView) findViewById(R.id.id_ss_weichat_friend), 2);
		ShareItemView circle = (ShareItemView) findViewById(R.id.id_ss_weichat_circle);
		bindItem(circle, 3);
		bindItem((ShareItemView) findViewById(R.id.id_ss_qq), 4);
		bindItem((ShareItemView) findViewById(R.id.id_ss_qzone), 5);

		// The default selection is set directly, without going through selectItem.
		circle.setSelected(true);
		selectedIndex = 3;
	}

	public void clearSelection() {
		// Unselects the currently selected item, if any, before marking that nothing is selected.
		if (selectedIndex > -1) {
			itemViews.get(selectedIndex).setSelected(false);
		}
		selectedIndex = -1;
	}

	public void setShareImmediately(boolean shareImmediately) {
		this.shareImmediately = shareImmediately;
	}

	public void setShareListener(OnShareListener shareListener) {
		this.shareListener = shareListener;
	}

	/**
	 * Tapping the selected item clears the selection, and tapping another moves it there: with 3
	 * selected, a tap on 4 selects 4, and a second tap on 4 gives -1.
	 */
	private void selectItem(int itemIndex) {
		if (selectedIndex > -1) {
			if (selectedIndex != itemIndex) {
				itemViews.get(itemIndex).setSelected(true);
				itemViews.get(selectedIndex).setSelected(false);
				selectedIndex = itemIndex;
			} else {
				itemViews.get(itemIndex).setSelected(false);
				selectedIndex = -1;
			}
		} else {
			itemViews.get(itemIndex).setSelected(true);
			selectedIndex = itemIndex;
		}
	}

	private void bindItem(ShareItemView itemView, Integer index) {
		itemView.setOnClickListener(this);
		itemView.setTag(R.id.id_position, index);
		itemViews.add(itemView);
	}

	@Override
	public void onClick(View v) {
		Integer index = (Integer) v.getTag(R.id.id_position);
		// The range check keeps itemViews.get inside the six bound views.
		if (index > -1 && index < itemViews.size()) {
			selectItem(index);
		}
		// The listener fires after the selection changes, even when the click cleared it; the key
		// is then the empty string from the default case.
		if (shareImmediately && shareListener != null) {
			shareListener.onShareSelected(getSelectShareKey());
		}
	}

	/**
	 * Index 0 gives null, while no selection gives an empty string, so callers see two different
	 * values that carry no key.
	 */
	public String getSelectShareKey() {
		String ret;
		switch (selectedIndex) {
			case 3:
				ret = "WeiChat";
				break;
			case 2:
				ret = "WeiChatSession";
				break;
			case 5:
				ret = "QqQzone";
				break;
			case 4:
				ret = "QQ";
				break;
			case 0:
				ret = null;
				break;
			case 1:
				ret = "group";
				break;
			default:
				ret = "";
				break;
		}
		return ret;
	}

}
