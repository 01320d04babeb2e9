/*
 * Shows a list of judges, each row with a name, job, avatar and a count line built from a string
 * resource, and forwards row taps to a ChatItemListener. Callers feed data through setItems, which
 * replaces or appends to the backing list and then asks the list view to redraw. getView reads
 * that list by position and stores each row's item on its tappable body, so onClick can hand that
 * same object back to the listener.
 */
package com.teltano.loochadroid.campuscloud.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;

import java.util.ArrayList;
import java.util.List;

public class ActivityJudgeAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private ChatItemListener listener;
        /**
         * The backing list is created here, and the shown code only clears it or appends to it, so
         * it is never null.
         */
        private List<ActivityJudgeInfo> items = new ArrayList<>();

        public ActivityJudgeAdapter(Context context, ChatItemListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * A null list is ignored entirely: nothing is cleared and no redraw is requested. With 10
         * rows loaded, setItems(list of 5, true) leaves 15 rows, while setItems(list of 5, false)
         * leaves 5.
         */
        public void setItems(List<ActivityJudgeInfo> items, boolean isMore) {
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
            return items != null ? items.size() : 0;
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
            // Child views are inflated and looked up only for a fresh row; a recycled row reuses
            // the holder kept in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_template_all_judge_item, null);
                holder.itemBody = convertView.findViewById(R.id.id_item_body);
                holder.nameView = (VerifyNameTextView) convertView.findViewById(R.id.id_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
                holder.jobView = (TextView) convertView.findViewById(R.id.id_work);
                holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ActivityJudgeInfo item = items.get(position);
            holder.nameView.setName(item.name);
            holder.jobView.setText(item.job);
            holder.contentView.setText(context.getString(R.string.comment_singer_count, item.stuCount));
            holder.avatarView.setAvatar(item.avatar);
            // The row's item is stored on the body view under id_key, so the shared click handler
            // can tell rows apart without a position lookup.
            holder.itemBody.setTag(R.id.id_key, item);
            holder.itemBody.setOnClickListener(this);
            return convertView;
        }

        static class ViewHolder {
            View itemBody;
            VerifyNameTextView nameView;
            TextView jobView;
            TextView contentView;
            UserAvatarView avatarView;
        }

        @Override
        public void onClick(View v) {
            // Only taps on the row body are forwarded, and the listener receives the body's view
            // id and the item tagged in getView. When there is no listener, the tap is dropped.
            if (v.getId() == R.id.id_item_body) {
                if (listener != null) {
                    listener.onItemClick(v.getId(), v.getTag(R.id.id_key));
                }
            }
        }
}
