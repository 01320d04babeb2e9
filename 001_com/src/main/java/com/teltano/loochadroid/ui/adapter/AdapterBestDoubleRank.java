package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;

/**
 * The rank of the two-person posts (space area 4), best first: the place, the poster, the text
 * and the likes; a tap opens the post.
 */
public class AdapterBestDoubleRank extends CacheElementAdapter<CacheSpaceMessage> implements View.OnClickListener {

    static class ViewHolder {
        TextView rank;
        CropLoadableImageView avatar;
        TextView name;
        TextView message;
        TextView loveCount;
    }

    public AdapterBestDoubleRank(Context context) {
        super(context, R.layout.layout_best_double_rank_item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        ViewHolder holder = new ViewHolder();
        holder.rank = (TextView) view.findViewById(R.id.id_rank);
        holder.avatar = (CropLoadableImageView) view.findViewById(R.id.id_avatar);
        holder.name = (TextView) view.findViewById(R.id.id_name);
        holder.message = (TextView) view.findViewById(R.id.id_schoolmate_msg);
        holder.loveCount = (TextView) view.findViewById(R.id.id_schoolmate_love_count);
        view.setTag(holder);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public CacheElement toElement(Cursor cursor) {
        CacheSpaceMessage message = new CacheSpaceMessage();
        message.fromCursor(cursor);
        return message;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        CacheSpaceMessage message = (CacheSpaceMessage) getCacheElement(cursor.getPosition());
        if (message == null) {
            return;
        }
        holder.rank.setText(String.valueOf(cursor.getPosition() + 1));
        CacheUser user = message.getPublisher().getCacheUser();
        if (!TextUtils.isEmpty(user.avatar)) {
            holder.avatar.load(user.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.ic_face_avatar);
        }
        holder.name.setText(TextUtils.isEmpty(user.getDisplayName()) ? "" : user.getDisplayName());
        // a two-person post keeps its text in its pair content
        SpaceContent content = message.getMessage_content();
        String text = content == null ? null : content.text_message;
        if (TextUtils.isEmpty(text) && content != null && content.pkContent != null) {
            text = content.pkContent.text_message;
        }
        holder.message.setText(TextUtils.isEmpty(text) ? "" : text);
        holder.loveCount.setText(String.valueOf(message.getRealtime_info().getCommended_count()));
        view.setTag(R.id.cache_element, message);
    }

    @Override
    public void onClick(View view) {
        Object message = view.getTag(R.id.cache_element);
        if (message instanceof CacheSpaceMessage) {
            Intent intent = new Intent(getContext(), ActCampusSpaceDouble.class);
            intent.putExtra("cache_element", (CacheSpaceMessage) message);
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }
}
