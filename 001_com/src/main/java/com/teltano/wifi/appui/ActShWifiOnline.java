/*
 * Lists the devices online on the Wi‑Fi account and lets the user disconnect each one.
 * createPullRefreshView binds the list to the inner OnlineDeviceAdapter and installs a
 * ShWifiOnlinePresenter. The presenter feeds rows through setOnlineInfos and drops single entries
 * through removeOnlineInfo. Each row's button stores its ShWifiOnlineInfo under id_cache, and a
 * click passes that item to the presenter's kill.
 */
package com.teltano.wifi.appui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.vr.R;
import com.teltano.wifi.model.ShWifiOnlineInfo;
import com.teltano.wifi.presenter.IPresenterShWifiOnline;
import com.teltano.wifi.presenter.impl.ShWifiOnlinePresenter;
import com.teltano.wifi.view.ShWifiOnlineView;

import java.util.ArrayList;
import java.util.List;

public class ActShWifiOnline extends ActSlidingPullToRefreshListView<IPresenterShWifiOnline<ShWifiOnlineView>,ListView> implements ShWifiOnlineView{

    OnlineDeviceAdapter onlineAdapter;

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // The body layout from getBodyLayoutId must contain id_list, since the result is used
        // without a null check.
        PullToRefreshListView pullListView = (PullToRefreshListView)findViewById(R.id.id_list);
        onlineAdapter = new OnlineDeviceAdapter(this);
        pullListView.getRefreshableView().setAdapter(onlineAdapter);
        setPresenter(new ShWifiOnlinePresenter());
        return pullListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return com.teltano.loochadroid.college.R.layout.layout_sh_wifi_online;
    }

    @Override
    public void setOnlineInfos(List<ShWifiOnlineInfo> items,boolean hasMore) {
        onlineAdapter.setItems(items, hasMore);
    }

    @Override
    public void removeOnlineInfo(ShWifiOnlineInfo shWifiOnlineInfo) {
        onlineAdapter.removeItem(shWifiOnlineInfo);
    }

    static class DeviceViewHolder{
        TextView nameView;
        Button kickOffButton;
    }
    /**
     * Declared as an inner class so its click handler can reach the activity's getPresenter.
     */
    class OnlineDeviceAdapter extends BaseAdapter implements View.OnClickListener {

        Context context;
        /**
         * Starts empty, so getCount is 0 before the first setItems.
         */
        List<ShWifiOnlineInfo> items = new ArrayList<>();

        public OnlineDeviceAdapter(Context context){
            this.context = context;
        }
        /**
         * Uses List.remove(Object), so matching follows ShWifiOnlineInfo's equals. An item not in
         * the list leaves it unchanged, but the list still refreshes.
         */
        public void removeItem(ShWifiOnlineInfo shWifiOnlineInfo){
            items.remove(shWifiOnlineInfo);
            notifyDataSetChanged();
        }
        /**
         * Null input is ignored without a refresh. With hasMore true the page is appended;
         * otherwise the given list object becomes the backing list, so later removals act on it.
         * For example, 10 rows plus a page of 5 gives 15 with hasMore true and 5 with false.
         */
        public void setItems(List<ShWifiOnlineInfo> items,boolean hasMore){
            if(items != null){
                if(hasMore){
                    this.items.addAll(items);
                }else {
                    this.items = items;
                }
                notifyDataSetChanged();
            }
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
            DeviceViewHolder holder;
            // Rows are inflated once and reused through the holder stored as the view's tag. The
            // button listener is set only at inflation because the adapter handles every row's
            // click.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(com.teltano.loochadroid.college.R.layout.layout_sh_online_item,null);
                holder = new DeviceViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.kickOffButton = (Button) convertView.findViewById(com.teltano.loochadroid.college.R.id.id_kickoff_device);
                holder.kickOffButton.setOnClickListener(this);
                convertView.setTag(holder);
            }else{
                holder = (DeviceViewHolder) convertView.getTag();
            }
            ShWifiOnlineInfo onlineInfo = items.get(position);
            holder.nameView.setText(onlineInfo.username);
            // The current item is retagged on every bind, so a recycled row's button refers to the
            // device now shown.
            holder.kickOffButton.setTag(com.teltano.loochadroid.college.R.id.id_cache,onlineInfo);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // A click on a button without a tagged item does nothing.
            ShWifiOnlineInfo onlineInfo = (ShWifiOnlineInfo) v.getTag(com.teltano.loochadroid.college.R.id.id_cache);
            if(onlineInfo!=null){
                getPresenter().kill(onlineInfo);
            }
        }
    }
}
