/*
 * Shows a pull-to-refresh list of posts under a banner header, with each row bound from a
 * CacheSpeakMessage read out of the cursor the activity receives through setCursor.
 * createPullRefreshView builds the list, header and adapter, and setCursor, showBanner, onStart
 * and onStop all use the fields it sets. Title-bar taps go to the presenter set in onCreate. Taps
 * on a row's avatar open a user page, and taps on the row open the post, offer a resend when it
 * failed, or go to login. Between onStart and onStop the adapter listens to MusicService and
 * redraws rows when playback state changes.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.ActCampusRegisterAndLogin;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.view.MemeGroupView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MemeGroupPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusSchoolGroupPresenter;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.adapter.BaseCursorAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.SchoolmatePhotoView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.MessageMediaHolder;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class ActMemeGroup extends ActSlidingPullToRefreshListView<MemeGroupPresenter<MemeGroupView>, ListView> implements MemeGroupView {

    PullToRefreshListView pullListView;
    MemeGroupAdapter adapter;
    View bannerView;
    SimpleLoadableImageView bannerImage;
    TextView bannerTitle;

    /**
     * BOTH allows pulling from the top and from the bottom of the list.
     */
    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.id_pull_list_view);
        // The banner header is added before setAdapter, which older ListView versions require for
        // header views.
        pullListView.getRefreshableView().addHeaderView(initBannerView());
        // adapter and pullListView are first assigned here, so setCursor, showBanner and the
        // MusicService registration in onStart depend on this method having run.
        adapter = new MemeGroupAdapter(this);
        pullListView.setAdapter(adapter);
        return pullListView;
    }

    private View initBannerView() {
        // Inflated without a parent because it becomes a list header rather than a child of a view
        // group.
        bannerView = LayoutInflater.from(this).inflate(R.layout.layout_banner_view, null);
        bannerImage = (SimpleLoadableImageView) bannerView.findViewById(R.id.id_head_image);
        bannerTitle = (TextView) bannerView.findViewById(R.id.id_title_big);
        return bannerView;
    }


    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_pull_refresh_list_without_divider;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText((CharSequence) getString(R.string.str_meme_ba_new));
        addPopupIconItem(R.id.id_campus_send_btn, null, R.drawable.ic_theme_send, 0);
        setPresenter(new CampusSchoolGroupPresenter());
        loadData();
    }

    @Override
    public String getPageId() {
        return "P_38_4";
    }

    /**
     * The base class handles the item id first, and then the same id goes to the presenter.
     */
    @Override
    public void onItemSelected(int rightId) {
        super.onItemSelected(rightId);
        getPresenter().handleTitleButtonClick(rightId);
    }

    @Override
    public void showBanner(String url) {
        // A null or empty url hides the whole header, so the list starts with its first post.
        if (TextUtils.isEmpty(url)) {
            bannerView.setVisibility(View.GONE);
        } else {
            bannerView.setVisibility(View.VISIBLE);
            bannerImage.load(url);
        }
    }

    @Override
    public void setCursor(Cursor result) {
        // The adapter takes the new cursor, and each visible row is bound again from its rows.
        adapter.changeCursor(result);
    }

    /**
     * Binds post rows and is its own click, long-click and music-state listener, so a single
     * instance serves every row.
     */
    private class MemeGroupAdapter extends BaseCursorAdapter<CacheSpeakMessage> implements View.OnClickListener, MusicService.MusicStateChangeListener {

        public MemeGroupAdapter(Context context) {
            // A layout id of -1 is passed because newView inflates the row layout itself.
            super(context, -1);
        }

        /**
         * These three fields hold the last state passed to onStateChanged. Every audio row gets
         * them in bindView, and they are null until the first callback.
         */
        protected MusicService.State state;
        protected MusicService.Locale locale;
        protected CacheFile cacheFile;

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_post_item, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.itemLayout = convertView.findViewById(R.id.id_schoolmate_item_layout);
            viewHolder.avatar = (LoadableImageView) convertView.findViewById(R.id.id_avatar);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.id_name);
            viewHolder.infoView = (TextView) convertView.findViewById(R.id.id_info);
            viewHolder.tagView = (TextView) convertView.findViewById(R.id.id_tag);
            // The tag view is hidden once here, and bindView never shows it again.
            viewHolder.tagView.setVisibility(View.GONE);
            viewHolder.messageView = (TextView) convertView.findViewById(R.id.id_message);
            viewHolder.imagesView = (SchoolmatePhotoView) convertView.findViewById(R.id.id_schoolmate_imgs);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.id_time);
            viewHolder.loveCountView = (TextView) convertView.findViewById(R.id.id_schoolmate_love_count);
            viewHolder.commentCountView = (TextView) convertView.findViewById(R.id.id_schoolmate_comment_count);
            viewHolder.readCountView = (TextView) convertView.findViewById(R.id.id_schoolmate_read_count);
            viewHolder.mediaView = new MessageMediaHolder(context, convertView.findViewById(R.id.id_media_layout));
            // Row and avatar share this adapter as click listener, and onClick tells them apart by
            // view id.
            viewHolder.itemLayout.setOnClickListener(this);
            viewHolder.itemLayout.setOnLongClickListener(this);
            viewHolder.avatar.setOnClickListener(this);
            // The holder is stored as the row tag so bindView can reuse the child views without
            // looking them up again.
            convertView.setTag(viewHolder);
            return convertView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();
            // A new message object is filled from the current cursor row on each bind, and it is
            // also the object later placed in the view tags.
            CacheSpeakMessage cacheSpeakMessage = new CacheSpeakMessage();
            cacheSpeakMessage.fromCursor(cursor);
            // Anonymous posts get a fixed avatar and name, and onClick ignores avatar taps on
            // them.
            if (cacheSpeakMessage.isAnonymous()) {
                holder.avatar.setImageResource(R.drawable.ic_face_avatar);
                holder.nameView.setText(context.getResources().getString(R.string.anonymous));
            } else {
                holder.avatar.load(cacheSpeakMessage.getAvatar());
                holder.nameView.setText(cacheSpeakMessage.getDisplayName());
            }
            holder.infoView.setText(cacheSpeakMessage.getDesc());
            // The top margin is set in both branches because rows are recycled: 10dp when there is
            // no description and 2dp otherwise. If only one branch set it, a margin from an
            // earlier row would carry over.
            if (TextUtils.isEmpty(cacheSpeakMessage.getDesc())) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
                layoutParams.topMargin = ConvertUtil.convertDpToPixel(10.0F);
                holder.nameView.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
                layoutParams.topMargin = ConvertUtil.convertDpToPixel(2.0F);
                holder.nameView.setLayoutParams(layoutParams);
            }
            String text = cacheSpeakMessage.getMessage();
            if (!TextUtils.isEmpty(text)) {
                holder.messageView.setVisibility(View.VISIBLE);
                holder.messageView.setText(TextFormatUtil.format(text, context, true));
            } else {
                holder.messageView.setVisibility(View.GONE);
            }

            // Media type 5 takes the showVideo path and hides the photo grid. The last flag is
            // true only when status is 0 and type is not 2, so status 0 with type 1 gives true and
            // status 1 gives false. setScale below uses the same expression.
            if (cacheSpeakMessage.getMediaType() == 5) {
                holder.mediaView.showVideo(cacheSpeakMessage.getPlayUrl(), cacheSpeakMessage.getSrcW(), cacheSpeakMessage.getSrcH(), cacheSpeakMessage.status.intValue() == 0 && cacheSpeakMessage.getType() != 2);
                holder.imagesView.setVisibility(View.GONE);
            } else {
                // With a photo count of 0 or less the grid is hidden. Otherwise it gets the urls,
                // count, source size, message id and the type as a string.
                if (cacheSpeakMessage.getPhotoCount() > 0) {
                    holder.imagesView.setVisibility(View.VISIBLE);
                    holder.imagesView.setScale(cacheSpeakMessage.status.intValue() == 0 && cacheSpeakMessage.getType() != 2);
                    holder.imagesView.setPhotos(cacheSpeakMessage.getImgeUrls(), cacheSpeakMessage.getPhotoCount(), cacheSpeakMessage.getSrcW(), cacheSpeakMessage.getSrcH(), cacheSpeakMessage.getMessageId(), String.valueOf(cacheSpeakMessage.getType()));
                } else {
                    holder.imagesView.setVisibility(View.GONE);
                }
                // A non-null play url makes an audio entry. uri and local_uri both hold the play
                // url, and the message id is both messageId and file_id. The adapter's cached
                // playback state lets the row show it.
                if (cacheSpeakMessage.getPlayUrl() != null) {
                    SyncFile playFile = new SyncFile();
                    playFile.uri = cacheSpeakMessage.getPlayUrl();
                    playFile.type = String.valueOf(4);
                    playFile.name = cacheSpeakMessage.getPlayName();
                    playFile.messageId = cacheSpeakMessage.getMessageId();
                    playFile.local_uri = cacheSpeakMessage.getPlayUrl();
                    playFile.file_id = cacheSpeakMessage.getMessageId();
                    holder.mediaView.showAudio(cacheSpeakMessage.getPlayName(), cacheSpeakMessage.getDuration(), state, locale, cacheFile, playFile);
                } else {
                    // With no video and no play url, the media area is hidden so a recycled row
                    // shows no leftover media.
                    holder.mediaView.setMediaVisible(false);
                }
            }
            // Status 0 shows the post time relative to now, and any other status shows the
            // send-failed text.
            if (cacheSpeakMessage.status.intValue() == 0) {
                holder.timeView.setText(DateUtil.formatTimeAgo(mContext, cacheSpeakMessage.time.longValue()));
            } else {
                holder.timeView.setText(R.string.pm_send_fail);
            }
            // A count above zero is shown as digits, for example 3 shows "3". Zero or less shows
            // an empty string.
            holder.loveCountView.setText(cacheSpeakMessage.getLoveCount().longValue() > 0L ? String.valueOf(cacheSpeakMessage.getLoveCount()) : "");
            holder.commentCountView.setText(cacheSpeakMessage.getCommentCount().longValue() > 0L ? String.valueOf(cacheSpeakMessage.getCommentCount()) : "");
            holder.readCountView.setText(cacheSpeakMessage.getReadCount().longValue() > 0L ? String.valueOf(cacheSpeakMessage.getReadCount()) : "");

            // Each tag goes under its own key, and onClick reads it back to find the message
            // behind the tapped view.
            holder.itemLayout.setTag(R.id.cache_element, cacheSpeakMessage);
            holder.avatar.setTag(R.id.id_cache, cacheSpeakMessage);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.id_avatar) {
                CacheSpeakMessage cacheSpeakMessage = (CacheSpeakMessage) view.getTag(R.id.id_cache);
                // For anonymous posts an avatar tap does nothing.
                if (!cacheSpeakMessage.isAnonymous()) {
                    CacheUser user = new CacheUser(cacheSpeakMessage.userId, cacheSpeakMessage.getName(), cacheSpeakMessage.getAvatar());
                    if (user != null) {
                        // The user id is only compared after the login check. Tapping your own
                        // avatar opens the rank activity, and anyone else's opens the topic
                        // activity with the user as "cache_user".
                        if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(user.getUserId())) {
                            //go to user property page
                            Intent intent = new Intent(mContext, AppDelegate.getInstance().getRankActivity());
                            CampusActivityManager.launchIntent(mContext, intent);
                        } else {
                            Intent intent = new Intent(mContext, AppDelegate.getInstance().getTopicActivity());
                            intent.putExtra("cache_user", user);
                            CampusActivityManager.launchIntent(mContext, intent);
                        }
                    }
                }
            } else if (view.getId() == R.id.id_schoolmate_item_layout) {
                // The event is logged on every row tap, before the login check.
                StatisticsAgentUtil.onEvent(mContext, "E_38_4_2");
                if (LoochaCookie.isLoggedIn()) {
                    CacheSpeakMessage cacheSpeakMessage = (CacheSpeakMessage) view.getTag(R.id.cache_element);
                    // A status other than 0 asks to resend. Confirming runs the same resend
                    // command id the long-press menu uses, with the message under "cache_element".
                    if (view.getId() == R.id.id_schoolmate_item_layout && cacheSpeakMessage != null && cacheSpeakMessage.status.intValue() != 0) {
                        long job_id = cacheSpeakMessage.fail_job_id;
                        new CustomDialog.Builder(mContext).setTitle(R.string.string_loocha_exit_application_title).setTextContentRes(R.string.str_resend_again).setPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final CommandManager helper = CommandManager.getInstance(mContext);
                                Intent menuIntent = new Intent();
                                menuIntent.putExtra("cache_element", cacheSpeakMessage);
                                helper.execute(R.string.menu_space_message_resend, menuIntent, mContext, null);

                                dialog.dismiss();
                            }
                        }).setNegativeButtonRes(R.string.cancel, null).build().show();

                    } else {
                        // Opens the post detail with the first photo's url and its width and
                        // height parsed to int, -1, and a flag that is true only when the classify
                        // id is "1" or "23".
                        CampusActivityManager.openMessageDetail(mContext, cacheSpeakMessage.getMessageType(), cacheSpeakMessage.getSpaceType(), cacheSpeakMessage.msgId, cacheSpeakMessage.getSpaceOwnerId(), cacheSpeakMessage.getMessageId(),
                                cacheSpeakMessage.mediaContent.photo_1_url, ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_w), ConvertUtil.stringToInt(cacheSpeakMessage.mediaContent.photo_1_h), cacheSpeakMessage.redirect, -1, cacheSpeakMessage.userId, cacheSpeakMessage.isVideo(),
                                TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(1)) || TextUtils.equals(cacheSpeakMessage.getClassifyId(), String.valueOf(23)));
                    }
                } else {
                    // Without a login, a row tap opens the register and login screen instead.
                    Intent intent = new Intent(mContext, ActCampusRegisterAndLogin.class);
                    CampusActivityManager.launchIntent(mContext, intent);
                }
            }
        }

        /**
         * Builds the long-press menu. Only your own message with status exactly 1 gets delete and
         * resend, unlike onClick, which treats every nonzero status as failed. A non-empty text
         * adds copy.
         */
        @Override
        public boolean onItemLongClick(CacheElement element, Integer type) {
            CacheSpeakMessage message = (CacheSpeakMessage) element;
            boolean isMenuShowed = false;
            ArrayList<Integer> menus = new ArrayList<Integer>();
            if (TextUtils.equals(message.userId, LoochaCookie.getLoochaUserId())
                    && message.status.intValue() == 1) {
                menus.add(R.string.menu_speak_space_message_delete);
                menus.add(R.string.menu_space_message_resend);
            }
            if (!TextUtils.isEmpty(message.message)) {
                menus.add(R.string.menu_message_copy);
            }

            // Five admin actions are offered, and AdminActionMenu.fromActions decides the set that
            // is shown.
            EnumSet<AdminAction> adminActions = AdminActionMenu.fromActions(
                    AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID, AdminAction.SCHOOLMATE_HEAVY_STICK);

            if (menus.size() != 0 || adminActions != null) {
                Intent menuIntent = new Intent();
                // The menu receives the message under "cache_element" and its text under
                // "message_text" for the chosen command.
                menuIntent.putExtra("cache_element", message);
                menuIntent.putExtra("message_text", message.getMessage());
                AdminActionMenu.showMenu(mContext, menus, adminActions, null, menuIntent);
                isMenuShowed = true;
            }
            // The return value tells the caller whether a menu was shown.
            return isMenuShowed;
        }

        @Override
        public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file) {
            // The new state is stored before notifyDataSetChanged, so each rebound row passes the
            // current playback state to showAudio.
            this.state = state;
            this.locale = locale;
            this.cacheFile = file;
            notifyDataSetChanged();
        }

        /**
         * Row child views cached once per inflated row by newView.
         */
        class ViewHolder {
            View itemLayout;
            LoadableImageView avatar;
            TextView nameView;
            TextView infoView;
            TextView tagView;
            TextView messageView;
            SchoolmatePhotoView imagesView;
            TextView timeView;
            TextView loveCountView;
            TextView commentCountView;
            TextView readCountView;
            MessageMediaHolder mediaView;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The service instance may be absent, and then no listener is added. Rows then show
        // whatever state onStateChanged last stored, or none.
        if (MusicService.getInstance() != null) {
            MusicService.getInstance().addStateListener(adapter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (MusicService.getInstance() != null) {
            // Removing the listener here stops redraws from playback changes while the activity is
            // not visible.
            MusicService.getInstance().removeStateListener(adapter);
        }
    }
}
