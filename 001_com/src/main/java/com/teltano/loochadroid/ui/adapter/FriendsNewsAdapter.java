package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.ui.view.MessageContentViewNew;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.widget.VerifyNameTextView;
import com.teltano.loochadroid.utils.DateUtil;

/**
 * The friends' news rows: one space message of a friend each, read from the friend-news query's
 * cursor. A change of the music player's state redraws the rows, so a voice message shows
 * whether it is playing.
 */
public class FriendsNewsAdapter extends LoadContentAdapter implements MusicService.MusicStateChangeListener {

    static class NewsHolder {
        CropLoadableImageView avatar;
        VerifyNameTextView name;
        TextView time;
        MessageContentViewNew content;
        TextView loveCount;
        TextView commentCount;
    }

    private boolean official;
    private String spaceOwnerId;

    public FriendsNewsAdapter(Context context) {
        super(context, R.layout.layout_group_space_item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        NewsHolder holder = new NewsHolder();
        holder.avatar = (CropLoadableImageView) view.findViewById(R.id.id_avatar);
        holder.name = (VerifyNameTextView) view.findViewById(R.id.id_name);
        holder.time = (TextView) view.findViewById(R.id.id_time);
        holder.content = (MessageContentViewNew) view.findViewById(R.id.id_message_content);
        holder.loveCount = (TextView) view.findViewById(R.id.id_schoolmate_love_count);
        holder.commentCount = (TextView) view.findViewById(R.id.id_schoolmate_comment_count);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NewsHolder holder = (NewsHolder) view.getTag();
        CacheSpaceMessage message = new CacheSpaceMessage();
        message.fromCursor(cursor);
        if (message.getPublisher() != null) {
            CacheUser publisher = message.getPublisher().getCacheUser();
            holder.avatar.load(publisher.avatar);
            holder.name.setUserName(publisher.getDisplayName(), publisher.getUserId());
            // an official space's owner shows as verified on the space's own rows
            if (official && publisher.getUserId() != null && publisher.getUserId().equals(spaceOwnerId)) {
                holder.name.setVerifyName(true);
            }
        }
        holder.time.setText(DateUtil.formatTimeAgo(context, message.getCreate_time()));
        holder.content.bindMessage(message);
        if (message.getRealtime_info() != null) {
            holder.loveCount.setText(String.valueOf(message.getRealtime_info().getCommended_count()));
            holder.commentCount.setText(String.valueOf(message.getRealtime_info().getComment_count()));
        }
    }

    /** Whether the rows are an official account's space. */
    public void setOfficial(boolean official) {
        this.official = official;
        notifyDataSetChanged();
    }

    public void setSpaceOwnerId(String spaceOwnerId) {
        this.spaceOwnerId = spaceOwnerId;
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file) {
        notifyDataSetChanged();
    }
}
