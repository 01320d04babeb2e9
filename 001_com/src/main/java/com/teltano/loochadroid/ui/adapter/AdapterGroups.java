/*
 * Binds group rows from a cursor into list items and turns a tap on an item into one of three
 * outcomes. newView builds each item once, caches its child views in a GroupHolder and installs a
 * click listener. bindView fills the holder from the current row and stores the row's position on
 * the view; the listener reads that position back and passes it to onGroupClicked. onGroupClicked
 * rebuilds the group from that row and either returns it to the host Activity or opens it,
 * depending on pickMode and the choice mode.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class AdapterGroups extends LoadContentAdapter{

	private String logTag = AdapterGroups.class.getSimpleName();
	/**
	 * When true, a tap returns the group's name and id to the host Activity and the choice-mode
	 * handling is skipped; it starts false.
	 */
	boolean pickMode = false;
	
	public AdapterGroups(Context context) {
		super(context, R.layout.layout_loocha_groups_item);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position tag is written by bindView on every bind, so a recycled view
				// reports the row it currently shows, not the row it was built for.
				int position = (Integer)v.getTag(com.teltano.loochadroid.vr.R.id.position);
				onGroupClicked(position);
			}
		});
		GroupHolder holder = new GroupHolder();
		holder.logo = (LoadableImageView)view.findViewById(R.id.id_loocha_groups_item_logo);
		holder.logo.setClickable(false);
		holder.name = (TextView)view.findViewById(R.id.id_loocha_groups_item_name);
		holder.signature = (TextView)view.findViewById(R.id.id_loocha_groups_item_signature);
		holder.memberCount = (TextView)view.findViewById(R.id.id_loocha_groups_item_count);
		
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		GroupHolder holder = (GroupHolder)view.getTag();
		String logo = cursor.getString(cursor.getColumnIndex("_logo"));
		String name = cursor.getString(cursor.getColumnIndex("_name"));
		String description = cursor.getString(cursor.getColumnIndex("_description"));
		int memberCount = cursor.getInt(cursor.getColumnIndex("_member_count"));
		int maxMember = cursor.getInt(cursor.getColumnIndex("_max_member"));
		// This tag is refreshed on each bind and not set in newView, because the same view is
		// reused for different rows.
		view.setTag(com.teltano.loochadroid.vr.R.id.position,cursor.getPosition());

		holder.logo.load(logo);
		holder.name.setText(name);
		holder.signature.setText(description);
		// A member count of zero or less hides the label; otherwise both the count and the maximum
		// are passed as strings to the format resource, for example "12" and "50".
		if(memberCount > 0){
			holder.memberCount.setVisibility(View.VISIBLE);
			holder.memberCount.setText(getHostContext().getString(R.string.group_member_item_count_new, String.valueOf(memberCount),String.valueOf(maxMember)));
		}else{
			holder.memberCount.setVisibility(View.GONE);
		}

	}
	
	/**
	 * 处理点击
	 */
	public void onGroupClicked(int position ){
		Cursor cursor = getCursor();
		// If the cursor no longer has this position, moveToPosition returns false and the tap is
		// ignored.
		if(cursor.moveToPosition(position)){
			CacheGroup group = new CacheGroup();
			group.fromCursor(cursor);
			
			if(pickMode){
				//选择模式，返回所选群
				if(getHostContext()instanceof Activity){
					Activity activity = (Activity)getHostContext();
					Intent data = new Intent();
					data.putExtra("name", group.name);
					data.putExtra("other_user", group.id);
					data.putExtra("type", 2);
					activity.setResult(Activity.RESULT_OK, data);
					activity.finish();
				}
			}else {
				if(getChoiceMode() == 1){
					//单选群
					if(getHostContext()instanceof Activity){
						Intent data = new Intent();
						data.putExtra("cache_group", group);
						Activity activity = (Activity)getHostContext();
						activity.setResult(Activity.RESULT_OK, data);
						activity.finish();
					}
				}else if(getChoiceMode() == 2){
					//多选群
				}else{
					// Only groups whose verify value equals the league constant, compared as text,
					// are opened; a tap on any other group does nothing.
					if(TextUtils.equals(group.getVerify(), String.valueOf(Group.LEAGUE_VERIFY_GROUP))){
						GroupOpener.openGroup(getHostContext(), group);
					}
				}
			}
		}
	}
	
	
	
	/**
	 * The group of the cursor's current row.
	 */
	public static Group readGroup(Cursor cursor) {
		// Reads the row the cursor is on now and does not move the cursor, so the caller must
		// position it first.
		CacheGroup group = new CacheGroup();
		group.fromCursor(cursor);
		return group.getGroup();
	}

	/**
	 * Child views looked up once in newView and reused on every bind.
	 */
	static class GroupHolder{
		public LoadableImageView logo;
		public TextView name;
		public TextView signature;
		public TextView memberCount;
	}
	
}
