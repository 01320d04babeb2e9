/*
 * List adapter that shows one announcement title per row. The SimpleAdapter super constructor
 * receives a fixed layout and from/to mapping, but getView does its own binding and reads the
 * "title" key, so the "textView1" key in from is never used for display. Rows are recycled through
 * a ViewHolder kept in each view's tag. getCount, getItem and getData all work directly on the
 * list passed in.
 */
package com.zalvilio.xjhui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.portalgd_gd_lib.R;

import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class GDAnnouncementAdpter extends SimpleAdapter {
	
	private List<Map<String, Object>> data;
	private LayoutInflater mInflater;
	private static int resource=R.layout.xjhui_gd_announcement_item;
	private static String[] from={"textView1"};
	private static int[] to={R.id.textView1};
	/**
	 * This holder is shared by the whole adapter; getView sets it on every call before
	 * findViewById and initValue write through it.
	 */
	private ViewHolder holder=null;

	private Context mContext;

	public GDAnnouncementAdpter(Context context, List<Map<String, Object>> data) {
		/*
		 * 将Map内容映射到XML布局的控件中显示 1.Context context:上下文 2.数据源
		 * 3.resource:列表项的XML布局 4.String from[] map中的键值 5.int to[]
		 * String from对应的控件
		 */
		super(context, data, resource, from, to);
		this.data = data;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return data.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = getItem(position);
		if(convertView==null){
			holder=new ViewHolder();
			// Inflating with a null parent means the row's layout parameters from XML are not
			// applied against the ListView.
			convertView=mInflater.inflate(resource, null);
			
			findViewById(convertView);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		

		// Text is set on every call, because a recycled row would otherwise still show the title
		// of the position it last displayed.
		initValue(map);

		setListener(map);
		
		return convertView;
	}



	private class ViewHolder{
		TextView textView1;
	}
	
	private void findViewById(View view){
		holder.textView1=(TextView) view.findViewById(R.id.textView1);
	}
	
	private void initValue(Map<String, Object> map){
		// A missing or null title becomes an empty string, so the empty branch
		// handles it as well as an actual empty string.
		String title = map.get("title") == null ? "" : map.get("title")+"";
		if (TextUtils.isEmpty(title)) {
			holder.textView1.setText("");
		} else {
			holder.textView1.setText(title);
		}
		
		
	}
	
	private void setListener(Map<String, Object> map){
		
	}
	
	
  /**
   * Returns the same list object the constructor received, so changes made through it affect what
   * the adapter shows.
   */
  public List<Map<String, Object>> getData(){
		return data;
		
	}

}
