/*
 * Lists telecom zones, each row showing the zone's area name and its update date, and reports row
 * taps to a ChatItemListener. setItems replaces or extends the zones list and then redraws.
 * getView binds each row and tags its body with the zone, so onClick can pass that zone on.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.model.server.campus.TelecomZone;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class TelecomZoneAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private ChatItemListener listener;
        private List<TelecomZone> zones = new ArrayList<>();

        public TelecomZoneAdapter(Context context, ChatItemListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Null input is ignored. With isMore false the list is cleared first and holds only the
         * new zones. With isMore true the old zones are kept, so 8 zones followed by 8 more gives
         * 16.
         */
        public void setItems(List<TelecomZone> items, boolean isMore) {
            if (items != null) {
                if (!isMore) {
                    zones.clear();
                }
                zones.addAll(items);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return zones != null ? zones.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflation and view lookups run only when no recycled row is offered; otherwise the
            // holder cached in the tag is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_template_all_area_judge_item, null);
                holder.itemBody = convertView.findViewById(R.id.id_item_body);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TelecomZone item = zones.get(position);
            holder.nameView.setText(item.area_name);
            // updateTime is a string, so it is parsed to a long and then formatted by
            // DateUtil.formatDateOnly.
            holder.timeView.setText(DateUtil.formatDateOnly(ConvertUtil.stringToLong(item.updateTime)));
            // The zone is re-tagged on every bind, which keeps a recycled row pointing at its
            // current zone for onClick.
            holder.itemBody.setTag(R.id.id_key, item);
            holder.itemBody.setOnClickListener(this);
            return convertView;
        }

        static class ViewHolder {
            View itemBody;
            TextView nameView;
            TextView timeView;
        }

        @Override
        public void onClick(View v) {
            // Only the body's taps reach the listener, passing the view id and the tagged zone.
            // When there is no listener, taps do nothing.
            if (v.getId() == R.id.id_item_body) {
                if (listener != null) {
                    listener.onItemClick(v.getId(), v.getTag(R.id.id_key));
                }
            }
        }
}
