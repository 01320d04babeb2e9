/*
 * Lists WifiOnline entries, one row per device, each with a kick-off button, and hands a kick-off
 * tap to the presenter. onCreate sets the body layout and an OnlineDevicesPresenter, and initViews
 * wires the adapter. The presenter later pushes data through showDevices, which replaces or
 * appends rows and switches between the list and the empty view. Each row's button keeps its
 * WifiOnline item as a view tag, and onClick reads it back to call submit with the item's id,
 * wanIp and brasIp.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TripleInputPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.OnlineDevicesPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OnlineDevicesView;
import com.teltano.loochadroid.model.server.WifiOnline;

import java.util.ArrayList;
import java.util.List;

public class ActOnlineDevicesPage extends
		ActSlidingBase<TripleInputPresenter<OnlineDevicesView>> implements
		View.OnClickListener, OnlineDevicesView {

	private View emptyView;
	private ListView deviceList;

	private DeviceAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_online_devices_page);
		setPresenter(new OnlineDevicesPresenter());
		initViews();
	}

	@Override
	public String getPageId() {
		return "P_27_5";
	}

	private void initViews() {
		deviceList = (ListView) findViewById(R.id.id_list);
		emptyView = findViewById(R.id.id_empty);
		// The page starts in the empty state; in this class, only showDevices brings the list into
		// view once it has rows.
		deviceList.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		adapter = new DeviceAdapter(this);
		deviceList.setAdapter(adapter);
		setTitleResource(R.string.str_online_devices_manager);
	}

	class DeviceAdapter extends ArrayAdapter<WifiOnline> {
		LayoutInflater inflater;

		public DeviceAdapter(Context context) {
			super(context, R.layout.layout_online_devices_page_item,
					R.id.id_name);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when no old one is passed in, and the
			// holder kept in its tag avoids repeating the findViewById lookups.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_online_devices_page_item, null);
				viewHolder = new DeviceViewHolder();
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.id_name);
				viewHolder.kickoffButton = convertView
						.findViewById(R.id.id_kickoff_device);
				viewHolder.description = (TextView) convertView
						.findViewById(R.id.id_description);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DeviceViewHolder) convertView.getTag();
			}
			WifiOnline online = getItem(position);
			viewHolder.name.setText(online.device);
			// The code string sets the row's look: "1" shows the button only, "2" hides the button
			// but keeps its space, "3" shows both button and description, and any other value,
			// null included, falls back to the "1" look.
			if (TextUtils.equals(online.code, String.valueOf(1))) {
				viewHolder.kickoffButton.setVisibility(View.VISIBLE);
				viewHolder.description.setVisibility(View.GONE);
			} else if (TextUtils.equals(online.code, String.valueOf(2))) {
				viewHolder.kickoffButton.setVisibility(View.INVISIBLE);
				viewHolder.description.setVisibility(View.GONE);
			} else if (TextUtils.equals(online.code, String.valueOf(3))) {
				viewHolder.kickoffButton.setVisibility(View.VISIBLE);
				viewHolder.description.setVisibility(View.VISIBLE);
			} else {
				viewHolder.kickoffButton.setVisibility(View.VISIBLE);
				viewHolder.description.setVisibility(View.GONE);
			}
			// Listener and tag are set on every bind, not only when the row is inflated, because a
			// recycled row must point at its current item; onClick reads the item back through
			// id_content.
			viewHolder.kickoffButton.setOnClickListener(ActOnlineDevicesPage.this);
			viewHolder.kickoffButton.setTag(R.id.id_content, online);
			return convertView;
		}

		class DeviceViewHolder {
			TextView name;
			View kickoffButton;
			TextView description;
		}
	}

	@Override
	public void showDevices(List<WifiOnline> onlines, boolean showMore) {
		// A null list is handled like an empty one, so with showMore false the list is cleared and
		// the empty view is shown.
		if (onlines == null)
			onlines = new ArrayList<WifiOnline>();
		// With showMore true the new entries are appended to the rows already shown; with false
		// they replace them.
		if (!showMore) {
			adapter.clear();
		}
		// Notifications are held off while adding, so the list redraws once at the
		// notifyDataSetChanged below instead of after each add.
		adapter.setNotifyOnChange(false);
		for (WifiOnline online : onlines) {
			adapter.add(online);
		}
		adapter.notifyDataSetChanged();
		// Visibility follows the adapter's total count, not the size of this batch, so appending
		// an empty page keeps the earlier rows visible.
		if (adapter.isEmpty()) {
			deviceList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			deviceList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_kickoff_device){
			WifiOnline online = (WifiOnline) v.getTag(R.id.id_content);
			getPresenter().submit(online.id,online.wanIp,online.brasIp);
		}
	}
}
