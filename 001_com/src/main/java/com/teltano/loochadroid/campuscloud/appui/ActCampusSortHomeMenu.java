/*
 * Lets the user reorder home menu entries by dragging rows in a DragSortListView. A drop sends the
 * adapter's current list, together with the from and to positions, to the presenter's showMenus.
 * showMenuItems replaces the adapter's list and redraws the rows. Picking the complete popup item
 * calls the presenter's init.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheHomeMenu;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MenuPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.HomeMenuPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SortHomeMenuView;
import com.teltano.loochadroid.dslv.DragSortListView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActCampusSortHomeMenu extends ActSlidingBase<MenuPresenter<SortHomeMenuView>> implements SortHomeMenuView {

	DragSortListView dragListView;
	HomeMenuAdapter homeMenuAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getResources().getString(R.string.str_sort));
		setBodyLayout(R.layout.layout_sort_homemenu);
		addPopupTextItem(R.id.id_complete, getString(R.string.complete));
		// initListView runs before setPresenter, so the adapter already exists if the presenter
		// delivers menus as soon as it is attached.
		initListView();
		setPresenter(new HomeMenuPresenter());
	}

	private void initListView() {
		this.dragListView = (DragSortListView) findViewById(R.id.id_china_telecom_passwd_list);
		this.homeMenuAdapter = new HomeMenuAdapter(this);
		this.dragListView.setSelector(R.drawable.transparent);
		this.dragListView.setDropListener(this.dropListener);
		this.dragListView.setAdapter(homeMenuAdapter);
	}

	/**
	 * This field is initialized when the instance is constructed, before onCreate, so initListView
	 * can register it even though it is declared later.
	 */
	private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Passes the adapter's live list, not a copy, along with the drag's from and to
			// positions.
			getPresenter().showMenus(homeMenuAdapter.getMenuItems(), from, to);
		}
	};

	@Override
	public void drop(int from, int to) {
		// A drop through the view interface goes through the same listener as a finished drag.
		dropListener.drop(from, to);
	}

	@Override
	public void onItemSelected(int itemId) {
		// Any popup selection calls init; id_complete is the only popup item added.
		getPresenter().init();
	}

	@Override
	public void showMenuItems(List<CacheHomeMenu> menus) {
		homeMenuAdapter.setMenuItems(menus);
	}

	class HomeMenuAdapter extends BaseAdapter {

		Context context;
		List<CacheHomeMenu> menuItems;

		public HomeMenuAdapter(Context context) {
			super();
			this.context = context;
			this.menuItems = new ArrayList<CacheHomeMenu>();
		}

		public List<CacheHomeMenu> getMenuItems() {
			return menuItems;
		}

		public void setMenuItems(List<CacheHomeMenu> menus) {
			// The list is kept by reference and must not be null, since getCount calls size on it.
			this.menuItems = menus;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.menuItems.size();
		}

		@Override
		public Object getItem(int position) {
			return this.menuItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so ids change when rows move.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored as their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(R.layout.layout_campus_emoji_sorting_infos, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
				holder.iconView = (LoadableImageView) convertView.findViewById(R.id.id_load_image);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.titleView.setText(this.menuItems.get(position).name);
			holder.iconView.load(this.menuItems.get(position).icon);
			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			LoadableImageView iconView;
		}
	}

}
