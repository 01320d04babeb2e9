package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.model.server.campus.ActivityReviewInfo;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the user's review rows. Taps on a row go to the ChatItemListener with that row's
 * ActivityReviewInfo.
 */
public class MyCommentAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private ChatItemListener listener;
        private List<ActivityReviewInfo> items = new ArrayList<>();

        public MyCommentAdapter(Context context, ChatItemListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * A null list is ignored. With isMore false the list is replaced, with isMore true the
         * items are appended for paging.
         */
        public void setItems(List<ActivityReviewInfo> items, boolean isMore) {
            if (items != null) {
                if (!isMore) {
                    this.items.clear();
                }
                this.items.addAll(items);
                this.notifyDataSetChanged();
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_template_all_judge_item, null);
                holder.itemBody = convertView.findViewById(R.id.id_item_body);
                holder.nameView = (VerifyNameTextView) convertView.findViewById(R.id.id_name);
                holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ActivityReviewInfo item = items.get(position);
            holder.nameView.setName(item.name);
            holder.avatarView.setAvatar(item.avatar);
            holder.itemBody.setTag(R.id.id_key, item);
            holder.itemBody.setOnClickListener(this);
            return convertView;
        }

        static class ViewHolder {
            View itemBody;
            VerifyNameTextView nameView;
            UserAvatarView avatarView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_item_body) {
                if (listener != null) {
                    listener.onItemClick(v.getId(), v.getTag(R.id.id_key));
                }
            }
        }
}
