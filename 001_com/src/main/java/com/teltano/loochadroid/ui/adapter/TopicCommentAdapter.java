package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.dialog.ContentActionDialog;

/**
 * The comments of a topic (TopicCommentControl), one _theme_comment row each: who wrote it and the
 * text. A tap opens the comment's actions (ContentActionDialog): a reply, and delete for its writer
 * and for the topic's owner or publisher.
 */
public class TopicCommentAdapter extends LoadContentAdapter implements View.OnClickListener, MusicService.MusicStateChangeListener {

    private String messageType;
    private String spaceType;
    private String ownerId;
    private String publisherId;
    private String managerId;
    private String groupId;
    private ContentActionDialog.CacheContentListener contentListener;

    public TopicCommentAdapter(Context context, String messageType, String spaceType) {
        super(context, android.R.layout.simple_list_item_2);
        this.messageType = messageType;
        this.spaceType = spaceType;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CacheThemeComment comment = new CacheThemeComment();
        comment.fromCursor(cursor);
        ((TextView) view.findViewById(android.R.id.text1)).setText(comment.publisher.publisher_name);
        ((TextView) view.findViewById(android.R.id.text2)).setText(comment.getCommentText());
        view.setTag(comment);
    }

    @Override
    public void onClick(View v) {
        CacheThemeComment comment = (CacheThemeComment) v.getTag();
        String userId = LoochaCookie.getLoochaUserId();
        boolean deletable = userId.equals(comment.publisher.publisher_id) || userId.equals(ownerId) || userId.equals(publisherId);
        new ContentActionDialog(v.getContext(), comment, contentListener, deletable).show();
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file) {
        notifyDataSetChanged();
    }

    public void setContentListener(ContentActionDialog.CacheContentListener contentListener) {
        this.contentListener = contentListener;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setSpaceType(String spaceType) {
        this.spaceType = spaceType;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
