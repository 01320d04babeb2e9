/*
 * Adapts cursor rows of campus posts into list items with several layouts, and routes taps, long
 * presses and double taps on those items. Each row is read as a CacheSpeakMessage; resolveViewType
 * picks a layout from the advert and recommend-list flags or else from the post's template,
 * newView builds that layout and caches its widgets in a ViewHolder, and bindView fills the
 * widgets for the row. bindView stores the message on the bound views under R.id.cache_element,
 * and onClick, the filter dialog and the double-tap hook all read it back from there. Playback
 * state from the music service is kept in fields and applied on the next rebind. Filter choices
 * made in the dialog are written by a task on a background thread pool.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheIngoreHotMessage;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.campuscloud.appui.view.AdvertGDTNativeView;
import com.teltano.loochadroid.campuscloud.mvp.service.HotMessageService;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.ServerSetting;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.FilterMessage;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.CampusHomeFilterView;
import com.teltano.loochadroid.ui.view.CustomPureDialog;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.ui.view.MainPageRecommendView;
import com.teltano.loochadroid.ui.view.NineGridView;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.AudioMessageController;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.mvp.presenter.IPresenter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;

/**
 * Extends the shared cursor adapter and also serves as the click, long-click, music-state and
 * intercept listener for every view it creates, so one adapter instance handles the events of all
 * its rows.
 */
public class AdapterRecommendInfo extends CacheElementAdapter implements View.OnClickListener, MusicService.MusicStateChangeListener, InterceptableRelativeLayout.InterceptListener {

    /**
     * Receives navigation requests (detail, tag, profile) from onClick and decides through
     * showHotArea whether badges are shown. onClick does nothing while it is null; bindBadges
     * treats null as showing the badge area.
     */
    private OnMessageActionListener listener;
    /**
     * When true, tag labels are shown on posts that have a tag, and the admin menu switches to the
     * hot-list variant; set only through setShowTags.
     */
    private boolean showTags = false;
    /**
     * Set by the four-argument constructor; controls the header delete icon and the footer delete
     * icon when a view is created, and again for the header icon in bindMessageContent.
     */
    boolean showDelete = false;
    /**
     * Filter scope passed from the constructor into each ignore record and cache update; the value
     * "100" changes whether the classify id is stored.
     */
    String filterFlag = "";
    /**
     * Combined with the message having a tag to decide whether the filter dialog shows the
     * from-tag option.
     */
    boolean showFromTag = true;
    /**
     * The last playback state, locale and file reported to onStateChanged, handed to every audio
     * controller bound after that.
     */
    protected MusicService.State playState;
    protected CacheFile cacheFile;
    protected MusicService.Locale locale;
    /**
     * The message whose item menu was opened last; also put into the menu intent under
     * "cache_element".
     */
    CacheSpeakMessage selectedMessage;
    /**
     * showItemMenu adds the top and essence menu strings only when this equals 1 in the non-advert
     * build.
     */
    int mode;
    /**
     * Held weakly so the adapter does not keep the presenter alive; shouldShowDoubleTap gets
     * nothing once it is collected.
     */
    WeakReference<IPresenter> presenterRef;
    /**
     * When true together with showTags, adds a hot-list removal action to the admin menu and the
     * "cancel_hot" extra to the menu intent.
     */
    boolean cancelHot = false;
    /**
     * Created once in each constructor and reused by newView for every inflated layout.
     */
    LayoutInflater inflater;

    @Override
    public boolean handleElement(CacheElement element, Integer groupId) {
        return showItemMenu((CacheSpeakMessage) element, groupId);
    }

    @Override
    public CacheElement toElement(Cursor cursor) {
        return toMessage(cursor);
    }

    public AdapterRecommendInfo(Context context) {
        // Default behaviour: no delete icons, empty filter flag and the from-tag option allowed.
        super(context, -1);
        inflater = LayoutInflater.from(context);
    }

    public AdapterRecommendInfo(Context context, boolean showDelete, String flag, boolean _showFromTag) {
        // Used by screens that allow hiding posts; flag becomes filterFlag for every filter
        // submission from this adapter.
        super(context, -1);
        this.showDelete = showDelete;
        filterFlag = flag;
        showFromTag = _showFromTag;
        inflater = LayoutInflater.from(context);
    }

    public void setActionListener(OnMessageActionListener actionListener) {
        // Replaces any earlier listener; passing null makes onClick ignore all taps.
        this.listener = actionListener;
    }

    // Maps a message template (and, for unknown templates, its classify id) to an item view type
    public int getTemplateViewType(int template, String classifyId) {
        // Template 1 gives 0, templates 2 and 6 both give 1, 5 gives 2, 4 gives 3 and 3 gives 4.
        // Any other template falls back on classifyId: for template 0 with classifyId "3003" or
        // "0" the result is 2, and for template 0 with classifyId "12" it is 4. The result is
        // always in 0 to 4, and view types 5 and 6 are added only by resolveViewType.
        int result;
        if (template == 1) {
            result = 0;
        } else if (template == 2) {
            result = 1;
        } else if (template == 5) {
            result = 2;
        } else if (template == 4) {
            result = 3;
        } else if (template == 3) {
            result = 4;
        } else if (template == 6) {
            result = 1;
        } else {
            if (TextUtils.equals(classifyId, "3003") || TextUtils.equals(classifyId, "0")) {
                result = 2;
            } else {
                result = 4;
            }
        }
        return result;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Stays null for the theme layout and the two custom views, so those get no intercept
        // listener at the end of this method.
        InterceptableRelativeLayout contentLayout = null;
        View retval = null;
        // Uses the same rule as getItemViewType, so the layout built here matches the case
        // bindView runs for this row.
        int viewType = resolveViewType(cursor);
        switch (viewType) {
            case 0:
                ViewHolder item0 = new ViewHolder();
                // Layouts are inflated without a parent, so the list supplies the item layout
                // params instead of the layout's root.
                retval = inflater.inflate(R.layout.layout_schoolmate_topic, null);
                contentLayout = (InterceptableRelativeLayout) retval.findViewById(R.id.id_schoolmate_item_layout);
                // Type 0 reuses the shared widget lookup and adds only the cover image; nameView
                // and the media widgets stay null, which is why bindView case 0 touches only
                // shared fields, the cover and the title.
                initViewHolderViews(item0, retval);
                item0.coverImage = (SimpleLoadableImageView) retval.findViewById(R.id.id_img_1);
                retval.setTag(item0);
                break;
            case 1:
            // Types 1 and 2 share one layout; it is the only one with the badge row, so bindBadges
            // returns early for every other layout.
            case 2:
                ViewHolder item2 = new ViewHolder();
                retval = inflater.inflate(R.layout.layout_schoolmate_invitation, null);
                contentLayout = (InterceptableRelativeLayout) retval.findViewById(R.id.id_schoolmate_item_layout);
                // The audio controller looks up its own widgets inside the inflated view and is
                // kept in the holder so each rebind can reuse it.
                item2.audioPlayer = new AudioMessageController(AdapterRecommendInfo.this.mContext, retval);
                initViewHolderViews(item2, retval);
                item2.lightPlayerView = retval.findViewById(R.id.id_light_player);
                item2.lightPlayerBg = (SimpleLoadableImageView) retval.findViewById(R.id.id_light_player_bg);
                item2.schoolView = (TextView) retval.findViewById(R.id.id_school);
                item2.realNameIcon = (ImageView) retval.findViewById(R.id.id_real_name);
                item2.imageGrid = (NineGridView) retval.findViewById(R.id.id_schoolmate_imgs);
                // Adds 30dp of extra margin to the image grid, converted to pixels for this
                // device.
                item2.imageGrid.setExtraMargin(ConvertUtil.convertDpToPixel(30.0F));
                item2.nameView = (TextView) retval.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                item2.postStatusLayout = retval.findViewById(R.id.id_post_status_layout);
                item2.jingIcon = (ImageView) retval.findViewById(R.id.id_post_jing);
                item2.dingIcon = (ImageView) retval.findViewById(R.id.id_post_ding);
                item2.hotIcon = (ImageView) retval.findViewById(R.id.id_post_hot);
                item2.ownerIcon = (ImageView) retval.findViewById(R.id.id_post_owner);

                // Must follow initViewHolderViews, which is where avatar is looked up; clicks on
                // the avatar then reach onClick as id_avatar.
                item2.avatar.setOnClickListener(this);
                // Routes taps on the video cover to onClick, which starts playback using the
                // message bindView tags onto this view.
                item2.lightPlayerBg.setOnClickListener(this);
                retval.setTag(item2);
                break;
            case 3:
                ViewHolder item3 = new ViewHolder();
                // The theme layout skips initViewHolderViews, so only coverImage and titleView
                // exist; bindView case 3 must touch nothing else.
                retval = inflater.inflate(R.layout.layout_schoolmate_theme, null);
                item3.coverImage = (SimpleLoadableImageView) retval.findViewById(R.id.id_img_1);
                item3.titleView = (TextView) retval.findViewById(R.id.id_schoolmate_title);
                retval.setTag(item3);
                break;
            case 4://test
                ViewHolder item4 = new ViewHolder();
                retval = inflater.inflate(R.layout.layout_schoolmate_test, null);
                contentLayout = (InterceptableRelativeLayout) retval.findViewById(R.id.id_schoolmate_item_layout);
                item4.coverImage = (SimpleLoadableImageView) retval.findViewById(R.id.id_img_1);
                item4.nameView = (TextView) retval.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                item4.realNameIcon = (ImageView) retval.findViewById(R.id.id_real_name);
                item4.schoolView = (TextView) retval.findViewById(R.id.id_school);
                initViewHolderViews(item4, retval);
                // Only this layout sets testCountView; the default layout leaves it null, which is
                // why bindView checks it before use.
                item4.testCountView = (TextView) retval.findViewById(R.id.id_schoolmate_test_count);
                retval.setTag(item4);
                break;
            case 5:
                // Advert rows get no tag, so bindView casts a null holder for them and uses only
                // the view itself in case 5.
                retval = new AdvertGDTNativeView(context);
                break;
            case 6:
                ViewHolder item6 = new ViewHolder();
                // The recommend view binds itself from the message; the empty holder is stored
                // only so the tag is not null.
                retval = new MainPageRecommendView(context);
                retval.setTag(item6);
                break;
            default:
                // Not produced by resolveViewType, whose results are 0 to 6; this layout has
                // audio, video and an image grid like types 1 and 2 but no badges, school or
                // verification icon.
                ViewHolder item1 = new ViewHolder();
                retval = inflater.inflate(R.layout.layout_schoolmate_classify, null);
                contentLayout = (InterceptableRelativeLayout) retval.findViewById(R.id.id_schoolmate_item_layout);
                item1.audioPlayer = new AudioMessageController(AdapterRecommendInfo.this.mContext, retval);
                item1.lightPlayerView = retval.findViewById(R.id.id_light_player);
                item1.lightPlayerBg = (SimpleLoadableImageView) retval.findViewById(R.id.id_light_player_bg);
                item1.imageGrid = (NineGridView) retval.findViewById(R.id.id_schoolmate_imgs);
                item1.imageGrid.setExtraMargin(ConvertUtil.convertDpToPixel(30.0F));
                item1.nameView = (TextView) retval.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                initViewHolderViews(item1, retval);
                item1.lightPlayerBg.setOnClickListener(this);
                retval.setTag(item1);
                break;
        }

        // Every root view reports plain and long clicks to this adapter; long clicks go through
        // the base adapter's onLongClick.
        retval.setOnClickListener(this);
        retval.setOnLongClickListener(this);
        if (null != contentLayout) {
            // Lets the content layout pass single taps, double taps and long presses to
            // onSingleTap, shouldShowDoubleTap and onLongPressView.
            contentLayout.setInterceptListener(this);
        }
        return retval;
    }

    /**
     * Looks up the widgets shared by most layouts and wires the tag and both delete icons to
     * onClick; every view it looks up must exist in the layout, because several are dereferenced
     * at once.
     */
    private void initViewHolderViews(ViewHolder viewHolder, View view) {
        viewHolder.avatar = (CropLoadableImageView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
        viewHolder.tagLabel = (TextView) view.findViewById(R.id.id_tag);
        viewHolder.tagLabel.setOnClickListener(this);
        viewHolder.titleView = (TextView) view.findViewById(R.id.id_schoolmate_title);
        viewHolder.contentView = (TextView) view.findViewById(R.id.id_schoolmate_msg);
        // Sets the colour for links in the post text, such as those TextFormatUtil may produce.
        viewHolder.contentView.setLinkTextColor(Color.parseColor("#02b8cd"));
        viewHolder.timeView = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_time);
        viewHolder.loveCountView = (TextView) view.findViewById(R.id.id_schoolmate_love_count);
        viewHolder.commentCountView = (TextView) view.findViewById(R.id.id_schoolmate_comment_count);
        viewHolder.readCountView = (TextView) view.findViewById(R.id.id_schoolmate_read_count);
        viewHolder.deleteIcon = (ImageView) view.findViewById(R.id.id_delete);
        viewHolder.deleteIcon.setOnClickListener(this);
        // Both delete icons start in the state given by showDelete; bindMessageContent later hides
        // the header one on the user's own posts.
        viewHolder.deleteIcon.setVisibility(showDelete ? View.VISIBLE : View.GONE);
        viewHolder.deleteFooterIcon = (ImageView) view.findViewById(R.id.id_delete_hide_footer);
        viewHolder.deleteFooterIcon.setOnClickListener(this);
        viewHolder.deleteFooterIcon.setVisibility(showDelete ? View.VISIBLE : View.GONE);
    }

    public CacheSpeakMessage toMessage(Cursor cursor) {
        CacheSpeakMessage message = new CacheSpeakMessage();
        message.fromCursor(cursor);
        return message;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor is already on the row being bound, so its position selects the cached message
        // and the view type.
        int position = cursor.getPosition();
        int itemViewType = getItemViewType(position);
        if (view == null) {
            return;
        }
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // Looked up by the same position as the view type, so the message matches the layout that
        // newView built.
        CacheSpeakMessage msg = (CacheSpeakMessage) getCacheElement(Integer.valueOf(position));
        // Built from the message only to check the admin account and to get the display name.
        CacheUser user = new CacheUser(msg.userId, msg.getName(), msg.getAvatar());
        switch (itemViewType) {
            case 0:
                bindMessageContent(viewHolder, msg);
                viewHolder.coverImage.load(msg.getBigImgUrl());
                viewHolder.titleView.setText(msg.getTitle());
                break;
            case 1:
            case 2:
                bindMessageContent(viewHolder, msg);
                if (msg.isAnonymous()) {
                    // Anonymous posts load a generic face picture from the outer assets folder
                    // instead of the poster's avatar.
                    viewHolder.avatar.load(FileUtils.getOuterAssertsFilePath() + File.separator + "res/drawable/ic_face_avatar.png");
                } else if (LoochaCookie.isAdminCampus(user.userId)) {
                    viewHolder.avatar.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
                } else {
                    viewHolder.avatar.load(msg.getAvatar());
                }
                if (TextUtils.isEmpty(msg.getDesc())) {
                    viewHolder.schoolView.setVisibility(View.GONE);
                } else {
                    viewHolder.schoolView.setText(msg.getDesc());
                    viewHolder.schoolView.setVisibility(View.VISIBLE);
                }
                viewHolder.nameView.setText(msg.isAnonymous() ? context.getResources().getString(R.string.anonymous) : user.getDisplayName());
                // Only a verifyState of "2" shows the verification icon; null or any other value
                // hides it.
                if (TextUtils.equals(msg.verifyState, String.valueOf(2))) {
                    viewHolder.realNameIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.realNameIcon.setVisibility(View.GONE);
                }
                // Both media areas are hidden first because recycled views may still show media
                // from an earlier row; only the matching branch turns one back on.
                viewHolder.imageGrid.setVisibility(View.GONE);
                viewHolder.lightPlayerView.setVisibility(View.GONE);
                // Media type 5 is treated as video: a cover is shown and a tap plays it through
                // GalleryLauncher.
                if(msg.getMediaType() == 5) {
                    String playPath = FileUtils.getDownloadUrlSimple(msg.getPlayUrl());
                    if (!TextUtils.isEmpty(playPath)) {
                        viewHolder.lightPlayerView.setVisibility(View.VISIBLE);
                        // For a local post whose path has the file scheme, the cover is built from
                        // the video file on this thread; otherwise the cover is fetched from the
                        // play path with ".jpg" added, so "a/v.mp4" gives "a/v.mp4.jpg".
                        if (msg.isLocal() && "file".equals(Uri.parse(playPath).getScheme())) {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Uri.parse(playPath).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            viewHolder.lightPlayerBg.setImageBitmap(bitmap);
                        } else {
                            viewHolder.lightPlayerBg.load(playPath + ".jpg");
                        }
                        // Lets onClick find the message when the cover is tapped.
                        viewHolder.lightPlayerBg.setTag(R.id.cache_element, msg);
                    }
                } else {
                    if (msg.getPhotoCount() > 0) {
                        viewHolder.imageGrid.setVisibility(View.VISIBLE);
                        // The grid gets the first photo's width and height converted from strings,
                        // so it can size a single image, plus the photo count, message id and
                        // type.
                        viewHolder.imageGrid.setData(msg.getImgeUrls(), ConvertUtil.stringToInt(msg.mediaContent.photo_1_w), ConvertUtil.stringToInt(msg.mediaContent.photo_1_h), msg.getPhotoCount(), msg.getMessageId(), String.valueOf(msg.getType()));
                    }
                    if (msg.getPlayUrl() != null) {
                        // Wraps the audio of the post as a SyncFile of type "4" whose remote and
                        // local uri are both the play url and whose file id is the message id; the
                        // current playback fields let the controller show playing or paused for
                        // the matching file.
                        SyncFile file = new SyncFile();
                        file.uri = msg.getPlayUrl();
                        file.type = String.valueOf(4);
                        file.name = msg.getPlayName();
                        file.messageId = msg.getMessageId();
                        file.local_uri = msg.getPlayUrl();
                        file.file_id = msg.getMessageId();
                        viewHolder.audioPlayer.bind(msg.getPlayName(),msg.getDuration(),playState,locale,cacheFile,file);
                    } else {
                        // Hides the audio bar left over from a recycled row when this post has no
                        // audio.
                        viewHolder.audioPlayer.setAudioVisible(false);
                    }
                }
                this.bindBadges(viewHolder,msg);
                // Tags the avatar so a tap on it can be turned into a profile jump.
                viewHolder.avatar.setTag(R.id.cache_element, msg);
                break;
            case 3:
                viewHolder.coverImage.load(msg.getBigImgUrl());
                viewHolder.titleView.setText(msg.getTitle());
                break;
            case 4://test
                bindMessageContent(viewHolder, msg);
                if (msg.isAnonymous()) {
                    // Anonymous posts here use a bundled drawable, unlike types 1 and 2, which
                    // load the asset file.
                    viewHolder.avatar.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
                    viewHolder.nameView.setText(context.getResources().getString(R.string.anonymous));
                } else {
                    if (LoochaCookie.isAdminCampus(user.userId)) {
                        viewHolder.avatar.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
                    } else {
                        viewHolder.avatar.load(msg.getAvatar());
                    }
                    viewHolder.nameView.setText(user.getDisplayName());
                }
                viewHolder.realNameIcon.setVisibility(TextUtils.equals(msg.verifyState, String.valueOf(2)) ? View.VISIBLE : View.GONE);
                viewHolder.schoolView.setVisibility(!TextUtils.isEmpty(msg.getDesc()) ? View.VISIBLE : View.GONE);
                // The text is set even when hidden, so a recycled view never keeps the previous
                // row's school.
                viewHolder.schoolView.setText(msg.getDesc());
                viewHolder.coverImage.load(msg.getBigImgUrl());
                // Posts of type 3 show the test count in place of the like and read counts; here
                // the counts are GONE, while the default layout uses INVISIBLE to keep its
                // spacing.
                if (msg.getType() == 3) {
                    viewHolder.loveCountView.setVisibility(View.GONE);
                    viewHolder.readCountView.setVisibility(View.GONE);
                    if (viewHolder.testCountView != null) {
                        viewHolder.testCountView.setVisibility(View.VISIBLE);
                        // A null or zero test count shows as empty text instead of "0".
                        if (msg.testCount == null || msg.testCount == 0) {
                            viewHolder.testCountView.setText("");
                        } else {
                            viewHolder.testCountView.setText(String.valueOf(msg.testCount));
                        }
                    }
                } else {
                    viewHolder.loveCountView.setVisibility(View.VISIBLE);
                    viewHolder.readCountView.setVisibility(View.VISIBLE);
                    if (viewHolder.testCountView != null) {
                        viewHolder.testCountView.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                bindMessageContent(viewHolder, msg);
                if (msg.isAnonymous()) {
                    viewHolder.avatar.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
                    viewHolder.nameView.setText(context.getResources().getString(R.string.anonymous));
                } else {
                    if (LoochaCookie.isAdminCampus(user.userId)) {
                        viewHolder.avatar.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
                    } else {
                        viewHolder.avatar.load(msg.getAvatar());
                    }
                    viewHolder.nameView.setText(user.getDisplayName());
                }
                viewHolder.imageGrid.setVisibility(View.GONE);
                viewHolder.lightPlayerView.setVisibility(View.GONE);
                if (msg.getMediaType() == 5) {
                    String playPath = FileUtils.getDownloadUrlSimple(msg.getPlayUrl());
                    if (!TextUtils.isEmpty(playPath)) {
                        viewHolder.lightPlayerView.setVisibility(View.VISIBLE);
                        if (msg.isLocal() && "file".equals(Uri.parse(playPath).getScheme())) {
                            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(Uri.parse(playPath).getPath(), MediaStore.Video.Thumbnails.MINI_KIND);
                            viewHolder.lightPlayerBg.setImageBitmap(bitmap);
                        } else {
                            viewHolder.lightPlayerBg.load(playPath + ".jpg");
                        }
                        viewHolder.lightPlayerBg.setTag(R.id.cache_element, msg);
                    }
                } else {
                    if (msg.getPhotoCount() > 0) {
                        viewHolder.imageGrid.setVisibility(View.VISIBLE);
                        viewHolder.imageGrid.setData(msg.getImgeUrls(), ConvertUtil.stringToInt(msg.mediaContent.photo_1_w), ConvertUtil.stringToInt(msg.mediaContent.photo_1_h), msg.getPhotoCount(), msg.getMessageId(), String.valueOf(msg.getType()));
                    }
                    if (msg.getPlayUrl() != null) {
                        SyncFile file = new SyncFile();
                        file.uri = msg.getPlayUrl();
                        file.type = String.valueOf(4);
                        file.name = msg.getPlayName();
                        file.messageId = msg.getMessageId();
                        file.local_uri = msg.getPlayUrl();
                        file.file_id = msg.getMessageId();
                        viewHolder.audioPlayer.bind(msg.getPlayName(),msg.getDuration(),playState,locale,cacheFile,file);
                    } else {
                        viewHolder.audioPlayer.setAudioVisible(false);
                    }
                }
                if (msg.getType() == 3) {
                    viewHolder.loveCountView.setVisibility(View.INVISIBLE);
                    viewHolder.readCountView.setVisibility(View.INVISIBLE);
                    if (viewHolder.testCountView != null) {
                        viewHolder.testCountView.setVisibility(View.VISIBLE);
                        if (msg.testCount == null || msg.testCount == 0) {
                            viewHolder.testCountView.setText("");
                        } else {
                            viewHolder.testCountView.setText(String.valueOf(msg.testCount));
                        }
                    }
                } else {
                    viewHolder.loveCountView.setVisibility(View.VISIBLE);
                    viewHolder.readCountView.setVisibility(View.VISIBLE);
                    if (viewHolder.testCountView != null) {
                        viewHolder.testCountView.setVisibility(View.INVISIBLE);
                    }
                }
                break;
            case 5:
                if (view instanceof AdvertGDTNativeView) {
                    ((AdvertGDTNativeView) view).viewType=getSourceType();
                    ((AdvertGDTNativeView) view).messageId=ConvertUtil.stringToLong(msg.getMessageId());
                    ((AdvertGDTNativeView) view).bindAd(msg.msgId,ConvertUtil.stringToLong(msg.id), msg.getBigImgUrl(), msg.redirect);
                }
                break;
            case 6:
                if(view instanceof MainPageRecommendView){
                    ((MainPageRecommendView) view).setData(msg);
                }
                break;
        }
        // Done for every row type, so onClick, the double-tap hook and long presses can get the
        // message from the root view.
        view.setTag(R.id.cache_element, msg);
    }

    private void bindMessageContent(ViewHolder viewHolder, CacheSpeakMessage cacheMessage) {
        // Hidden first so a recycled label never shows an earlier tag; it is shown again only when
        // showTags is on and the message has a tag.
        viewHolder.tagLabel.setVisibility(View.GONE);
        if (showTags && cacheMessage.getTag() != null) {
            viewHolder.tagLabel.setVisibility(View.VISIBLE);
            viewHolder.tagLabel.setText(cacheMessage.getTag());
        }
        viewHolder.tagLabel.setTag(R.id.cache_element, cacheMessage);
        // Non-breaking space markers are removed from the title and the message; in the message a
        // newline followed by a space also becomes a plain newline.
        String title = cacheMessage.getTitle().replaceAll(CommonTextUtils.NBSP, "");
        String tile2 = cacheMessage.getMessage().replaceAll("\n ", "\n").replaceAll(CommonTextUtils.NBSP, "");
        // For posts of type 2 or 3 a non-empty title is shown in place of the message text.
        if (cacheMessage.getType() == 2 || cacheMessage.getType() == 3) {
            if (!TextUtils.isEmpty(title)) {
                tile2 = title;
            }
        }
        // Mentions are parsed first; when that gives a result, its plain string replaces the text,
        // and both are passed on to TextFormatUtil.
        SpannableString spannable = AtMentionUtils.parseMentions(tile2);
        if (null != spannable) {
            tile2 = spannable.toString();
        }
        SpannableString richText = TextFormatUtil.format(spannable, tile2, mContext, true);
        // When formatting gives nothing, the plain text is still set but the content view is
        // hidden.
        if (null != richText) {
            viewHolder.contentView.setText(richText);
            viewHolder.contentView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentView.setText(tile2 == null ? "" : tile2);
            viewHolder.contentView.setVisibility(View.GONE);
        }
        // A status of 0 shows the message's status value in the time view; -1 shows the sending
        // text, and any other value, such as 1 or -2, shows the send-failed text.
        if (cacheMessage.status == 0) {
            viewHolder.timeView.setText(String.valueOf(cacheMessage.getStatus()));
        } else {
            if (cacheMessage.status == -1) {
                viewHolder.timeView.setText(R.string.pm_sending);
            } else {
                viewHolder.timeView.setText(R.string.pm_send_fail);
            }
        }
        // Null and zero counts both show as empty text, so a post with 0 likes shows nothing
        // instead of "0".
        if (cacheMessage.getLoveCount() == null || cacheMessage.getLoveCount() == 0) {
            viewHolder.loveCountView.setText("");
        } else {
            viewHolder.loveCountView.setText(String.valueOf(cacheMessage.getLoveCount()));
        }
        if (cacheMessage.getCommentCount() == null || cacheMessage.getCommentCount() == 0) {
            viewHolder.commentCountView.setText("");
        } else {
            viewHolder.commentCountView.setText(String.valueOf(cacheMessage.getCommentCount()));
        }
        if (cacheMessage.getReadCount() == null || cacheMessage.getReadCount() == 0) {
            viewHolder.readCountView.setText("");
        } else {
            viewHolder.readCountView.setText(String.valueOf(cacheMessage.getReadCount()));
        }
        // Tags on the delete icons decide whether onClick can act, because onClick returns at once
        // when the tag is null.
        if (!TextUtils.equals(cacheMessage.userId, LoochaCookie.getLoochaUserId())) {
            if (viewHolder.deleteIcon != null) {
                viewHolder.deleteIcon.setTag(R.id.cache_element, cacheMessage);
                if (showDelete) {
                    viewHolder.deleteIcon.setVisibility(View.VISIBLE);
                }
            }
            if (viewHolder.deleteFooterIcon != null) {
                viewHolder.deleteFooterIcon.setTag(R.id.cache_element, cacheMessage);
            }
        } else { //自己发的帖子无删除操作
            // Both tags are cleared so taps on either delete icon of the user's own post do
            // nothing; the footer icon keeps the visibility it got in initViewHolderViews.
            viewHolder.deleteIcon.setVisibility(View.GONE);
            viewHolder.deleteIcon.setTag(R.id.cache_element, null);
            viewHolder.deleteFooterIcon.setTag(R.id.cache_element, null);
        }
    }

    public void setShowTags(boolean showTags) {
        // Read during binding and when a menu opens, so existing rows change only after they are
        // rebound.
        this.showTags = showTags;
    }

    public int resolveViewType(Cursor cursor) {
        // Advert and recommend-list flags win over the template: an advert gives 5 and a recommend
        // list gives 6, even if its template is 1.
        CacheSpeakMessage message = (CacheSpeakMessage) getCacheElement(Integer.valueOf(cursor.getPosition()));
        if (message.isYouGDTAdvertise()) {
            return 5;
        }else if(message.isRecommendList()){
            return 6;
        }
        return getTemplateViewType(message.getTemplate(), message.getClassifyId());
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // Moves the cursor only when it is elsewhere; the cursor is left on the requested row
        // after this call.
        if (cursor.getPosition() != position) {
            cursor.moveToPosition(position);
        }
        return resolveViewType(cursor);
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the highest type returned by getItemViewType, which is 6, or the list's view
        // recycling would fail.
        return 8;
    }

    @Override
    public void onClick(View v) {
        // The message comes from the clicked view's tag; untagged views or a missing listener make
        // the tap do nothing.
        CacheSpeakMessage message = (CacheSpeakMessage) v.getTag(R.id.cache_element);
        if (message != null && listener != null) {
            switch (v.getId()) {
                case R.id.id_head_layout:
                case R.id.id_schoolmate_item_layout: {
                    // Only sent posts, status 0, open the detail page; any other status offers to
                    // resend the failed job.
                    if (message.status == 0) {
                        if(mContext instanceof ActNewMain) {
                            StatisticsAgentUtil.onEvent(mContext, "E_13_1_1");
                        }else {
                            StatisticsAgentUtil.onEvent(mContext, "E_36_1_1");
                        }
                        listener.jumpToDetail(message);
                    } else {
                        // Copied into a final local so the dialog's button handler can use it
                        // after this method returns.
                        final long failJobId = message.fail_job_id;
                        new CustomDialog.Builder(mContext).setTextContentRes(R.string.str_resend_again)
                                .setPositiveButtonRes(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CommandManager commandManager = CommandManager.getInstance(AdapterRecommendInfo.this.mContext);
                                        Intent intent = new Intent();
                                        intent.putExtra("task_id", failJobId);
                                        // Runs the resend command with the failed job's id under
                                        // "task_id", the same extra showItemMenu uses for its
                                        // resend entry.
                                        commandManager.execute(R.string.menu_speak_message_resend, intent, AdapterRecommendInfo.this.mContext, null);
                                        dialog.dismiss();
                                    }
                                }).setNegativeButtonRes(com.teltano.loochashareutil.R.string.cancel, null).build().show();
                    }
                }
                break;
                case com.teltano.loochadroid.vr.R.id.id_avatar: {
                    StatisticsAgentUtil.onEvent(mContext, "E_36_1_5");
                    listener.jumpToUserProfile(message);
                }
                break;
                case R.id.id_tag: {
                    StatisticsAgentUtil.onEvent(mContext, "E_36_1_2");
                    listener.jumpToHead(message);
                }
                break;
                case R.id.id_delete:
                case R.id.id_delete_hide_footer: {
                    // Hiding a post needs a login; logged-out users are sent to the login page
                    // instead of the filter dialog.
                    if (!LoochaCookie.isLoggedIn()) {
                        CampusActivityManager.startLoginPage(mContext);
                    } else {
                        showFilterDialog(message);
                    }
                }
                break;
                case R.id.id_light_player_bg: {
                    // Plays only when a download url can be built from the play url; an empty
                    // result ignores the tap.
                    String playPath  = FileUtils.getDownloadUrlSimple(message.getPlayUrl());
                    if (!TextUtils.isEmpty(playPath)) {
                        GalleryLauncher.playVideo(mContext, Uri.parse(playPath), message.getPlayUrl(), false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    private void showFilterDialog(final CacheSpeakMessage cacheMessage) {
        // The dialog's choices come from the server setting; when it is empty or null, no dialog
        // is shown.
        String filterMessage = ServerSetting.getServerSetting().filterMessage;
        if (!TextUtils.isEmpty(filterMessage)) {
            final CampusHomeFilterView filterView = new CampusHomeFilterView(mContext);
            filterView.setShowFromTag(showFromTag && !TextUtils.isEmpty(cacheMessage.getTag()));
            // Anonymous posts pass "0" as the user id, so the real poster id is not put into the
            // filter view.
            filterView.bindData(filterMessage, cacheMessage.getName(), cacheMessage.getTag(), cacheMessage.isAnonymous() ? "0" : cacheMessage.userId, cacheMessage.getClassifyId(), cacheMessage.getMessageId());
            final CustomPureDialog dialog = new CustomPureDialog.Builder(mContext).addContent(filterView).create();
            // The complete button submits the selection and then dismisses the dialog; the
            // submission runs on a pool thread.
            filterView.findViewById(R.id.id_complete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitFilter(filterView);
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing()){
                dialog.show();
            }
        }
    }

    private void submitFilter(final CampusHomeFilterView filterView) {
        // Runs on the high-priority thread pool, so the cache updates and the server call stay off
        // the UI thread; the filter view is read from that thread.
        ThreadPools.ThreadPool.getHighInstance().execute(new Runnable() {
            @Override
            public void run() {
                String select = filterView.getSelectItem();
                // The ignore record always gets the message id and filter flag; classify and user
                // ids are added only by the checks below.
                CacheIngoreHotMessage ingoreMessage = new CacheIngoreHotMessage();
                ingoreMessage.setMsgId(filterView.getMessageId());
                ingoreMessage.setFlag(filterFlag);
                FilterMessage filterMessage = new FilterMessage();
                // A matched classify is stored in the server filter and removed from the speak
                // cache for this flag.
                if (filterView.isClassifyMatched()) {
                    filterMessage.filterClassifyId = ConvertUtil.stringToLong(filterView.getClassifyId());
                    ProcessorFactory.getProcessor(SpeakMessageService.class).updateSpeakCache(filterView.getClassifyId(), filterFlag);
                }
                // The classify id is recorded when it matched, or whenever the flag is not "100";
                // for flag "100" with no classify match it is left out.
                if (filterView.isClassifyMatched() || !TextUtils.equals(filterFlag, "100")) {
                    ingoreMessage.setClassify_id(filterView.getClassifyId());
                }
                if (filterView.isUserMatched()) {
                    filterMessage.filterUserId = ConvertUtil.stringToLong(filterView.getUser_Id());
                    ProcessorFactory.getProcessor(SpeakMessageService.class).updateSpeakMessage(filterView.getUser_Id(), filterFlag, filterView.getClassifyId());
                    ingoreMessage.setUser_Id(filterView.getUser_Id());
                }
                // The ignore record is stored even when nothing matched and no reason was chosen.
                ProcessorFactory.getProcessor(HotMessageService.class).addIgnored(ingoreMessage);
                // A server filter report is sent only when a reason was selected; it carries the
                // message id, poster id and reason.
                if (!TextUtils.isEmpty(select)) {
                    filterMessage.mid = ConvertUtil.stringToLong(filterView.getMessageId());
                    filterMessage.mUserId = ConvertUtil.stringToLong(filterView.getUser_Id());
                    filterMessage.reason = select;
                    try {
                        ProcessorFactory.getProcessor(SpeakMessageService.class).filterSpeakMessage(filterMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Always runs last, removing the filtered message from the local speak messages.
                ProcessorFactory.getProcessor(SpeakMessageService.class).clearSpeakMessages(filterView.getMessageId());
            }
        });
    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile cacheFile) {
        // Stored for audio controllers bound later; notifyDataSetChanged rebinds visible rows so
        // their audio bars show the new state.
        playState = state;
        this.locale = locale;
        this.cacheFile = cacheFile;
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setPresenter(IPresenter presenter) {
        // Wraps the presenter weakly; a later call replaces the earlier reference.
        presenterRef = new WeakReference<IPresenter>(presenter);
    }

    @Override
    public boolean shouldShowDoubleTap(View v) {
        boolean result = false;
        CacheSpeakMessage message = (CacheSpeakMessage) v.getTag(R.id.cache_element);
        // The tap counts as handled only when the tapped view carries a message and the presenter
        // is still alive and is a LoaderPresenter.
        if (null != message && presenterRef != null && presenterRef.get() instanceof LoaderPresenter) {
            LoaderPresenter presenter = (LoaderPresenter )presenterRef.get();
            // Asks the presenter to request data for this message id through SpeakMessageService,
            // with false as its flag.
            presenter.requestData(message.getMessageId(), false, SpeakMessageService.class);
            result = true;
        }
        return result;
    }

    @Override
    public void onSingleTap(View view) {
        // Single taps from the intercepting layout are handled like plain clicks on the same view.
        onClick(view);
    }

    @Override
    public void onLongPressView(View view) {
        // Long presses from the intercepting layout use the base adapter's long-click handling.
        onLongClick(view);
    }

    public CacheSpeakMessage getSelectedMessage() {
        return selectedMessage;
    }

    public boolean showItemMenu(CacheSpeakMessage message, Integer menuId) {
        // Recommend lists and adverts get no menu but still report the event as handled.
        if (message.isRecommendList() || message.isAdvert()) {
            return true;
        }
        this.selectedMessage = message;
        ArrayList<Integer> menuItems = new ArrayList<Integer>();
        // Failed posts, status 1 or -2, get resend and delete entries, with the failed job id in
        // the intent as "task_id".
        if (message.status == 1 || message.status == -2) {
            menuItems.add(R.string.menu_speak_message_resend);
            menuItems.add(R.string.menu_speak_message_delete);
            Intent extraIntent = new Intent();
            extraIntent.putExtra("task_id", message.fail_job_id);
            menuDialog.show(mContext, menuItems, null, null, extraIntent);
        } else if (message.status != -1) {
            // messages still being sent get no menu
            if (mode == 1 && !LoochaNavigation.isAdVersion()) {
                // Top and essence toggles appear only in mode 1 of the non-advert build and not on
                // tag screens; a post with top 1 gets the remove-top entry, any other value the
                // set-top entry.
                if(!showTags) {
                    if (message.top == 1) {
                        menuItems.add(R.string.str_manager_set_theme_top_remove);
                    } else {
                        menuItems.add(R.string.str_manager_set_theme_top);
                    }
                    if (message.hot == 1) {
                        menuItems.add(R.string.str_manager_set_theme_essence_remove);
                    } else {
                        menuItems.add(R.string.str_manager_set_theme_essence);
                    }
                }
            }
            // AdminActionMenu may return null, so every later change to this set checks for null
            // first.
            EnumSet<AdminAction> adminActions = AdminActionMenu.fromActions(
                    AdminAction.SCHOOLMATE_CHANGE_TYPE,
                    AdminAction.SCHOOLMATE_HEAVY_STICK,
                    AdminAction.USER_FORBID,
                    AdminAction.ACCOUNT_FORBID,
                    AdminAction.FUNCTION_FORBID,
                    AdminAction.SPACE_DELETE);
            // The advert build offers the top and essence toggles as admin actions instead of menu
            // strings.
            if (null != adminActions && LoochaNavigation.isAdVersion() && !showTags) {
                if (message.top == 1) {
                    adminActions.add(AdminAction.SET_THEME_TOP_REMOVE);
                } else {
                    adminActions.add(AdminAction.SET_THEME_TOP);
                }
                if (message.hot == 1) {
                    adminActions.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
                } else {
                    adminActions.add(AdminAction.SET_THEME_ESSENCE);
                }
            }

            if (showTags && cancelHot && adminActions!=null){
                // On hot-list screens, a post with classify id -1, 3003 or 0, or with no tag, gets
                // the action that removes it from hot; any other post gets the essence-remove
                // action.
                if (TextUtils.equals(message.getClassifyId(),String.valueOf(-1))
                        || TextUtils.equals(message.getClassifyId(),String.valueOf(3003))
                        || TextUtils.equals(message.getClassifyId(),String.valueOf(0))
                        ||TextUtils.isEmpty(message.getTag())){
                    adminActions.add(AdminAction.DELETE_SPACE_TO_HOT);
                }else{
                    adminActions.add(AdminAction.SET_THEME_ESSENCE_REMOVE);
                }
            }
            Intent extraIntent = new Intent();
            // The selected message goes to the menu handler in the intent, and "cancel_hot" is
            // added only when cancelHot is set.
            extraIntent.putExtra("cache_element",selectedMessage);
            if(cancelHot) {
                extraIntent.putExtra("cancel_hot", true);
            }
            menuDialog.show(mContext, menuItems, adminActions, null, extraIntent);
        }
        return true;
    }

    /**
     * Widget cache stored as each item's tag; fields a layout does not have stay null, so bindView
     * may only touch those set for its view type.
     */
    static class ViewHolder
    {
        public CropLoadableImageView avatar;
        public TextView tagLabel;
        public SimpleLoadableImageView coverImage;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public TextView loveCountView;
        public TextView commentCountView;
        public TextView readCountView;

        /**
         * Fields from here down are set only by some layouts in newView; for example, the badge
         * icons exist only for view types 1 and 2.
         */
        public TextView nameView;
        public TextView schoolView;
        public NineGridView imageGrid;
        public View lightPlayerView;
        public SimpleLoadableImageView lightPlayerBg;
        public AudioMessageController audioPlayer;
        public ImageView realNameIcon;
        public TextView testCountView;
        public View postStatusLayout;
        public ImageView ownerIcon;
        public ImageView dingIcon;
        public ImageView jingIcon;
        public ImageView hotIcon;
        public ImageView deleteIcon;
        public ImageView deleteFooterIcon;
    }

    /**
     * Returns at once for layouts without the badge row. The area is shown when there is no
     * listener or the listener asks for it, but inside the main activity its visibility is left
     * unchanged.
     */
    private void bindBadges(ViewHolder viewHolder, CacheSpeakMessage cacheMessage) {
        if (viewHolder.postStatusLayout == null) return;
        if (listener == null || listener.showHotArea()) {
            if (!(mContext instanceof ActNewMain)) {
                viewHolder.postStatusLayout.setVisibility(View.VISIBLE);
                // The hot icon is always hidden; owner, top and essence icons follow isMaster,
                // isTop and isHot.
                viewHolder.hotIcon.setVisibility(View.GONE);
                if (cacheMessage.isMaster()) {
                    viewHolder.ownerIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.ownerIcon.setVisibility(View.GONE);
                }
                if (cacheMessage.isTop()) {
                    viewHolder.dingIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.dingIcon.setVisibility(View.GONE);
                }
                if (cacheMessage.isHot()) {
                    viewHolder.jingIcon.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.jingIcon.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.postStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the hosting screen; the three jump methods receive the tapped message, and
     * showHotArea decides whether bindBadges shows the badge area.
     */
    public interface OnMessageActionListener {
        public void jumpToDetail(CacheSpeakMessage cacheMessage);

        public void jumpToHead(CacheSpeakMessage cacheMessage);

        public void jumpToUserProfile(CacheSpeakMessage cacheMessage);

        boolean showHotArea();
    }

    private int getSourceType() {
        // Gives 7 inside the main activity and 8 elsewhere; the advert view receives it as its
        // view type.
        return mContext instanceof ActNewMain ? 7 : 8;
    }
}
