/*
 * Lists complaints in a pull-to-refresh list that refreshes from its end. Each showReports call
 * from the presenter replaces the whole list, and each row shows the complaining user's avatar and
 * name along with the complaint's description.
 */
package com.teltano.loochadroid.circle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.circle.presenter.EnterpriseApplyListContract;
import com.teltano.loochadroid.circle.presenter2.EnterpriseApplyListPresenter;
import com.teltano.loochadroid.circle.view.ReportListView;
import com.teltano.loochadroid.model.server.ComplaintInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActReportList extends ActCirclePullToRefreshBase<EnterpriseApplyListContract<ReportListView>, ListView> implements ReportListView {
    @Override
    protected PullToRefreshBase.Mode getPullMode() {
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected PullToRefreshBase<ListView> createRefreshView() {
        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
	    listAdapter = new ReportListAdapter(this);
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
        setTitleResource(R.string.str_report_list);
        setPresenter(new EnterpriseApplyListPresenter());
    }

    @Override
    public void showReports(List<ComplaintInfo> reports) {
        // Every call starts from empty, so a null argument clears the list and a non-null one
        // replaces it entirely.
        listAdapter.items.clear();
        if (reports != null) {
            listAdapter.items.addAll(reports);
        }
        listAdapter.notifyDataSetChanged();
    }

   private class ReportListAdapter extends BaseAdapter{
	   Context context;
	   List<ComplaintInfo> items = new ArrayList<ComplaintInfo>();

	   public ReportListAdapter(Context context) {
		   this.context = context;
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
		   // Every row reports id 0, so ids cannot tell rows apart.
		   return 0;
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
		   ReportItemHolder holder = null;
		   if(convertView == null){
			   holder = new ReportItemHolder();
			   convertView = LayoutInflater.from(context).inflate(R.layout.layout_report_listitem, null);
			   // Only the empty holder is stored on inflation; its views are looked up again on
			   // every bind below.
			   convertView.setTag(holder);
		   }else{
			   holder = (ReportItemHolder) convertView.getTag();
		   }
		   holder.avatarView = (LoadableImageView) convertView.findViewById(R.id.id_avatar);
		   holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
		   holder.optionView = (TextView) convertView.findViewById(R.id.id_option);
		   ComplaintInfo report = items.get(position);
		   // Each complaint needs a non-null user, since its avatar and name are read directly.
		   holder.avatarView.load(report.user.avatar);
		   holder.nameView.setText(report.user.name);
		   holder.optionView.setText(report.desc);
		   return convertView;
	   }

	   class ReportItemHolder{
		   LoadableImageView avatarView;
		   TextView nameView;
		   TextView optionView;
	   }
   }


	/**
	 * Set in createRefreshView and read directly by showReports, which edits its items list.
	 */
	ReportListAdapter listAdapter;
}
