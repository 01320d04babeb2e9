/*
 * Shows pending applications in a list that loads more from its end. The presenter fills it
 * through showApplies and drops handled entries with removeApply. Each row has agree and reject
 * buttons carrying two tags: the entry's userId as the plain tag and its id under R.id.id_key. A
 * click sends the button's view id and both tags to handleApproval, so the view id is what tells
 * agree from reject.
 */
package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.circle.cache.GroupMemberEntry;
import com.teltano.loochadroid.circle.presenter.EnterpriseApprovalContract;
import com.teltano.loochadroid.circle.presenter2.EnterpriseApprovalPresenter;
import com.teltano.loochadroid.circle.view.EnterpriseApprovalView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActNewerApply extends ActCirclePullToRefreshBase<EnterpriseApprovalContract<EnterpriseApprovalView>, ListView> implements EnterpriseApprovalView {
    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
	    listAdapter = new NewerApplyAdapter(this);
	    pullListView.getRefreshableView().setAdapter(listAdapter);
        return pullListView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pull_refresh_list_without_divider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_newer_apply);
        setPresenter(new EnterpriseApprovalPresenter());
    }

	@Override
	public void showApplies(List<GroupMemberEntry> list, boolean isRefresh) {
		if(listAdapter != null){
            // A null or empty list is ignored, so the rows already shown stay as they are.
            if(list != null && list.size()>0){
                listAdapter.setItems(list, isRefresh);
            }
        }
	}

	@Override
	public void removeApply(String userId) {
		if(listAdapter != null){
			// The argument is compared against each entry's id field, the value the buttons carry
			// under R.id.id_key.
			listAdapter.removeItem(userId);
		}
	}

	NewerApplyAdapter listAdapter;

	private class NewerApplyAdapter extends BaseAdapter implements View.OnClickListener {
		List<GroupMemberEntry> items;

		Context context;

		public NewerApplyAdapter(Context context) {
			this.context = context;
			items = new ArrayList<>();
		}

		public void removeItem(String userId) {
			// Only the first match is removed, and the loop stops there; with no match the list is
			// not redrawn.
			for(int i=0; i<items.size(); i++){
				if(TextUtils.equals(items.get(i).id, userId)){
					items.remove(i);
					notifyDataSetChanged();
					break;
				}
			}
		}

		public void setItems(List<GroupMemberEntry> list, boolean isRefresh) {
			// isRefresh true appends a further page, and false replaces the contents. For example,
			// with 5 rows, 3 new entries give 8 rows when appending and 3 rows when replacing.
			if (isRefresh) {
				items.addAll(list);
			} else {
				items.clear();
				items.addAll(list);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ApplyViewHolder holder = null;
			// Views are inflated once and reused through the holder stored as the tag; a reused
			// row gets fresh data and tags on each bind.
			if (convertView == null) {
				holder = new ApplyViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.layout_newer_list_item, null);
				holder.avatarView = (LoadableImageView) convertView.findViewById(R.id.id_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
				holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
				holder.rejectView = (TextView) convertView.findViewById(R.id.id_not_agree);
				holder.agreeView = (TextView) convertView.findViewById(R.id.id_agree);
				convertView.setTag(holder);
			} else {
				holder = (ApplyViewHolder) convertView.getTag();
			}
			GroupMemberEntry entry = items.get(position);
			holder.avatarView.load(entry.avatar);
			holder.nameView.setText(entry.name);
			// The format string receives verifyState and enterpriseId, in that order.
			holder.contentView.setText(String.format(getString(R.string.str_new_apply_content), entry.verifyState, entry.enterpriseId));
			holder.agreeView.setTag(entry.userId);
			holder.rejectView.setTag(entry.userId);
			holder.agreeView.setTag(R.id.id_key, entry.id);
			holder.rejectView.setTag(R.id.id_key, entry.id);
			// Both buttons share this adapter as their listener, so resetting it on every bind
			// costs nothing extra.
			holder.rejectView.setOnClickListener(this);
			holder.agreeView.setOnClickListener(this);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The default tag holds userId and the R.id.id_key tag holds the entry id, as set in
			// getView.
			getPresenter().handleApproval(v.getId(), (String) v.getTag(), (String) v.getTag(R.id.id_key));
		}

		class ApplyViewHolder {
			LoadableImageView avatarView;
			TextView nameView;
			TextView contentView;
			TextView rejectView;
			TextView agreeView;
		}
	}
}
