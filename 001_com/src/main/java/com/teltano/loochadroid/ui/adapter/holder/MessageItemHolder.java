/*
 * Binds the views of one message row: plain text that collapses to 140 characters, up to two
 * thumbnails with a photo/video summary, a voice clip button, and a music block with a seek bar.
 * It also keeps their playback display in step with the players. Voice clips play through the
 * AudioPlayer singleton, and playbackChecker polls its state on handler every 300 ms, posting the
 * idle, preparing or downloading runnables that redraw the icon and progress bar. Music plays
 * through MusicService. updateMusicState works out whether this row's SyncFile is the service's
 * current item and, while it plays, starts a once-a-second tick (handler message 0) that refreshes
 * the time text and the seek bar. bindViews, which both constructors call, must run before any
 * setter, and view fields stay null when the layout lacks them.
 */
package com.teltano.loochadroid.ui.adapter.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.download.AudioPlayer;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.lang.ref.WeakReference;

public class MessageItemHolder {

    public TextView plainText;
    public TextView moreButton;

    public View thumbGroup;
    public LoadableImageView thumb1;
    public LoadableImageView thumb2;
    public TextView thumbTips;

    public View voiceGroup;
    public ImageView voiceIcon;
    public TextView voiceTips;
    public ProgressBar voiceProgress;
    /**
     * Icons for the voice button. bindViews builds them from the my-space flag, and setVoice
     * replaces them whenever it gets a non-null style.
     */
    public VoiceStyle voiceStyle;

    public View musicGroup;
    public ImageView musicIcon;
    public ProgressBar musicProgress;
    public TextView musicTips;
    public TextView musicNotifyText;
    public View musicTipsOriginal;
    /**
     * Icons and background for the music button. bindViews builds them, and bindMusic swaps in any
     * non-null style passed to it.
     */
    public MusicStyle musicStyle;
    public SeekBar seekBar;


    public Context context;
    /**
     * Url of the voice clip last given to setVoice. playbackChecker tests whether the player's url
     * ends with it to decide whether this row is the one playing.
     */
    String currentUrl;
    public View.OnClickListener thumbClickListener;
    public View.OnClickListener syncFileClickListener;
    public View.OnClickListener voiceClickListener;

    /**
     * Whether the full text is shown. setContent resets it to false, and the more button flips it.
     */
    boolean expanded = true;
    private String content;

    /**
     * Created lazily by getProgressDrawable, so the spinner that setLoadingIndicator starts is the
     * same one it later stops.
     */
    private com.aviary.android.feather.graphics.AnimatedRotateDrawable progressDrawable;

    /**
     * Binds with the default, non my-space icon styles.
     */
    public MessageItemHolder(int type, View view, Context context) {
        bindViews(type, view, false, context);
    }

    public MessageItemHolder(int type, View view, boolean isMySpaceStyle, Context context) {
        bindViews(type, view, isMySpaceStyle, context);
    }

    /**
     * Looks up each child view by id, and an id missing from the given layout leaves its field
     * null. The three click listeners are created here before setClickListeners attaches them at
     * the end, so that call must stay last.
     */
    public void bindViews(int type, View view, boolean isMySpaceStyle, Context context) {
        this.context = context;
        musicStyle = new MusicStyle(isMySpaceStyle);
        voiceStyle = new VoiceStyle(isMySpaceStyle);
        plainText = (TextView) view.findViewById(R.id.id_message_item_plain_text);
        moreButton = (TextView) view.findViewById(R.id.id_message_item_text_more);
        // The expand toggle is wired only when the layout has both the text and the button.
        if (plainText != null && moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Flipping the flag and re-rendering from the stored content lets the
                    // collapsed text be restored in full.
                    expanded = !expanded;
                    refreshText();
                }
            });
        }


        thumbClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = (String) v.getTag();
            }
        };

        syncFileClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSyncFile(view);
            }
        };

        voiceClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setVoice stores the clip url on the icon under this key.
                String url = (String) view.getTag(com.teltano.loochadroid.vr.R.id.indexPosition);
                downloadVoice(url, MessageItemHolder.this.context);
            }
        };

        thumbGroup = view.findViewById(R.id.id_message_item_thumb_group);
        thumb1 = (LoadableImageView) view.findViewById(R.id.id_message_item_thumb_1);
        thumb2 = (LoadableImageView) view.findViewById(R.id.id_message_item_thumb_2);
        thumbTips = (TextView) view.findViewById(R.id.id_message_item_thumb_tips);

        voiceGroup = view.findViewById(R.id.id_message_item_voice_group);
        voiceIcon = (ImageView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_message_item_voice_icon);
        voiceTips = (TextView) view.findViewById(R.id.id_message_item_voice_tips);
        voiceProgress = (ProgressBar) view.findViewById(R.id.operation_prepare_progress);

        // music
        musicGroup = view.findViewById(R.id.id_message_item_music_group);
        musicIcon = (ImageView) view.findViewById(R.id.id_message_item_music_icon);
        musicProgress = (ProgressBar) view.findViewById(R.id.id_music_operation_prepare_progress);
        musicTips = (TextView) view.findViewById(R.id.id_message_item_music_tips);
        musicTipsOriginal = view.findViewById(R.id.id_message_item_music_tips_original);
        musicNotifyText = (TextView) view.findViewById(R.id.id_music_notify_group);

        seekBar = (SeekBar) view.findViewById(R.id.id_message_item_music_seek);
        if (seekBar != null) {
            // Only the end of a drag acts, so the service seeks once per gesture rather than on
            // every progress step.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The bar's tag holds the id set by the tag-taking bindMusic. Seeking happens
                    // only when it equals the service's current message id, so dragging the bar of
                    // a row that is not playing does nothing. The bar's progress value is passed
                    // to seekToPercent unchanged.
                    if (MusicService.getInstance() != null && seekBar.getTag() != null &&
                            seekBar.getTag().toString().equals(MusicService.getInstance().getCurrentMessageId())) {
                        MusicService.getInstance().seekToPercent(seekBar.getProgress());
                    }
                }
            });
        }

        setClickListeners();
    }

    /**
     * New content always starts collapsed.
     */
    public void setContent(String content) {
        this.content = content;
        expanded = false;
        refreshText();
    }

    /**
     * Text longer than 140 characters shows its first 140 plus "..." when collapsed and the whole
     * text when expanded, with the button label switching between the open and close strings.
     * Shorter text hides the button. For example, a 200-character text collapsed shows 143
     * characters. A null content leaves the text view untouched.
     */
    void refreshText() {
        if (plainText != null && moreButton != null) {
            // The button is shown first, and the short-text branch hides it again.
            moreButton.setVisibility(View.VISIBLE);
            String cloudMessage = content;
            if (cloudMessage != null) {
                if (cloudMessage.length() > 140) {
                    moreButton.setVisibility(View.VISIBLE);
                    if (expanded) {
                        setPlainText(cloudMessage);
                        moreButton.setText("<<" + context.getResources().getString(R.string.close_up));
                    } else {
                        setPlainText(cloudMessage.substring(0, 140) + "...");
                        moreButton.setText(context.getResources().getString(R.string.open_up) + ">>");
                    }
                } else {
                    setPlainText(cloudMessage);
                    moreButton.setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Each view is optional, so only the views the layout has get a listener.
     */
    protected void setClickListeners() {
        if (thumb1 != null) {
            thumb1.setOnClickListener(thumbClickListener);
        }
        if (thumb2 != null) {
            thumb2.setOnClickListener(thumbClickListener);
        }
        if (voiceIcon != null) {
            voiceIcon.setOnClickListener(voiceClickListener);
        }
        if (musicIcon != null) {
            musicIcon.setOnClickListener(syncFileClickListener);
        }
    }

    /**
     * Starts the clip and posts playbackChecker, so the icon and progress bar follow the player's
     * state from then on.
     */
    void downloadVoice(String url, Context context) {
        AudioPlayer.getInstance().play(url, context);
        if (playbackChecker != null) {
            handler.post(playbackChecker);
        }
    }

    /**
     * The formatted styled text wins when TextFormatUtil returns one. Otherwise the raw text is
     * shown, and a null text sets an empty string and hides the view.
     */
    public void setPlainText(String text) {
        SpannableString content = TextFormatUtil.format(null, text, context);
        if (content != null) {
            plainText.setText(content);
            plainText.setVisibility(View.VISIBLE);
        } else {
            if (text != null) {
                plainText.setVisibility(View.VISIBLE);
            } else {
                plainText.setVisibility(View.GONE);
            }
            plainText.setText(text == null ? "" : text);
        }
    }

    /**
     * A blank url returns before anything changes. The url is recorded in either case, but the
     * icon, tips and group are shown only when a time text is given. If the player already holds
     * exactly this url (for example when the row is bound again mid-play), the checker is posted
     * to restore the playing or preparing display.
     */
    public void setVoice(String url, String time, VoiceStyle style) {
        if (CommonTextUtils.isBlank(url)) {
            return;
        }
        if (style != null) {
            voiceStyle = style;
        }
        currentUrl = url;
        if (!CommonTextUtils.isBlank(time)) {
            voiceIcon.setImageResource(voiceStyle.playIcon);
            voiceIcon.setTag(com.teltano.loochadroid.vr.R.id.indexPosition, url);
            voiceIcon.setVisibility(View.VISIBLE);
            if (voiceTips != null) {
                // The time string is inserted into the voice description format.
                voiceTips.setText(context.getString(R.string.message_voice_desc, time));
            }
            if (voiceGroup != null) {
                voiceGroup.setVisibility(View.VISIBLE);
            }
        }
        String aUrl = AudioPlayer.getInstance().getUrl();
        if (playbackChecker != null && !CommonTextUtils.isBlank(aUrl) && currentUrl.equals(aUrl)) {
            handler.post(playbackChecker);
        }
    }

    public void setVoiceVisibility(int visibility) {
        if (voiceGroup != null) {
            voiceGroup.setVisibility(visibility);
        }
    }

    /**
     * Binds the thumbnails with no click tag.
     */
    public void setMediaInfo(int photoCount, int videoCount, String url1, String url2) {
        setThumbs(photoCount, videoCount, url1, url2, null);
    }

    /**
     * When both counts are 0, nothing is touched, and resetViews is what hides the group. The
     * summary is the photo string followed by the video string. For example, 3 photos and 0 videos
     * give only the photo string. A blank url2 also calls load(null), which clears thumb2's image
     * from an earlier binding, while a blank url1 only hides thumb1.
     */
    protected void setThumbs(int photoCount, int videoCount, String url1, String url2, String tag) {
        if (photoCount > 0 || videoCount > 0) {
            StringBuilder sb = new StringBuilder();
            if (photoCount > 0) {
                sb.append(context.getString(R.string.message_photo_desc, photoCount));
            }
            if (videoCount > 0) {
                sb.append(context.getString(R.string.message_video_desc, videoCount));
            }
            thumbTips.setText(sb.toString());
            thumb1.setTag(tag);
            thumb2.setTag(tag);
            if (!CommonTextUtils.isBlank(url1)) {
                thumb1.load(url1);
                thumb1.setVisibility(View.VISIBLE);
            } else {
                thumb1.setVisibility(View.GONE);
            }
            if (!CommonTextUtils.isBlank(url2)) {
                thumb2.load(url2);
                thumb2.setVisibility(View.VISIBLE);
            } else {
                thumb2.load(null);
                thumb2.setVisibility(View.GONE);
            }
            thumbGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the tag on the seek bar, where onStopTrackingTouch compares it with the service's
     * current message id, and then binds as usual.
     */
    public void bindMusic(int duration, String content, long size, MusicService.State state,
                          MusicService.Locale locale, CacheFile bInfo, SyncFile syncFile, String tag,
                          MusicStyle style) {
        if (seekBar != null) {
            seekBar.setTag(tag);
        }
        this.bindMusic(duration, content, size, state, locale, bInfo, syncFile, style);
    }

    public void bindMusic(int duration, String content, long size, MusicService.State state,
                          MusicService.Locale locale, CacheFile bInfo, SyncFile syncFile,
                          MusicStyle style) {
        this.bindMusic(duration, content, size, state, locale, bInfo, syncFile, style, false);
    }

    /**
     * Does nothing when duration is below 1. Otherwise duration is used only as that gate, and the
     * shown time comes from the SyncFile's metadata, so syncFile and its parsed meta_data are
     * dereferenced and must be present. For type "4" the tips show content and the metadata
     * duration is divided by 1000 before formatting. Other types hide the tips and format the
     * metadata duration unchanged.
     */
    public void bindMusic(int duration, String content, long size, MusicService.State state,
                          MusicService.Locale locale, CacheFile bInfo, SyncFile syncFile,
                          MusicStyle style, boolean showOrigin) {
        if (duration >= 1) {
            if (style != null) {
                musicStyle = style;
            }
            if (musicIcon != null) {
                musicIcon.setImageResource(musicStyle.playIcon);
                // playSyncFile reads this SyncFile back from the icon when it is clicked.
                musicIcon.setTag(R.id.syncfile, syncFile);
            }
            if (musicGroup != null) {
                musicGroup.setVisibility(View.VISIBLE);
            }
            FileMetaData data = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
            if (TextUtils.equals(syncFile.type, String.valueOf(4))) {
                if (musicTips != null) {
                    musicTips.setVisibility(View.VISIBLE);
                    musicTips.setText(content);
                    if (musicTipsOriginal != null) {
                        musicTipsOriginal.setVisibility(showOrigin ? View.VISIBLE : View.GONE);
                    }
                }
                if (musicNotifyText != null) {
                    musicNotifyText.setText(MusicService.formatTime(data.duration / 1000L));
                }
            } else {
                if (musicTips != null) {
                    musicTips.setVisibility(View.GONE);
                }
                if (musicNotifyText != null) {
                    musicNotifyText.setText(MusicService.formatTime(data.duration));
                }
            }
            // Passes this holder's own music views, so the display reflects the service state
            // given by the caller.
            updateMusicState(musicIcon, musicProgress, musicNotifyText, seekBar,
                    state, locale, bInfo, syncFile);
        }
    }

    /**
     * Leaves visibility alone when the group is already in the target state.
     */
    public void setMusicVisible(boolean visibility) {
        if (musicGroup != null) {
            int visible = visibility ? View.VISIBLE : View.GONE;
            if (visible != musicGroup.getVisibility()) {
                musicGroup.setVisibility(visible);
            }
        }
    }

    /**
     * Decides whether this row is the service's current item. A SyncFile without a file_id is
     * matched as a local file by comparing a fresh CacheFile's hashCode with bInfo's. Otherwise it
     * is matched as a server file by equal file_id and messageId. The current item in a non-STOP
     * state gets the pause icon and the seek tick when playing, the play icon with no tick when
     * paused, and a spinner when preparing. Every other row resets to the play icon with progress
     * 0.
     */
    public void updateMusicState(final ImageView icon, final ProgressBar progress, final TextView indicator,
                                 SeekBar seekBar, MusicService.State state, MusicService.Locale locale,
                                 CacheFile bInfo, SyncFile syncFile) {
        boolean currentItem = false;
        if (bInfo != null && syncFile != null) {
            if (CommonTextUtils.isBlank(syncFile.file_id)) {
                CacheFile cFile = new CacheFile(syncFile.local_uri, syncFile);
                currentItem = locale == MusicService.Locale.LOCAL && cFile.hashCode() == bInfo.hashCode();
            } else {
                // The server match dereferences bInfo.syncFile and both messageIds.
                currentItem = locale == MusicService.Locale.SERVER && syncFile.file_id.equals(bInfo.syncFile.file_id) && syncFile.messageId.equals(bInfo.syncFile.messageId);
            }
        }
        // Clears any spinner left by an earlier PREPARE before the new state is drawn.
        setLoadingIndicator(progress, musicTips, false);

        if (currentItem && state != MusicService.State.STOP) {
            // Stays 0 for PREPARE, so setImageAndBackground keeps the current icon image.
            int image = 0;
            int background = musicStyle.backgroundRes;
            if (state == MusicService.State.PLAY) {
                image = musicStyle.pauseIcon;
                if (seekBar != null) {
                    // The first tick fires after 1000 ms, and handleMessage re-queues the later
                    // ones. The WeakReference does not keep the bar reachable while the message
                    // waits.
                    handler.sendMessageDelayed(handler.obtainMessage(0, new WeakReference<SeekBar>(seekBar)), 1000);
                }
            } else if (state == MusicService.State.PAUSE) {
                image = musicStyle.playIcon;
                // Removes every pending tick of this holder's handler, so a paused row stops
                // advancing.
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
            } else if (state == MusicService.State.PREPARE) {
                // Posted so it runs after the synchronous setImageAndBackground below. Otherwise
                // the style background applied there would replace the transparent one set for the
                // spinner.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MessageItemHolder.setImageAndBackground(icon, 0, android.R.color.transparent);
                        setLoadingIndicator(progress, musicTips, true);
                    }
                });
            }
            MessageItemHolder.setImageAndBackground(icon, image, background);
        } else {
            MessageItemHolder.setImageAndBackground(icon, musicStyle.playIcon, musicStyle.backgroundRes);
            if (seekBar != null) {
                seekBar.setProgress(0);
            }
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
        }
        // Runs for every state, so the bar's visibility always follows the latest state.
        updateSeekBar(state, currentItem);
    }

    /**
     * Prefers the progress bar. Only when it is absent does the text view get the rotating
     * drawable on its right, started when shown and stopped when removed. The progress bar is
     * always left indeterminate.
     */
    public void setLoadingIndicator(ProgressBar progress, TextView indicator, boolean state) {
        if (progress != null) {
            progress.setVisibility(state ? View.VISIBLE : View.GONE);
            progress.setIndeterminate(true);
        } else if (indicator != null) {
            if (state) {
                indicator.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        getProgressDrawable(), null);
                getProgressDrawable().start();
            } else {
                indicator.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                getProgressDrawable().stop();
            }
        }
    }

    public com.aviary.android.feather.graphics.AnimatedRotateDrawable getProgressDrawable() {
        if (progressDrawable == null) {
            progressDrawable = new com.aviary.android.feather.graphics.AnimatedRotateDrawable(LoochaApplication.getInstance().getResources(), R.drawable.ic_progress_small_b);
        }
        return progressDrawable;
    }

    private boolean seekBarVisible = true;

    public void setSeekBarVisible(boolean seekBarVisible) {
        this.seekBarVisible = seekBarVisible;
    }

    /**
     * When seekBarVisible is true, the bar is always shown. Otherwise it shows only while this row
     * is the current item in PLAY.
     */
    private void updateSeekBar(MusicService.State state, boolean currentItem) {
        if (seekBar != null) {
            if (seekBarVisible) {
                seekBar.setVisibility(View.VISIBLE);
            } else {
                seekBar.setVisibility(state != MusicService.State.PLAY || !currentItem ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * A resource id of 0 keeps the view's current image or background.
     */
    public static void setImageAndBackground(ImageView view, int image, int background) {
        if (view == null) {
            return;
        }
        if (image != 0) {
            view.setImageResource(image);
        }
        if (background != 0) {
            view.setBackgroundResource(background);
        }
    }

    /**
     * Blanks the four texts and hides the text and the three media groups before a new binding.
     * Icons, thumbs and the seek bar keep their previous state.
     */
    public void resetViews() {
        // reset text
        setTextSafe(plainText, "");
        setTextSafe(thumbTips, "");
        setTextSafe(voiceTips, "");
        setTextSafe(musicTips, "");

        // reset visibility
        setVisibilitySafe(plainText, View.GONE);
        setVisibilitySafe(thumbGroup, View.GONE);
        setVisibilitySafe(voiceGroup, View.GONE);
        setVisibilitySafe(musicGroup, View.GONE);
    }

    /**
     * Lets callers pass views the layout may lack.
     */
    public static void setTextSafe(TextView view, String content) {
        if (view == null) {
            return;
        }
        view.setText(content);
    }

    public static void setVisibilitySafe(View view, int visible) {
        if (view == null) {
            return;
        }
        view.setVisibility(visible);
    }

    /**
     * Drawable ids for the play and pause states of a playback button.
     */
    public static class VoiceStyle {
        public int playIcon;
        public int pauseIcon;

        public VoiceStyle() {
            this(false);
        }

        /**
         * My-space rows use the shared audio player drawables, other rows use the message item
         * drawables.
         */
        public VoiceStyle(boolean isMySpace) {
            this(isMySpace ? com.teltano.loochadroid.vr.R.drawable.ic_new_audio_player_play : R.drawable.ic_message_item_voice_play_my_space_new,
                    isMySpace ? com.teltano.loochadroid.vr.R.drawable.ic_new_audio_player_pause : R.drawable.ic_message_item_voice_stop_my_space_new);
        }

        public VoiceStyle(int playIcon, int pauseIcon) {
            this.playIcon = playIcon;
            this.pauseIcon = pauseIcon;
        }
    }

    /**
     * Adds the background drawn behind the music icon, which is transparent for my-space rows.
     */
    public static class MusicStyle extends VoiceStyle {

        public int backgroundRes;

        public MusicStyle(boolean isMySpace) {
            this(isMySpace ? com.teltano.loochadroid.vr.R.drawable.ic_new_audio_player_play : com.teltano.loochadroid.R.drawable.icon_campus_music_play,
                    isMySpace ? com.teltano.loochadroid.vr.R.drawable.ic_new_audio_player_pause : com.teltano.loochadroid.R.drawable.icon_campus_music_pause,
                    isMySpace ? com.teltano.loochadroid.vr.R.drawable.transparent : com.teltano.loochadroid.R.drawable.bg_campus_music_playorpause);
        }

        public MusicStyle(int playIcon, int pauseIcon, int background) {
            super(playIcon, pauseIcon);
            backgroundRes = background;
        }
    }

    /**
     * Hides the voice progress and restores the play icon, so voiceIcon must exist in the layout.
     */
    Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            if (voiceProgress != null) {
                voiceProgress.setVisibility(View.GONE);
            }
            voiceIcon.setImageResource(voiceStyle.playIcon);
        }
    };

    /**
     * Shows the pause icon and a determinate progress scaled to the bar's max. For example,
     * position 15000, duration 60000 and max 100 give 25. The long cast keeps cur * max from
     * overflowing int, and a duration of 0 shows 0.
     */
    Runnable downloadingRunnable = new Runnable() {
        @Override
        public void run() {
            voiceIcon.setImageResource(voiceStyle.pauseIcon);
            int cur = AudioPlayer.getInstance().getCurrentPosition();
            int total = AudioPlayer.getInstance().getDuration();
            if (voiceProgress != null) {
                voiceProgress.setVisibility(View.VISIBLE);
                voiceProgress.setIndeterminate(false);
                voiceProgress.setProgress(total > 0 ? (int) ((long) cur * voiceProgress.getMax() / total) : 0);
            }
        }
    };

    /**
     * Shows an indeterminate bar while the clip has no measurable progress yet.
     */
    Runnable preparingRunnable = new Runnable() {
        @Override
        public void run() {
            if (voiceProgress != null) {
                voiceProgress.setVisibility(View.VISIBLE);
                voiceProgress.setIndeterminate(true);
            }
        }
    };

    /**
     * Uses the looper of the thread that builds the holder, so create it on the main thread.
     * Message 0 is the music position tick: it refreshes the "position/duration" text and moves
     * the seek bar. It re-queues itself every 1000 ms for as long as the referenced bar is still
     * in a window.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (musicNotifyText != null) {
                        StringBuffer s = new StringBuffer();
                        s.append(MusicService.getInstance().getPositionText()).
                                append("/")
                                .append(MusicService.getInstance().getDurationText());
                        musicNotifyText.setText(s.toString());
                    }
                    // obj is null when the tick was sent without a bar, so only the text refreshes
                    // and the loop ends there.
                    if (msg.obj != null) {
                        WeakReference<?> reference = (WeakReference) msg.obj;
                        ProgressBar seek = (ProgressBar) reference.get();
                        if (seek != null) {
                            seek.setProgress(MusicService.getInstance().getProgress());

                            // Re-sends the same WeakReference so the loop keeps going while the
                            // bar is in a window; once it is detached (its screen gone), the loop
                            // ends.
                            if (seek.getWindowToken() != null) {
                                handler.sendMessageDelayed(handler.obtainMessage(0, msg.obj), 1000);
                            }
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Polls the AudioPlayer. When the player holds no url, or its url does not end with this row's
     * url, the row is drawn idle and polling stops. States 1 and 3 also draw idle and stop, state
     * 4 draws position progress and state 2 an indeterminate bar, and any other state stops
     * polling without redrawing.
     */
    private Runnable playbackChecker = new Runnable() {
        @Override
        public void run() {
            String aUrl = AudioPlayer.getInstance().getUrl();
            if (CommonTextUtils.isBlank(aUrl)
                    || CommonTextUtils.isBlank(currentUrl)
                    || !aUrl.endsWith(currentUrl)) {
                handler.post(idleRunnable);
                return;
            }
            int state = AudioPlayer.getInstance().getState();
            if (state == 1
                    || state == 3) {
                handler.post(idleRunnable);
            } else if (state == 4) {
                handler.post(downloadingRunnable);
                // Re-posting itself keeps the poll going every 300 ms until a stop branch is
                // reached.
                handler.postDelayed(this, 300);
            } else if (state == 2) {
                handler.post(preparingRunnable);
                handler.postDelayed(this, 300);
            }
        }
    };

    /**
     * Posts the voice idle reset and stops the music service straight away.
     */
    public void stopPlayback() {
        handler.post(idleRunnable);
        MusicService.getInstance().stop();
    }

    /**
     * Reads the SyncFile that bindMusic stored on the icon. A click on an icon with no such tag
     * does nothing.
     */
    protected void playSyncFile(View view) {
        SyncFile syncFile = (SyncFile) view.getTag(R.id.syncfile);
        if (syncFile != null) {
            MusicService.getInstance().play(syncFile, true);
        }
    }
}
