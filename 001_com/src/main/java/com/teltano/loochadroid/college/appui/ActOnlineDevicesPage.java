/*
 * Lists the online devices the presenter supplies as WifiOnline records and lets the user kick one
 * off. The presenter pushes each batch through setOnlineDevices, which either replaces or appends
 * to the adapter. The list and the empty view are then toggled. Each row's kick button carries its
 * WifiOnline as a tag, so onClick can pass that device's id, wanIp and brasIp to the presenter.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.OnlineDevicesPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.OnlineDevicesPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.OnlineDevicesView;
import com.teltano.loochadroid.model.server.WifiOnline;

import java.util.ArrayList;
import java.util.List;

public class ActOnlineDevicesPage extends ActSlidingBase<OnlineDevicesPresenter<OnlineDevicesView>> implements View.OnClickListener,OnlineDevicesView{

    private ListView deviceList;
    private View emptyView;
    private OnlineDeviceAdapter deviceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_online_devices_page);
        attachPresenter(new OnlineDevicesPresenterImpl());
        initViews();
    }

    private void initViews(){
        deviceList = (ListView)findViewById(R.id.id_list);
        emptyView = findViewById(R.id.id_empty);
        // The empty view shows until the first non-empty batch arrives.
        deviceList.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

        deviceAdapter = new OnlineDeviceAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        setTitleResource(R.string.str_online_devices_manager);
    }

    @Override
    public void setOnlineDevices(List<WifiOnline> onlineList,boolean addMore) {
        // A null batch counts as empty; with addMore false it still clears the current rows.
        if(onlineList == null){
            onlineList = new ArrayList<WifiOnline>();
        }
        if(!addMore){
            deviceAdapter.clear();
        }
        // Automatic notification is switched off so each add does not redraw the list; a single
        // notifyDataSetChanged after the loop shows the whole batch.
        deviceAdapter.setNotifyOnChange(false);
        for(WifiOnline online : onlineList){
            deviceAdapter.add(online);
        }
        deviceAdapter.notifyDataSetChanged();
        // The check covers the whole adapter, so appending an empty batch to existing rows keeps
        // the list visible.
        if(deviceAdapter.isEmpty()) {
            deviceList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
            deviceList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.id_kickoff_device){
            // Reads back the item that getView stored on the button under R.id.id_content.
            WifiOnline wifiOnline = (WifiOnline)v.getTag(R.id.id_content);
            this.getPresenter().kickOffDevice(wifiOnline.id,wifiOnline.wanIp,wifiOnline.brasIp);
        }
    }

    class OnlineDeviceAdapter extends ArrayAdapter<WifiOnline> {

        LayoutInflater inflater;
        public OnlineDeviceAdapter(Context context){
            // getView below inflates and binds rows itself.
            super(context, R.layout.layout_online_devices_page_item, R.id.id_name);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder = null;
            // View-holder pattern: new rows cache their child views in the tag, and recycled rows
            // reuse them.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.layout_online_devices_page_item,null);
                holder = new DeviceViewHolder();
                holder.nameText = (TextView)convertView.findViewById(R.id.id_name);
                holder.kickButton = convertView.findViewById(R.id.id_kickoff_device);
                holder.descriptionText = (TextView)convertView.findViewById(R.id.id_description);

                convertView.setTag(holder);
            }else{
                holder = (DeviceViewHolder)convertView.getTag();
            }
            WifiOnline online = getItem(position);
            holder.nameText.setText(online.device);
            // Row states by code: "1" shows the kick button only; "2" hides it but keeps its space
            // (INVISIBLE); "3" shows the button and the description. Any other value, including
            // null, behaves like "1".
            if (TextUtils.equals(online.code,String.valueOf(1))){
                holder.kickButton.setVisibility(View.VISIBLE);
                holder.descriptionText.setVisibility(View.GONE);
            }else if(TextUtils.equals(online.code,String.valueOf(2))){
                holder.kickButton.setVisibility(View.INVISIBLE);
                holder.descriptionText.setVisibility(View.GONE);
            }else if(TextUtils.equals(online.code,String.valueOf(3))){
                holder.kickButton.setVisibility(View.VISIBLE);
                holder.descriptionText.setVisibility(View.VISIBLE);
            }else{
                holder.kickButton.setVisibility(View.VISIBLE);
                holder.descriptionText.setVisibility(View.GONE);
            }
            // Listener and tag are set on every bind, because a recycled row would otherwise still
            // point at its previous device.
            holder.kickButton.setOnClickListener(ActOnlineDevicesPage.this);
            holder.kickButton.setTag(R.id.id_content,online);
            return convertView;
        }

        class DeviceViewHolder{
            TextView nameText;
            View kickButton;
            TextView descriptionText;
        }
    }
}
