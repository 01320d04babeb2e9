/*
 * Shows a user's uploaded space messages as list rows and handles what the user can do on each
 * row: preview, praise, share, mark as favourite and delete. Each row's image, video or music file
 * is rendered from a CacheSpaceMessage, which is parsed from the row's SpaceMessage once per
 * position and cached until the next notifyDataSetChanged. Music playback state from MusicService
 * is kept in adapter fields and bound into every music row when the list refreshes. Background
 * tasks hold the adapter only weakly and call notifyDataSetChanged on the UI thread when they
 * finish. Sharing runs in two steps: onClick stores the message's media fields, and onTextLoaded
 * later reads them to build and broadcast the share request.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.ApiUrlConstants;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.Myspace;
import com.teltano.loochadroid.model.server.QueryCollection;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.provider.processor.SpaceMessageProcessor;
import com.teltano.loochadroid.provider.processor.notice.TelecomProcessor;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.adapter.holder.MessageItemHolder;
import com.teltano.loochadroid.ui.controls.a.RemoteTextLoader;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask;
import com.teltano.loochadroid.utils.AsyncTasks.LoochaAsyncTask.Status;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance is the listener for every row control, every checkbox, music state changes and
 * the share text loader, so events are routed by view id and by the tags set in getView.
 */
public class AdapterTemplateUpload extends BaseTemplateAdapter<SpaceMessage> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MusicService.MusicStateChangeListener, RemoteTextLoader.TextLoadListener {
    /**
     * Passed on as the owner to the favourite task and to the delete confirmation.
     */
    protected String ownerId;
    /**
     * Used only as the first argument when loading share text.
     */
    protected String spaceId;
    protected String spaceUserId;
    /**
     * Set only by setSpaceUserId; when true, rows show the selection checkbox and the more/delete
     * controls.
     */
    protected boolean isOwner;
    /**
     * Last playback state, locale and file reported to onStateChanged; every music row is bound
     * with these values.
     */
    protected MusicService.State playState;
    protected MusicService.Locale locale;
    protected CacheFile currentFile;
    /**
     * Parsed messages keyed by list position; it must be cleared whenever the list changes,
     * because a position can then hold a different message.
     */
    protected Map<Integer, CacheSpaceMessage> messageCache;
    /**
     * Messages whose checkbox is checked. notifyDataSetChanged does not clear this list, so a
     * row's menu stays open across refreshes.
     */
    private List<CacheSpaceMessage> checkedMessages = new ArrayList<CacheSpaceMessage>();
    protected String favoriteMessageId;

    /**
     * Holds at most one running favourite request; see setFavorite.
     */
    private FavoriteTask favoriteTask;
    private RemoteTextLoader shareController;
    /**
     * These four fields are filled from the clicked message in onClick and read later in
     * onTextLoaded. A second share click before the text arrives overwrites them.
     */
    private String musicName;
    private String thumbUrl;
    private String videoThumbUrl;
    private String publisherName;

    public AdapterTemplateUpload(Context context) {
        super(context, R.layout.layout_temlate_upload_item, R.id.id_space_comment_item_time);
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setSpaceUserId(String spaceUserId) {
        this.spaceUserId = spaceUserId;
        // Ownership requires a logged-in user whose id equals spaceUserId; a logged-out user is
        // never the owner.
        isOwner = LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(spaceUserId);
    }

    @Override
    public void removeMessageById(String messageId) {
        // A null or empty id does nothing. Otherwise only the first message with a matching id is
        // removed.
        if (!TextUtils.isEmpty(messageId)) {
            SpaceMessage message = null;
            List<SpaceMessage> spaceMessages = queryCollection.getList();
            for (SpaceMessage msg : spaceMessages) {
                if (messageId.equals(msg.getId())) {
                    message = msg;
                    break;
                }
            }
            if (message != null) {
                // Change notification is switched on before remove is called.
                setNotifyOnChange(true);
                remove(message);
            }
        }
    }

    @Override
    protected QueryCollection<SpaceMessage> createQuery() {
        return new Myspace();
    }

    /**
     * Builds the map on first use and parses each position at most once until notifyDataSetChanged
     * clears it.
     */
    protected CacheSpaceMessage getCacheMessage(int position) {
        if (messageCache == null) {
            messageCache = new HashMap<Integer, CacheSpaceMessage>();
        }
        CacheSpaceMessage message = messageCache.get(position);
        if (message == null) {
            message = new CacheSpaceMessage();
            message.parserElement(getItem(position));
            messageCache.put(position, message);
        }
        return message;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cleared before the refresh so that rebuilt rows parse the current SpaceMessage again,
        // which picks up changes such as the praise count that CommendTask writes into it.
        if (messageCache != null) {
            messageCache.clear();
        }
        super.notifyDataSetChanged();
    }

    /**
     * Created once per inflated row and stored as the row view's tag, so recycled views skip the
     * findViewById calls.
     */
    static class ViewHolder {
        public TextView timeView;
        public View imageArea;
        public LoadableImageView thumbImage;
        public ImageView playIcon;

        public TextView praiseImage;
        public TextView shareImage;
        public View moreImage;

        public View musicArea;
        public MessageItemHolder musicHolder;
        public TextView voiceName;
        public TextView musicTips;

        public TextView praiseText;
        public TextView shareText;
        public CheckBox moreCheck;
        public View menuArea;
        public TextView menuMain;
        public TextView menuDelete;

        public View line;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter provides or reuses the row view. A null tag means the view is new and
        // still needs a holder.
        convertView = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.id_space_comment_item_time);

            holder.imageArea = convertView.findViewById(R.id.id_space_comment_item_image_area);
            holder.thumbImage = (LoadableImageView) convertView.findViewById(R.id.id_learn_pa_thum);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.id_top_ten_play);

            holder.praiseImage = (TextView) convertView.findViewById(R.id.id_item_praise_img);
            holder.shareImage = (TextView) convertView.findViewById(R.id.id_item_share_img);
            holder.moreImage = convertView.findViewById(R.id.id_item_more_img);

            holder.musicArea = convertView.findViewById(R.id.id_space_comment_item_music_area);
            // The music holder is given -1 as its widget id and looks up its own views under the
            // same row.
            holder.musicHolder = new MusicItemHolder(-1, convertView, getContext());
            holder.voiceName = (TextView) convertView.findViewById(R.id.id_message_item_voice_name);
            holder.musicTips = (TextView) convertView.findViewById(R.id.id_message_item_music_tips);

            holder.praiseText = (TextView) convertView.findViewById(R.id.id_item_praise);
            holder.shareText = (TextView) convertView.findViewById(R.id.id_item_share);
            holder.moreCheck = (CheckBox) convertView.findViewById(R.id.id_item_more);
            holder.menuArea = convertView.findViewById(R.id.id_item_menu_area);
            holder.menuMain = (TextView) convertView.findViewById(R.id.id_item_menu_main);
            holder.menuDelete = (TextView) convertView.findViewById(R.id.id_item_menu_delete);

            holder.line = convertView.findViewById(R.id.id_line);

            // Listeners are attached only once, when the holder is created. They point at the
            // adapter, which finds out which row was used from the tags set below on every bind.
            holder.musicHolder.setSeekBarVisible(false);
            holder.thumbImage.setOnClickListener(this);
            holder.praiseImage.setOnClickListener(this);
            holder.shareImage.setOnClickListener(this);
            holder.moreImage.setOnClickListener(this);
            holder.praiseText.setOnClickListener(this);
            holder.shareText.setOnClickListener(this);
            holder.moreCheck.setOnCheckedChangeListener(this);
            holder.menuMain.setOnClickListener(this);
            holder.menuDelete.setOnClickListener(this);
            convertView.setTag(holder);
        }

        CacheSpaceMessage message = getCacheMessage(position);
        // Recycled views may carry old state, so the praise and share controls are enabled again
        // on every bind.
        holder.praiseText.setEnabled(true);
        holder.shareText.setEnabled(true);
        holder.praiseImage.setEnabled(true);
        holder.shareImage.setEnabled(true);
        if (message != null) {
            // A row counts as the favourite when its message id equals favoriteMessageId. While
            // that field is null, no row matches. The favourite row gets a disabled menu entry and
            // highlighted music text.
            boolean isFavorite = message.getMessage_id().equals(favoriteMessageId);
            holder.menuMain.setEnabled(!isFavorite);
            holder.menuMain.setText(isFavorite ? R.string.top_ten_is_favorite : R.string.top_ten_set_favorite);
            holder.musicTips.setTextColor(getContext().getResources().getColor(isFavorite ? R.color.tab_checked : R.color.black));
            holder.voiceName.setTextColor(getContext().getResources().getColor(isFavorite ? R.color.tab_checked : R.color.black));
            // With realtime info present, the count and the liked icon come from it. Without it,
            // the row shows 0 and the plain icon.
            if (message.getRealtime_info() != null) {
                CacheRealtimeInfo realtime_info = message.getRealtime_info();
                String countText = String.valueOf(realtime_info.getCommended_count());
                holder.praiseText.setText(countText);
                holder.praiseImage.setText(countText);
                if (realtime_info.isCommended()) {
                    holder.praiseImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                    holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_liked, 0, 0, 0);
                } else {
                    holder.praiseImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_r, 0, 0, 0);
                    holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_r, 0, 0, 0);
                }
            } else {
                holder.praiseText.setText("0");
                holder.praiseImage.setText("0");
                holder.praiseImage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_r, 0, 0, 0);
                holder.praiseText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_like_r, 0, 0, 0);
            }
            holder.shareText.setText(R.string.share);
            holder.shareImage.setText(R.string.share);
        }
        // Each clickable view gets the message and/or position tags that onClick reads. menuDelete
        // and moreImage carry only the position, because delete looks up the SpaceMessage with
        // getItem. The share views carry only the message.
        holder.thumbImage.setTag(R.id.cache_element, message);
        holder.thumbImage.setTag(R.id.position, position);
        holder.praiseText.setTag(R.id.cache_element, message);
        holder.praiseText.setTag(R.id.position, position);
        holder.menuMain.setTag(R.id.cache_element, message);
        holder.menuMain.setTag(R.id.position, position);
        holder.menuDelete.setTag(R.id.position, position);
        holder.shareText.setTag(R.id.cache_element, message);
        holder.praiseImage.setTag(R.id.cache_element, message);
        holder.praiseImage.setTag(R.id.position, position);
        holder.shareImage.setTag(R.id.cache_element, message);
        holder.moreImage.setTag(R.id.position, position);
        // The checkbox's plain tag holds its menu area, so onCheckedChanged can toggle it
        // directly. The tags are set before setChecked because setChecked may fire
        // onCheckedChanged, which reads them.
        if (isOwner) {
            boolean selected = checkedMessages.contains(message);
            holder.moreCheck.setVisibility(View.VISIBLE);
            holder.moreCheck.setTag(holder.menuArea);
            holder.moreCheck.setTag(R.id.cache_element, message);
            holder.moreCheck.setTag(R.id.position, position);
            holder.moreCheck.setChecked(selected);
            // The menu area is shown only while the row's message is in checkedMessages.
            holder.menuArea.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.moreImage.setVisibility(View.VISIBLE);
        } else {
            holder.moreCheck.setVisibility(View.GONE);
            holder.moreImage.setVisibility(View.GONE);
        }

        // file types: 3 image, 5 video, 4 music
        List<SyncFile> mcontentData = message.getMessage_content().mMContents.getSyncFilesByType(new int[]{3, 5, 4});
        String timeText = DateUtil.formatMonthDayTime(message.getCreate_time());
        // Only the first file of type 3, 5 or 4 decides the row layout. The type field is a
        // string, so it is compared with String.valueOf.
        if (mcontentData != null && !mcontentData.isEmpty()) {
            SyncFile syncFile = mcontentData.get(0);
            if (TextUtils.equals(syncFile.type, String.valueOf(3))) {
                holder.imageArea.setVisibility(View.VISIBLE);
                holder.musicArea.setVisibility(View.GONE);
                // Images load the file uri and hide the play icon.
                holder.thumbImage.load(syncFile.uri);
                holder.playIcon.setVisibility(View.GONE);
                holder.timeView.setText(getContext().getString(R.string.template_upload_picture_time, timeText));
            } else if (TextUtils.equals(syncFile.type, String.valueOf(5))) {
                holder.imageArea.setVisibility(View.VISIBLE);
                holder.musicArea.setVisibility(View.GONE);
                // Videos load sub_uri as the thumbnail and show the play icon.
                holder.thumbImage.load(syncFile.sub_uri);
                holder.playIcon.setVisibility(View.VISIBLE);
                holder.timeView.setText(getContext().getString(R.string.template_upload_video_time, timeText));
            } else if (TextUtils.equals(syncFile.type, String.valueOf(4))) {
                // The message id is copied onto the SyncFile so that MusicItemHolder can later
                // include it in a play report. The last bindMusic argument is true only when
                // message.original is "1".
                syncFile.messageId = message.getMessage_id();
                holder.imageArea.setVisibility(View.GONE);
                holder.musicArea.setVisibility(View.VISIBLE);
                MessageItemHolder.MusicStyle musicStyle = new MessageItemHolder.MusicStyle(R.drawable.ic_music_play, R.drawable.ic_music_stop, 0);
                holder.musicHolder.bindMusic(1, FileUtils.getMusicNameNoEx(syncFile.name), 0L, playState, locale, currentFile,
                        syncFile, musicStyle, TextUtils.equals(message.original, String.valueOf(1)));
                // Tapping the tips text behaves like the holder's own file click, using the
                // SyncFile stored in its tag.
                holder.musicTips.setOnClickListener(holder.musicHolder.syncFileClickListener);
                holder.musicTips.setTag(R.id.syncfile, syncFile);
                holder.timeView.setText(getContext().getString(R.string.template_upload_music_time, timeText));
            }
        }
        // The last row gets the bottom background, a hidden divider and a 4dp bottom margin on the
        // line. Other rows get the middle background and a zero margin. For example, with 5 items,
        // position 4 is last because 4 >= 5 - 1.
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
        if (position >= getCount() - 1) {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_bottom);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.INVISIBLE);
            lineParams.setMargins(lineParams.leftMargin, lineParams.topMargin, lineParams.rightMargin, CommonTextUtils.dpToPx(getContext(), 4));
        } else {
            convertView.findViewById(R.id.item_bg).setBackgroundResource(R.drawable.bg_learn_pa_mid);
            convertView.findViewById(R.id.id_learn_pa_item_divider).setVisibility(View.VISIBLE);
            lineParams.setMargins(lineParams.leftMargin, lineParams.topMargin, lineParams.rightMargin,0);
        }
        return convertView;
    }

    public void setFavoriteMessageId(String messageId) {
        // Refreshing here is also what clears messageCache.
        this.favoriteMessageId = messageId;
        notifyDataSetChanged();
    }

    /**
     * Builds the gallery from every message in the list whose type-7 content is an image (3) or
     * video (5). Each message is parsed anew rather than read from messageCache.
     */
    private void showPreview(CacheSpaceMessage message, View view) {
        List<SpaceMessage> spaceMessages = getQueryCollection().getList();
        int position = 0;
        int startIndex = 0;
        ArrayList<CacheFile> mContentDatas = new ArrayList<CacheFile>();
        for (SpaceMessage element : spaceMessages) {
            CacheSpaceMessage cacheMessage = new CacheSpaceMessage();
            cacheMessage.parserElement(element);
            MContent mContent = cacheMessage.getMessage_content().getMContentByType(7);
            if (mContent != null) {
                SyncFile syncFile = (SyncFile) mContent.getBase();
                int fileType = ConvertUtil.stringToInt(syncFile.type);
                if (fileType == 3 || fileType == 5) {
                    mContentDatas.add(new CacheFile(syncFile.local_uri, syncFile));
                    // startIndex is the number of matching entries before the clicked message. For
                    // example, if A is an image, B is music and C is a clicked video, A adds 1, B
                    // is skipped, and C gets startIndex 1, which is C's index in the gallery. If
                    // the clicked message is not found, the gallery starts at 0.
                    if (cacheMessage.getMessage_id().equals(message.getMessage_id())) {
                        startIndex = position;
                    } else {
                        position++;
                    }
                }
            }
        }
        // Each gallery entry uses the file's local_uri as its path.
        GalleryLauncher.startGallery(getContext(), view, mContentDatas, null, startIndex, 0, true);
    }

    @Override
    public void onClick(View v) {
        // Both tags are read before dispatch and may be null for views that do not carry them.
        CacheSpaceMessage obj = (CacheSpaceMessage) v.getTag(R.id.cache_element);
        Integer position = (Integer) v.getTag(R.id.position);
        if (v.getId() == R.id.id_learn_pa_thum) {
            showPreview(obj, v);
        } else if (v.getId() == R.id.id_item_praise || v.getId() == R.id.id_item_praise_img) {
            // Praise requires a login, a message with a non-empty id and a network connection,
            // checked in that order. Each failure stops before any request is sent.
            if (!LoochaCookie.isLoggedIn()) {
                CampusActivityManager.startLoginPage(getContext());
                return;
            }
            if (obj != null && !TextUtils.isEmpty(obj.getMessage_id())) {
                if (NetworkUtils.isNetworkConnected(this.getContext()) == false) {
                    ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
                } else {
                    // The position tag is passed along so that the task can update the underlying
                    // SpaceMessage on success.
                    CommendTask commendTask = new CommendTask(AdapterTemplateUpload.this, obj, (Integer) v.getTag(R.id.position));
                    commendTask.execute(2, new String[0]);
                }
            }
        } else if (v.getId() == R.id.id_item_share || v.getId() == R.id.id_item_share_img) {
            // Share also requires a login and stops quietly when the view has no message.
            if (!LoochaCookie.isLoggedIn()) {
                CampusActivityManager.startLoginPage(getContext());
                return;
            }
            if (obj == null) {
                return;
            }
            // The media fields are stored on the adapter because the loaded text arrives
            // asynchronously in onTextLoaded, which gets only the extra argument back.
            SpaceContent spaceContent = obj.getMessage_content();
            musicName = spaceContent.music_name;
            thumbUrl = spaceContent.thumb_1_url;
            videoThumbUrl = spaceContent.video_thumb_1_url;
            publisherName = obj.getPublisher().publisher_name;
            // The loader is created on first share and then reused.
            if (shareController == null) {
                shareController = new RemoteTextLoader(this);
            }
            // The message id is passed as the extra; onTextLoaded casts its extra to String and
            // uses it as the share message_id.
            shareController.loadWithExtra(spaceId, 7, obj.getMessage_id());
        } else if (v.getId() == R.id.id_item_menu_main) {
            if (obj != null) {
                // ownerId comes from setOwnerId and is passed to the favourite task.
                setFavorite(obj.getMessage_id(), ownerId);
            }
        } else if (v.getId() == R.id.id_item_menu_delete || v.getId() == R.id.id_item_more_img) {
            // Both the more icon and the delete menu entry open the same confirmation. The message
            // is looked up by position.
            SpaceMessage message = getItem((Integer) v.getTag(R.id.position));
            confirmDelete(message, ownerId);
        }
    }

    /**
     * onClick passes ownerId as the second argument. That value reaches uploadMessage as the
     * activityId. Cancel does nothing.
     */
    private void confirmDelete(final SpaceMessage message, final String messageId) {
        CustomDialog.Builder mCustomDialog = new CustomDialog.Builder(getContext());
        mCustomDialog.setTextContentRes(R.string.sure_to_delete).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                uploadMessage(message, messageId);
            }
        }).setNegativeButtonRes(R.string.cancel, null);
        mCustomDialog.build().show();
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile currentFile) {
        this.playState = state;
        this.locale = locale;
        this.currentFile = currentFile;
        notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The plain tag is the menu area set in getView, so the menu follows the checkbox at once
        // without waiting for a rebind.
        View menuArea = (View) buttonView.getTag();
        if (menuArea != null) {
            menuArea.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
        CacheSpaceMessage cacheMessage = (CacheSpaceMessage) buttonView.getTag(R.id.cache_element);
        if (cacheMessage != null) {
            if (isChecked) {
                // The contains check keeps duplicates out when the same message is checked more
                // than once.
                if (!checkedMessages.contains(cacheMessage)) {
                    checkedMessages.add(cacheMessage);
                }
            } else {
                checkedMessages.remove(cacheMessage);
            }
        }
    }

    /**
     * Reports a play to the server, at most once per user tap on play.
     */
    static class MusicItemHolder extends MessageItemHolder {
        private boolean playRequested = false;

        public MusicItemHolder(int appWidgetId, View rootView, Context context) {
            super(appWidgetId, rootView, context);
        }

        @Override
        protected void playSyncFile(View v) {
            // Set before the base call so that the state update the tap causes can see it.
            playRequested = true;
            super.playSyncFile(v);
        }

        @Override
        public void updateMusicState(ImageView iconView, ProgressBar icon_paly_loading, TextView timer, SeekBar seekBar, MusicService.State state, MusicService.Locale locale, CacheFile currentFile, SyncFile syncFile) {
            super.updateMusicState(iconView, icon_paly_loading, timer, seekBar, state, locale, currentFile, syncFile);
            // The flag is cleared on the first update after a tap, even if that update is not
            // PLAY. A report is sent only for a logged-in user playing a file with a message id
            // and an owner id, where the owner is someone else.
            if (playRequested) {
                playRequested = false;
                if (LoochaCookie.isLoggedIn() && state == MusicService.State.PLAY && !TextUtils.isEmpty(syncFile.messageId)
                        && !TextUtils.isEmpty(syncFile.user_id)
                        && !syncFile.user_id.equals(LoochaCookie.getLoochaUserId())) {
                    DeleteTask task = new DeleteTask(syncFile.messageId);
                    task.execute(2, new Void[0]);
                }
            }
        }
    }

    /**
     * Sets share_mode_type by starting at 16, replacing it with 18 when a thumbnail exists, then
     * adding 4 for music and 8 for a video thumbnail with bitwise OR. For example, thumbnail plus
     * video gives 18 | 8 = 26, and music only gives 16 | 4 = 20.
     */
    private void sendShareBroadcast(String messageId, String inputText, String mediaUrl, String title) {
        Intent intent = new Intent(BroadcastActions.shareDialogAction);
        int modeType = 16;
        if (!TextUtils.isEmpty(thumbUrl)) {
            modeType = 18;
        }
        if (!TextUtils.isEmpty(musicName)) {
            modeType |= 4;
        }
        if (!TextUtils.isEmpty(videoThumbUrl)) {
            modeType |= 8;
        }
        intent.putExtra("share_type", 4095);
        intent.putExtra("share_mode_type", modeType);
        intent.putExtra("from_web", false);
        intent.putExtra("message_id", messageId);
        intent.putExtra("input_text", inputText);
        intent.putExtra("title", title);
        intent.putExtra("add_url", mediaUrl);
        intent.putExtra("share_need_copy", true);
        // The broadcast goes out through the adapter's context. This adapter does not handle the
        // share itself.
        getContext().sendBroadcast(intent);
    }

    public void setFavorite(String messageId, String ownerId) {
        // Clicks are ignored while a favourite task is still running. A new task starts only when
        // none exists or the last one has FINISHED.
        if (favoriteTask == null || favoriteTask.getStatus() == Status.FINISHED) {
            favoriteTask = new FavoriteTask(this, messageId, ownerId);
            favoriteTask.execute(2, new Void[0]);
        }
    }

    /**
     * Holds the adapter only weakly, so a pending request does not keep it alive. Result codes are
     * 0 for success, 1 for ConnectException or HttpException, and -1 for any other exception.
     */
    static class FavoriteTask extends LoochaAsyncTask {
        private WeakReference<AdapterTemplateUpload> adapterRef;
        private String messageId;
        private String ownerId;

        public FavoriteTask(AdapterTemplateUpload adapter, String messageId, String ownerId) {
            adapterRef = new WeakReference<AdapterTemplateUpload>(adapter);
            this.messageId = messageId;
            this.ownerId = ownerId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // setFavorite calls execute with an empty Void array, so the cast matches what it
            // receives.
            return setFavoriteInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object obj) {
            Integer result = (Integer) obj;
            onFavoriteResult(result);
        }

        protected Integer setFavoriteInBackground(Void... params) {
            try {
                // The request is TelecomProcessor.removeMessage with the message and owner ids.
                // Reaching the return means the call did not throw.
                TelecomProcessor.getInstance().removeMessage(messageId, ownerId);
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof ConnectException || e instanceof HttpException) {
                    return 1;
                }
                return -1;
            }
        }

        protected void onFavoriteResult(Integer result) {
            // On success this does the same work as setFavoriteMessageId, marking the message and
            // refreshing every row, but only if the adapter still exists. Failures only show a
            // toast.
            if (result == 0) {
                if (adapterRef != null && adapterRef.get() != null) {
                    adapterRef.get().favoriteMessageId = messageId;
                    adapterRef.get().notifyDataSetChanged();
                }
            } else if (result == 1) {
                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.network_error_try_later, Toast.LENGTH_SHORT);
            } else {
                ToastHelper.showToast(LoochaApplication.getInstance(), R.string.top_ten_set_favorite_error, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Sends the current user's id and the message id to the telecomMusicPlayCount endpoint. It has
     * no adapter reference and shows nothing when it finishes.
     */
    static class DeleteTask extends LoochaAsyncTask {
        private String messageId;

        @Override
        protected Object doInBackground(Object[] obj) {
            return deleteInBackground((Void[]) obj);
        }

        @Override
        protected void onPostExecute(Object obj) {
            Integer result = (Integer) obj;
            handleResult(result);
        }

        public DeleteTask(String messageId) {
            this.messageId = messageId;
        }

        protected Integer deleteInBackground(Void... params) {
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("user_id", LoochaCookie.getLoochaUserId());
            parameters.put("message_id", messageId);
            try {
                // Returns 0 for a non-null response. It returns the parsed HTTP status code for
                // HttpRequestStatusException, 1 for connection or HTTP errors, and -1 otherwise,
                // including a null response.
                if (TelecomProcessor.getInstance().request(parameters, ApiUrlConstants.telecomMusicPlayCount) != null) {
                    return 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof HttpRequestStatusException) {
                    return Integer.parseInt(((HttpRequestStatusException) e).getStatusCode());
                } else if (e instanceof ConnectException || e instanceof HttpException) {
                    return 1;
                }
            }
            return -1;
        }

        protected void handleResult(Integer result) {
            // The result is only passed to the base onPostExecute.
            super.onPostExecute(result);
        }
    }

    /**
     * Returns "SUCCESS" when the request completes, the status code string for
     * HttpRequestStatusException, and null for a null message, a connection error or an HTTP
     * error.
     */
    static class CommendTask extends LoochaAsyncTask<String, Integer, Object> {
        private WeakReference<AdapterTemplateUpload> adapterRef;

        private CacheSpaceMessage message;
        private int position;
        private final String successTag = "SUCCESS";

        @Override
        protected Object doInBackground(String... obj) {
            return commendInBackground(obj);
        }

        public CommendTask(AdapterTemplateUpload adapter, CacheSpaceMessage message, int position) {
            this.adapterRef = new WeakReference<AdapterTemplateUpload>(adapter);
            this.message = message;
            this.position = position;
        }

        protected Object commendInBackground(String... params) {
            if (message == null) {
                return null;
            }

            try {
                // The request is fetchSpaceMessages with the message id and a null class.
                ProcessorFactory.getProcessor(SpaceMessageProcessor.class).fetchSpaceMessages(message.getMessage_id(), (Class) null);
                return successTag;
            } catch (ConnectException e) {
                e.printStackTrace();
            } catch (HttpRequestStatusException e) {
                e.printStackTrace();
                return e.getStatusCode();
            } catch (HttpException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object obj) {
            // Without a message there is nothing to update, and no refresh happens.
            if (message == null) {
                return;
            }
            // info can be null for messages without realtime info. Only the count then gets a
            // default, starting from 0.
            CacheRealtimeInfo info = message.getRealtime_info();
            Application context = LoochaApplication.getInstance();
            if (obj == null) {
                ToastHelper.showToastWithDuration(context, R.string.requestfailed, Toast.LENGTH_SHORT, 1);
            } else if (successTag.equals(obj)) {
                // 成功
                int commendedCount = info != null ? info.getCommended_count() : 0;
                commendedCount++;
                if (info != null) {
                    info.setCommended_count(commendedCount);
                    info.setCommended(true);
                }

                if (adapterRef != null && adapterRef.get() != null) {
                    SpaceMessage msg = adapterRef.get().getItem(position);
                    if (msg != null && msg.realtimeInfo != null) {
                        msg.realtimeInfo.commendation_count = String.valueOf(commendedCount);
                        msg.realtimeInfo.commendation_flag = String.valueOf(true);
                    }
                }
            } else if (String.valueOf(64).equals(obj)) {
                if (info != null) {
                    info.setCommended(true);
                }
                ToastHelper.showToastWithDuration(context, R.string.haspraised, Toast.LENGTH_SHORT, 1);
            } else {
                ToastHelper.showToastWithDuration(context, R.string.requestfailed, Toast.LENGTH_SHORT, 1);
            }
            // Rows refresh after every outcome, as long as the adapter still exists.
            if (adapterRef != null && adapterRef.get() != null) {
                adapterRef.get().notifyDataSetChanged();
            }
        }
    }

    /**
     * Wraps the message in a new CacheSpaceMessage built with false, stores activityId in its
     * upload info, and gives UploadManager a one-item list to send.
     */
    public void uploadMessage(SpaceMessage message, String activityId) {
        CacheSpaceMessage cacheMessage = new CacheSpaceMessage(false);
        cacheMessage.parserElement(message);
        cacheMessage.uploadInfo.activityId = activityId;
        List<Object> messages = new ArrayList<Object>();
        messages.add(cacheMessage);
        UploadManager.getInstance().sendContents(messages);
    }

    @Override
    public void onTextLoaded(int type, String text, Object extra) {
        // Loaded text that arrives after the hosting activity has started finishing is dropped.
        if (getContext() instanceof Activity && ((Activity) getContext()).isFinishing()) {
            return;
        }
        // Later checks override earlier ones, so video beats image, which beats music. For
        // example, a message with both a music name and a thumbnail gets the image suffix.
        String shareText = "";
        shareText = TextUtils.isEmpty(musicName) ? shareText : getContext().getString(R.string.template_share_music, musicName);
        shareText = TextUtils.isEmpty(thumbUrl) ? shareText : getContext().getString(R.string.template_share_image);
        shareText = TextUtils.isEmpty(videoThumbUrl) ? shareText : getContext().getString(R.string.template_share_video);
        // The loaded text is used only when a publisher name exists; otherwise the body is empty.
        // The {friend_name} placeholders in both the title and the body are replaced with the
        // publisher name.
        String content = TextUtils.isEmpty(publisherName) ? "" : text;
        String title = getContext().getString(R.string.template_head).replace("{friend_name}", publisherName) + shareText;
        String body = content.replace("{friend_name}", publisherName);
        // The media URL is always the image thumbnail, even for a video share.
        String mediaUrl = thumbUrl;
        // A leading "Hi" is cut off by dropping the first two characters.
        if (body.startsWith("Hi")) {
            body = body.substring(2, body.length());
        }
        sendShareBroadcast((String) extra, body, mediaUrl, title);
    }
}
