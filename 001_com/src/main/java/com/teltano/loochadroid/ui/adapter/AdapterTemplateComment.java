/*
 * Lists comment messages, each row showing the publisher's avatar and name, a relative time, the
 * text, a voice or music player and up to two media thumbnails. getCacheMessage parses each
 * SpaceMessage once into a CacheSpaceMessage and keeps it by row position. The click handlers read
 * the row position from a view tag to reach that same parsed message. Music state arrives through
 * onStateChanged, is kept in fields and is passed to each row's bindMusic on the next redraw.
 * Tapping a row opens the leave-message detail screen, and tapping a thumbnail opens the gallery
 * over the message's type "3" and "5" files.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusTemplateLeaveDetail;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterTemplateComment extends BaseTemplateAdapter<SpaceMessage> implements DialogInterface.OnClickListener, View.OnClickListener, MusicService.MusicStateChangeListener {

    /**
     * Last values reported by the music service, passed unchanged to bindMusic for every row. They
     * stay null until onStateChanged is first called.
     */
    protected CacheFile playingFile;
    protected MusicService.Locale locale;
    protected MusicService.State playState;
    /**
     * Menu whose intent's "position" extra selects the message to resend in the dialog onClick.
     */
    protected AdminActionMenu menuDialog;
    /**
     * Passed to the detail screen with each opened message.
     */
    protected String userId;
    /**
     * Keyed by row position, created lazily and emptied in clear() and addMessage(), which move
     * the rows.
     */
    protected Map<Integer, CacheSpaceMessage> messageCache;

    public AdapterTemplateComment(Context context) {
        super(context, R.layout.layout_learn_pa_topic_comment_item, R.id.id_space_comment_reply);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    protected QueryCollection<SpaceMessage> createQuery() {
        return new Myspace();
    }

    /**
     * Parses a row's message on the first request and returns the stored result afterwards, so
     * scrolling back does not parse again. The key is the position alone, so any change in row
     * order needs the map emptied, as clear and addMessage do.
     */
    protected CacheSpaceMessage getCacheMessage(int position) {
        if (messageCache == null) {
            messageCache = new HashMap<Integer, CacheSpaceMessage>();
        }
        CacheSpaceMessage cacheMessage = messageCache.get(position);
        if (cacheMessage == null) {
            cacheMessage = new CacheSpaceMessage();
            SpaceMessage spaceMessage = getItem(position);
            cacheMessage.parserElement(spaceMessage);
            messageCache.put(position, cacheMessage);
        }
        return cacheMessage;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        // Positions are written on every bind, not only when the holder is made, because a
        // recycled view moves to a new row and the click handlers read these tags.
        convertView.setTag(com.teltano.loochadroid.vr.R.id.position, position);
        CommentViewHolder viewHolder = (CommentViewHolder) convertView.getTag();
        // The thumbnails are looked up on every bind rather than kept in the holder. Their
        // listeners are attached only once, when the holder is created.
        View thumb1View = convertView.findViewById(R.id.id_message_item_thumb_1);
        View thumb2View = convertView.findViewById(R.id.id_message_item_thumb_2);
        if (viewHolder == null) {
            viewHolder = new CommentViewHolder();
            viewHolder.itemGroup = convertView.findViewById(R.id.id_space_comment_item_group);
            viewHolder.messageHolder = convertView.findViewById(R.id.id_layout_message_holder);
            viewHolder.replyView = convertView.findViewById(R.id.id_space_comment_reply);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.id_space_comment_item_name);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.id_space_comment_item_time);
            viewHolder.floorText = (TextView) convertView.findViewById(R.id.id_space_comment_item_floor);
            viewHolder.contentHolder = new MessageItemHolder(-1, convertView, true, getContext());
            viewHolder.avatarView = (UserAvatarView) convertView.findViewById(R.id.id_space_comment_item_avatar);
            viewHolder.itemGroup.setOnClickListener(this);
            thumb1View.setOnClickListener(this);
            thumb2View.setOnClickListener(this);
            // The reply view is hidden once, when a view is first set up.
            if (viewHolder.replyView != null) {
                viewHolder.replyView.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        }
        thumb1View.setTag(com.teltano.loochadroid.vr.R.id.position, position);
        thumb2View.setTag(com.teltano.loochadroid.vr.R.id.position, position);
        viewHolder.itemGroup.setTag(com.teltano.loochadroid.vr.R.id.position, position);
        // Any exception while binding content is printed and skips the rest of the content steps.
        // The background and divider below are still set.
        try {
            CacheSpaceMessage cacheSpaceMessage = getCacheMessage(position);
            SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
            String timeText = DateUtil.formatTimeAgo(getContext(), cacheSpaceMessage.getCreate_time());
            viewHolder.timeText.setText(timeText);
            CacheUser user = cacheSpaceMessage.getPublisher().getCacheUser();
            viewHolder.avatarView.setCacheUser(user);
            viewHolder.nameText.setText(user.name);
            viewHolder.contentHolder.resetViews();
            viewHolder.contentHolder.setContent(spaceContent.text_message);

            // A row with a voice URL binds its type "6" file as a music player with count 1, an
            // empty name and size 0.
            if (!TextUtils.isEmpty(spaceContent.voice_url)) {
                SyncFile syncFile = spaceContent.mMContents.getSyncFileByType(6);
                if (syncFile != null) {
                    // Binding a copy leaves the parsed file unchanged. Appending "uuid" and the
                    // message id gives each message its own id; for example, file "f1" in message
                    // "m9" becomes "f1uuidm9".
                    syncFile = syncFile.copy();
                    syncFile.messageId = cacheSpaceMessage.getMessage_id();
                    syncFile.file_id += "uuid" + cacheSpaceMessage.getMessage_id();
                    viewHolder.contentHolder.bindMusic(1, "", 0L, playState, locale, playingFile, syncFile, null);
                }
            }

            String thumburl1;
            // The first thumbnail comes from the photos when there is at least one, otherwise from
            // the video thumbnail. The second is always thumb_2_url.
            if (spaceContent.getPhoto_count() > 0) {
                thumburl1 = spaceContent.thumb_1_url;
            } else {
                thumburl1 = spaceContent.video_thumb_1_url;
            }
            String thumburl2 = spaceContent.thumb_2_url;
            viewHolder.contentHolder.setMediaInfo(spaceContent.getPhoto_count(), spaceContent.getVideo_count(), thumburl1, thumburl2);
            if (spaceContent.getMusic_count() > 0) {
                // Music uses the type "4" file, copied and given a per-message id in the same way
                // as voice. Its size string is converted to a long.
                SyncFile syncFile = spaceContent.mMContents.getSyncFileByType(4);
                if (syncFile != null) {
                    syncFile = syncFile.copy();
                    syncFile.messageId = cacheSpaceMessage.getMessage_id();
                    syncFile.file_id += "uuid" + cacheSpaceMessage.getMessage_id();
                    viewHolder.contentHolder.bindMusic(spaceContent.getMusic_count(), spaceContent.music_name, ConvertUtil.stringToLong(spaceContent.music_size), playState, locale, playingFile, syncFile, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The last row gets the bottom background and no divider, and every other row gets the
        // middle background with a divider. This is set on every bind, because recycling moves
        // views between the last and middle positions.
        if (position >= getCount() - 1) {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
        } else {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public void addMessage(SpaceMessage item) {
        // the rows below move down one, so each position is parsed again
        if (messageCache != null) {
            messageCache.clear();
        }
        super.addMessage(item);
    }

    @Override
    public void clear() {
        // The base list is emptied first, then the parsed messages, whose positions no longer
        // exist.
        super.clear();
        if (messageCache != null) {
            messageCache.clear();
        }
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file) {
        // Only stores the new state; each row reads it during the redraw that notifyDataSetChanged
        // triggers.
        this.playState = state;
        this.locale = locale;
        this.playingFile = file;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // getView wrote this tag on the view's current bind.
        final int position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
        final CacheSpaceMessage cacheSpaceMessage = getCacheMessage(position);
        if(v.getId() == R.id.id_space_comment_item_group) {
            openLeaveDetail(cacheSpaceMessage);
        } else {

            // A tap on the second thumbnail passes 2 to the gallery, and any other thumbnail tap
            // passes 1.
            int clicked = 1;
            if (v.getId() == R.id.id_message_item_thumb_2) {
                clicked = 2;
            }
            if (cacheSpaceMessage != null) {
                // Each type "3" or "5" file becomes a CacheFile whose databaseId is its own hash
                // code. Nothing opens when there are no such files.
                List<SyncFile> syncFiles = cacheSpaceMessage.getMessage_content().mMContents.getSyncFilesByType(3, 5);
                if (syncFiles != null && !syncFiles.isEmpty()) {
                    ArrayList<CacheFile> photos = new ArrayList<CacheFile>();
                    for (SyncFile syncFile : syncFiles) {
                        CacheFile file = new CacheFile(syncFile.local_uri, syncFile);
                        file.databaseId = file.hashCode();
                        photos.add(file);
                    }
                    GalleryLauncher.startGallery(getContext(), v, photos, null, clicked, 0, true);
                }
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Acts only for the first menu entry (which == 0) and only when the menu intent carries a
        // "position" other than -1. The message is parsed anew from the adapter item rather than
        // taken from messageCache, then sent alone through UploadManager.
        if (which == 0 && menuDialog != null && menuDialog.getIntent() != null) {
            int position = menuDialog.getIntent().getIntExtra("position", -1);
            if (position != -1) {
                SpaceMessage cacheSpaceMessage = getItem(position);
                if (cacheSpaceMessage != null) {
                    CacheSpaceMessage cacheElement = new CacheSpaceMessage(false);
                    cacheElement.parserElement(cacheSpaceMessage);
                    List<Object> contents = new ArrayList<Object>();
                    contents.add(cacheElement);
                    UploadManager.getInstance().sendContents(contents);
                }
            }
        }
    }

    /**
     * The detail screen receives the parsed message, the user id, a flag that turns off its list
     * item clicks and the leave-message title.
     */
    protected void openLeaveDetail(CacheSpaceMessage cacheMessage1) {
        Intent intent = new Intent(getContext(), ActCampusTemplateLeaveDetail.class);
        intent.putExtra("cache_element", cacheMessage1);
        intent.putExtra("userId",userId);
        intent.putExtra("can_list_item_click", false);
        intent.putExtra("title", getContext().getString(R.string.leave_message));
        CampusActivityManager.launchIntent(getContext(), intent);
    }

    /**
     * Views of one comment row, found once and stored as the row's tag.
     */
    final static class CommentViewHolder {
        public UserAvatarView avatarView;
        public View itemGroup;
        public View messageHolder;
        public TextView nameText;
        public TextView timeText;
        public TextView floorText;
        public View replyView;
        public MessageItemHolder contentHolder;
    }
}
