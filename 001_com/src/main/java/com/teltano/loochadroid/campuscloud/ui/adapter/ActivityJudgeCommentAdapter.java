/*
 * Lists judge comments, each row showing the commenter's name, job, avatar, message text and a
 * formatted posting time, and passes row taps to a ChatItemListener. setItems fills the comments
 * list, either replacing it or appending a further page, and then triggers a redraw. getView binds
 * the row at each position and tags its body with the comment, so onClick can return that comment
 * to the listener.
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
import com.teltano.loochadroid.model.server.campus.ActivityJudgeComment;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityJudgeCommentAdapter extends BaseAdapter implements View.OnClickListener {

        private Context context;
        private ChatItemListener listener;
        /**
         * Always non-null, because it is built here and setItems only clears it or adds to it.
         */
        private List<ActivityJudgeComment> comments = new ArrayList<>();

        public ActivityJudgeCommentAdapter(Context context, ChatItemListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Null input leaves both the list and the display unchanged. With isMore true the page is
         * appended, so 20 existing comments plus 20 more gives 40 rows. With isMore false the
         * existing comments are discarded first.
         */
        public void setItems(List<ActivityJudgeComment> items, boolean isMore) {
            if (items != null) {
                if (!isMore) {
                    comments.clear();
                }
                comments.addAll(items);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return comments != null ? comments.size() : 0;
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
            // Child lookups happen once per inflated row and are cached in the row's tag, so they
            // are reused when the list recycles that row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_template_all_judge_comment_item, null);
                holder.itemBody = convertView.findViewById(R.id.id_item_body);
                holder.nameView = (VerifyNameTextView) convertView.findViewById(R.id.id_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
                holder.jobView = (TextView) convertView.findViewById(R.id.id_work);
                holder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_avatar);
                holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ActivityJudgeComment item = comments.get(position);
            holder.nameView.setName(item.name);
            holder.jobView.setText(item.job);
            holder.contentView.setText(item.message);
            holder.avatarView.setAvatar(item.avatar);
            // The comment's time arrives as a string. It is parsed to a long before
            // DateUtil.formatTimeAgo turns it into display text.
            holder.timeView.setText(DateUtil.formatTimeAgo(context, ConvertUtil.stringToLong(item.time)));
            // Rows are recycled, so the comment tag is reset on every bind. This keeps a reused
            // view from reporting its previous comment to onClick.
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
            TextView timeView;
        }

        @Override
        public void onClick(View v) {
            // Only taps whose view is the row body are forwarded, with that view's id and its
            // tagged comment. When there is no listener, the tap is ignored.
            if (v.getId() == R.id.id_item_body) {
                if (listener != null) {
                    listener.onItemClick(v.getId(), v.getTag(R.id.id_key));
                }
            }
        }
}
