/*
 * Shows a group's tags in a grid and passes a tapped tag to a listener. Pages arrive in
 * onUpdateResult, are merged into the tags collected so far, and the merged set is copied into the
 * array adapter. resetSelectionArgs asks for the next page starting from the merged collection's
 * after value. A listener can only be attached once initViews has built the adapter.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.GroupOwnTag;
import com.teltano.loochadroid.model.server.campus.GroupOwnTags;
import com.teltano.loochadroid.provider.CampusUris;

public class NewGroupDetailTagControl extends AbstractGridControl{
	
	
	@Override
	public int getInflateLayout() {
		return R.layout.layout_new_group_tag_control;
	}

	public NewGroupDetailTagControl(Context context){
		super(context);
	}
	public NewGroupDetailTagControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		adapter4 = new AdapterGroupTags(getContext());
		gridView.setAdapter(adapter4);
	}

	private AdapterGroupTags adapter4;
	
	@Override
	protected int getAsyncUpdateToken() {
		return 2331;
	}
	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.groupTagUpdateUri;
	}
	private GroupOwnTags tags;
	@Override
	public void resetSelectionArgs() {
		selectionArgs.clear();
		selectionArgs.add(tags == null?"1":tags.getAfter());
		selectionArgs.add(String.valueOf(500));
	}
	@Override
	protected boolean usesContentResolver() {
		return false;
	}
	@Override
	protected void onUpdateResult(Object result){
		super.onUpdateResult(result);
		if(result instanceof GroupOwnTags){
			// Each page is merged into the running collection. If the merge gives null, dataLoaded
			// stays false and the grid is left untouched. The loading indicator is hidden in every
			// case.
			tags = mergeCollection(tags, (GroupOwnTags) result, true);
			if(tags == null){
				dataLoaded = false;
			}else{
				dataLoaded = true;
				fillAdapter(tags,adapter4);
			}
		}
		hideLoading();
	}

	public void setOnGroupTagSelectListener(OnGroupTagSelectListener listener){
		// Before initViews the adapter is null and the listener is dropped without notice, so call
		// this after the control is set up.
		if(adapter4!=null){
			adapter4.setListener(listener);
		}
	}

	public static interface OnGroupTagSelectListener{
		public void onTagSelected(GroupOwnTag tag);
	}

	static class AdapterGroupTags extends ArrayAdapter<GroupOwnTag> implements OnClickListener {

		private OnGroupTagSelectListener listener;

		public AdapterGroupTags(Context context){
			super(context,R.layout.layout_group_detail_tags_item,R.id.id_group_tag_name);
		}

		public void setListener(OnGroupTagSelectListener listener){
			this.listener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = super.getView(position, convertView, parent);
			TextView tv = (TextView) result.findViewById(R.id.id_group_tag_name);
			GroupOwnTag tag = getItem(position);
			tv.setText(tag.name);
			result.setTag(R.id.tag_first,tag);
			result.setOnClickListener(this);
			return result;
		}

		@Override
		public void onClick(View v) {
			if(listener!=null){
				GroupOwnTag tag = (GroupOwnTag) v.getTag(R.id.tag_first);
				listener.onTagSelected(tag);
			}
		}
	}
}
