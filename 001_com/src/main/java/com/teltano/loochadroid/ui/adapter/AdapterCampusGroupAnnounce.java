/*
 * Keeps announcements in an in-memory list and shows each one as a row with its publish time and
 * text, hiding the divider under the last row. Callers fill the list through updateMessages or
 * prependMessage, and each of these notifies the list view so it redraws.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 机构公告列表页面
 */
public class AdapterCampusGroupAnnounce extends BaseAdapter {

	private Context context;
	private List<CacheSpaceMessage> messages;
	private LayoutInflater inflater;
	
	/**
	 * 更新公告数据列表
	 *
	 * @param messages
	 * @param append   true-表示在后面添加,false-表示需要清空之后再添加
	 */
	public void updateMessages(List<CacheSpaceMessage> messages, boolean append) {
		// A null list changes nothing and triggers no redraw; with append false the current items
		// are cleared first.
		if (messages != null) {
			if(!append)
				this.messages.clear();
			this.messages.addAll(messages);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * 将最新添加的公告插入到最前面
	 * @param message
	 */
	public void prependMessage(CacheSpaceMessage message) {
		// There is no null check here; a null entry still gets a row, but only its divider is set.
		messages.add(0, message);
		notifyDataSetChanged();
	}

	public AdapterCampusGroupAnnounce(Context context) {
		this.context = context;
		messages = new ArrayList<CacheSpaceMessage>();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the message, so callers get an Integer.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		AnnounceHolder holder;
		if(view == null) {
			// Inflated without a parent; the holder is built only for new views and is reused
			// through the tag afterwards.
			view = inflater.inflate(R.layout.layout_space_message_announce, null);
			holder = new AnnounceHolder();
			holder.timeView = (TextView) view.findViewById(R.id.id_space_message_item_time);
			holder.titleView = (TextView) view.findViewById(R.id.id_space_message_item_title);
			holder.dividerView = view.findViewById(com.teltano.loochadroid.R.id.id_divider);
			view.setTag(holder);
		}else {
			holder = (AnnounceHolder) view.getTag();
		}
		CacheSpaceMessage message = messages.get(position);
		
		// Every row except the last shows a divider; e.g. with 3 items, rows 0 and 1 show it.
		if(position < messages.size()-1){
			holder.dividerView.setVisibility(View.VISIBLE);
		} else{
			holder.dividerView.setVisibility(View.GONE);
		}
		
		
		if (message != null) {
			// The time is formatted as yyyy-MM-dd HH:mm and inserted into the publish_time string.
			holder.timeView.setText(context.getString(R.string.publish_time, DateUtil.formatWithPattern(message.getCreate_time(), "yyyy-MM-dd HH:mm")));
			holder.titleView.setText(message.getMessage_content().text_message);
		}
		return view;
	}


	/**
	 * 通告列表项
	 */
	class AnnounceHolder {
		TextView timeView;
		TextView titleView;
		View dividerView;
	}

}
