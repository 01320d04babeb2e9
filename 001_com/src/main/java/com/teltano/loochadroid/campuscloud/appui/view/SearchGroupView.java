/*
 * Lists groups matching a keyword in a list that can be pulled from both ends, and lets the user
 * open a group or ask to join it. setKeyWord hands the keyword to the presenter created in
 * getPullToRefreshBase. Results come back through the GroupListView2 callbacks, which fill the
 * adapter or show the empty view. Depending on the group type, joining either goes straight to the
 * presenter or through a lazily created request dialog, whose dismissal sends the typed reason on.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupListView2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TextFlagPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GroupSearchPresenter2;
import com.teltano.loochadroid.ui.adapter.GroupOpener;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.JoinGroupRequestDialog;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.List;

public class SearchGroupView extends PullToRefreshLayout<TextFlagPresenter<GroupListView2>, ListView>  implements DialogInterface.OnDismissListener, GroupListView2  {
	
	View emptyView;
	GroupAdapter adapter;
	JoinGroupRequestDialog joinReqDialog;
	public SearchGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchGroupView(Context context) {
		super(context);
	}
	
	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> getPullToRefreshBase() {
		// Also assigns the presenter, so getPresenter, and with it setKeyWord, depends on this
		// method having run first.
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
		listView.getRefreshableView().setDivider(null);
		listView.getRefreshableView().setDividerHeight(0);
		emptyView = findViewById(R.id.id_empty_group);
		adapter = new GroupAdapter(getContext());
		listView.setAdapter(adapter);
		setPresenter(new GroupSearchPresenter2());

		return listView;
	}
	
	public void setKeyWord(String flag) {
		getPresenter().applyText(flag);
	}
	
	@Override
	protected int getLayoutResourceId() {
		return R.layout.layout_search_pull_refresh_list;
	}
	/**
	 * One listener serves both the join button and the whole row, and onClick tells them apart by
	 * view id.
	 */
	private class GroupAdapter extends ArrayAdapter<CacheGroup> implements View.OnClickListener{

		private LayoutInflater inflater;
		public GroupAdapter(Context context){
			super(context, R.layout.layout_group_comm_item);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GroupItemHolder holder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.layout_group_comm_item, null);
				holder  = new GroupItemHolder();
				holder.logoView = (LoadableImageView) convertView.findViewById(R.id.id_new_group_my_group_logo);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_group_name);
				holder.memberCountView = (TextView) convertView.findViewById(R.id.id_member_count);
				holder.descView = (TextView) convertView.findViewById(R.id.id_group_desc);
				holder.enterButton = (TextView) convertView.findViewById(R.id.id_enter);
				holder.enterButton.setOnClickListener(this);
				holder.logoView.setDefaultImage(R.drawable.ic_group_default);
				holder.dividerView = convertView.findViewById(R.id.id_divider);
				convertView.setOnClickListener(this);
				convertView.setTag(holder);
			}else{
				holder = (GroupItemHolder) convertView.getTag();
			}
			CacheGroup group = getItem(position);
			holder.logoView.load(group.logo);
			holder.nameView.setText(group.name);
			// Shows the member count over the capacity, for example 12/50.
			holder.memberCountView.setText(group.member_count+ "/"+group.max_member);
			holder.descView.setText(TextUtils.isEmpty(group.description) ? "" : group.description);
			// The last row hides its divider. Both branches set visibility because a recycled row
			// keeps whatever state it last displayed.
			if(position == getCount() - 1){
				holder.dividerView.setVisibility(View.INVISIBLE);
			}else{
				holder.dividerView.setVisibility(View.VISIBLE);
			}
			// The button is hidden first and shown only when the cookie's group_set does not list
			// the current user for this group, so members see no button.
			holder.enterButton.setVisibility(View.INVISIBLE);
			if(!LoochaCookie.containsGroupMember("group_set",group.id,LoochaCookie.getLoochaUserId())){
				holder.enterButton.setVisibility(View.VISIBLE);
			}
			// These tags carry the group to the button and the position to the row, for use in
			// onClick.
			holder.enterButton.setTag(R.id.group, group);
			convertView.setTag(R.id.position, position);
			return convertView;
		}
		class GroupItemHolder{
			LoadableImageView logoView;
			TextView nameView;
			TextView memberCountView;
			TextView enterButton;
			TextView descView;
			View dividerView;
		}

		@Override
		public void onClick(View v) {
			if (v.getId()==R.id.id_enter){
				// A logged-in campus admin who still has to complete a profile is sent there
				// instead of joining.
				if(LoochaCookie.isLoggedIn() && LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion()){
					CampusActivityManager.openProfileCompletion();
				}else{
					CacheGroup group = (CacheGroup) v.getTag(R.id.group);
					// Types 1 and 2 go through the request dialog, and type 0 joins at once with a
					// null reason and flag false. Any other type, including null, does nothing.
					if(String.valueOf(1).equals(group.type) || String.valueOf(2).equals(group.type)){
						getJoinReqDialog().setupHint();
						getJoinReqDialog().showRequest(group.id, group.logo, group.name);
					}else if (String.valueOf(0).equals(group.type)){
						getPresenter().applyTextFlagged(group.id,null,false);
					}
				}
			}else{
				// A row click reads the position stored in getView and opens the group at that
				// position.
				int position = (Integer) v.getTag(R.id.position);
				CacheGroup group = getItem(position);
				GroupOpener.openGroup(getContext(),group);
			}

		}

	}

	@Override
	public void showNoData(String text) {
		// Clears the list and then reveals the empty view.
		showGroupEmpty();
		emptyView.setVisibility(VISIBLE);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void showCursor(List<CacheGroup> data, boolean isReplacement) {
		// When isReplacement is false the contents are cleared first, and when it is true the data
		// is appended; addAll needs API 11. The empty view is hidden when rows exist but never
		// shown here, because showNoData does that.
		if(!isReplacement){
			adapter.clear();
		}
		if(data != null){
			adapter.addAll(data);
		}
		adapter.notifyDataSetChanged();
		if(adapter.getCount() > 0){
			emptyView.setVisibility(INVISIBLE);
		}
	}

	@Override
	public void showGroupEmpty() {
		adapter.clear();
	}

	@Override
	public void showGroupRefresh() {
		// Tells the list its data is no longer valid, rather than merely changed.
		adapter.notifyDataSetInvalidated();
	}

	/**
	 * Created on first use and reused afterwards, with this view as its dismiss listener.
	 */
	private JoinGroupRequestDialog getJoinReqDialog(){
		if(joinReqDialog == null){
			joinReqDialog = new JoinGroupRequestDialog(getContext());
			joinReqDialog.setOnDismissListener(this);
		}
		return joinReqDialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Every dismissal arrives here, but only a confirmed dialog sends a request. It passes the
		// typed message as the reason, the id from getUserId as the group id, and flag true; an
		// empty id sends nothing.
		if (getJoinReqDialog().isConfirmed()){
				String reason = getJoinReqDialog().getMessage();
				String  groupId = getJoinReqDialog().getUserId();
			if (!TextUtils.isEmpty(groupId)){
				getPresenter().applyTextFlagged(groupId,reason,true);
			}
		}
	}
}
