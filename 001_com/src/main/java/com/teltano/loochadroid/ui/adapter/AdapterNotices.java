/*
 * Shows a cursor of notices as list rows in one of four layouts chosen by the numeric _type
 * column, and opens the matching screen or action when a row is tapped. getItemViewType maps each
 * type to a row kind. newView builds that kind's views and holder once, and bindView refills them
 * as rows scroll. bindView also stores the cursor position as a view tag, which the click and
 * long-click handlers read back to move the cursor. Tapped notices are recorded in cachedNotices,
 * which hides the unread badge on image rows until notifySelectionChanged hands the records off
 * and empties the map. Join requests go through a lazily created response dialog; its dismissal
 * stores the notice and group id in shared fields, and JoinGroupTask then works on them in the
 * background.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.c.CacheSpaceList;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.cachebean.CacheNotice;
import com.teltano.loochadroid.cachebean.CachePhoto;
import com.teltano.loochadroid.cachebean.CacheSignature;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActCampusContentInfoDetail;
import com.teltano.loochadroid.college.appui.ActCampusGroupAnnounce;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNewGroupMsg;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSignatureDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.appui.ActCampusWebSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCommonDetail;
import com.teltano.loochadroid.campuscloud.appui.ActFallInLove;
import com.teltano.loochadroid.campuscloud.appui.ActPhotoGalleryForSpaceMessage;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupMemberProcessor;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.task.UpdateChecker;
import com.teltano.loochadroid.campuscloud.ui.ActCampusTemplatePre;
import com.teltano.loochadroid.campuscloud.ui.ActCampusYoungPre;
import com.teltano.loochadroid.campuscloud.ui.ActNewGroupGroupDetail;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.live.appui.ActCampusLivePre;
import com.teltano.loochadroid.model.server.CompeteNotice;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.model.server.InfoNotice;
import com.teltano.loochadroid.model.server.Notice;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.model.server.SpaceNotice;
import com.teltano.loochadroid.model.server.TelecomActivityNotice;
import com.teltano.loochadroid.provider.processor.AppUpdateChecker;
import com.teltano.loochadroid.provider.processor.NoticeProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.JoinGroupResponseDialog;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the dismiss listener of its own join-response dialog. The choice mode and
 * choiceEnabled state it checks before showing the item menu or handling image clicks come from
 * the base adapter.
 */
public class AdapterNotices extends LongClickSelectAdapter implements DialogInterface.OnDismissListener {
    private static final String TAG = AdapterNotices.class.getSimpleName();
    /**
     * Created on first use by getJoinGroupDialog, so it stays null until a type 11 notice is
     * tapped.
     */
    private JoinGroupResponseDialog joinGroupDialog;
    /**
     * Maps notice id to the record made when that notice was tapped. Only the first record per id
     * is kept. bindImageItem checks it to hide the unread badge, and notifySelectionChanged drains
     * it.
     */
    private Map<String, CacheNotice> cachedNotices = new HashMap<String, CacheNotice>();
    /**
     * Written by onDismiss just before a JoinGroupTask starts, and read by that task's
     * doInBackground. A later dismissal overwrites both this and groupId, so a task sees whatever
     * values are current when it runs.
     */
    Notice notice;
    String groupId;

    /**
     * Starts with the normal row layout as the inflated resource. createNormalView and
     * createImageView each set the layout again before inflating, so this initial choice does not
     * decide any row's layout.
     */
    public AdapterNotices(Context context) {
        super(context, R.layout.layout_sys_notice_normal_item);
    }

    /**
     * Holds the views of a kind 2 (image) row. The two thumbnails are sized to squares once, when
     * the holder is built.
     */
    public class ImageItemHolder {
        public UserAvatarView avatar;
        public TextView name;
        public View newIcon;
        public TextView tips;
        public TextView time;
        public TextView extendMessage;
        public RelativeLayout imageGroup;
        public ImageView pairBall;
        public TextView winScore;
        public SimpleLoadableImageView thumb1;
        public SimpleLoadableImageView thumb2;
        public ImageView pairBallDouble;
        public TextView pkStatus;
        public TextView pkIcon;
    }

    /**
     * Shared by row kinds 0, 1 and 3. groupAvatar is filled only for kind 0 and extendMessage only
     * for kind 1, so both stay null on the other kinds.
     */
    class ViewHolder {
        public UserAvatarView userAvatar;
        public UserAvatarView groupAvatar;
        public TextView name;
        public TextView desc;
        public TextView time;
        public TextView extendMessage;
        public View newIcon;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // getItemViewType returns only 0 to 3, including when the cursor is null or cannot move,
        // so every call takes one of the branches below.
        int type = getItemViewType(cursor.getPosition());
        switch (type) {
            case 0:
            case 1:
            case 3:
                return createNormalView(context, cursor, parent, type);
            case 2:
                return createImageView(context, cursor, parent);
        }
        return null;
    }

    private View createNormalView(Context context, Cursor cursor, ViewGroup parent, int type) {
        // The layout resource is shared by both row kinds, so each creator sets it before
        // super.newView builds the row.
        setViewResource(R.layout.layout_sys_notice_normal_item);
        View view = super.newView(context, cursor, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the tag that bindView writes on every bind, so a
                // recycled row reports its current position rather than the one it was created
                // for.
                int position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
                onItemClick(position);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(v);
            }
        });
        // The holder is built once per created row and kept in the view tag, so bindView does not
        // have to look up the views again.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.userAvatar = (UserAvatarView) view.findViewById(R.id.id_item_user_avatar);
        viewHolder.name = (TextView) view.findViewById(R.id.id_item_name);
        viewHolder.desc = (TextView) view.findViewById(R.id.id_item_desc);
        viewHolder.time = (TextView) view.findViewById(R.id.id_item_time);
        viewHolder.newIcon = view.findViewById(R.id.id_item_new_icon);
        // The placeholder is set as both the default and the current image, so a new row shows it
        // until an avatar is bound.
        viewHolder.userAvatar.setDefaultImage(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
        viewHolder.userAvatar.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
        // Only kind 0 rows get a group avatar and only kind 1 rows get the extend message view.
        // bindGroupAvatar and bindInviteItem are the only binders that use those fields, and they
        // run only for their own kind.
        if (type == 0) {
            viewHolder.groupAvatar = (UserAvatarView) view.findViewById(R.id.id_item_group_avatar);
            viewHolder.groupAvatar.setDefaultImage(R.drawable.ic_group_default);
            viewHolder.groupAvatar.setImageResource(R.drawable.ic_group_default);
        } else if (type == 1) {
            viewHolder.extendMessage = (TextView) view.findViewById(R.id.id_item_extend_message);
        }
        // The holder goes in the plain tag, while bindView keeps the position under the keyed tag,
        // so the two values do not overwrite each other.
        view.setTag(viewHolder);
        return view;
    }

    private View createImageView(Context context, Cursor cursor, ViewGroup parent) {
        setViewResource(R.layout.layout_sys_notice_image_item);
        View view = super.newView(context, cursor, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image rows pass the view itself rather than a position, because onImageItemClick
                // needs the view's screen location and size to open the photo gallery.
                onImageItemClick(v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(v);
            }
        });

        ImageItemHolder holder = new ImageItemHolder();
        holder.avatar = (UserAvatarView) view.findViewById(R.id.id_item_user_avatar);
        holder.avatar.setDefaultImage(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
        holder.avatar.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);

        holder.name = (TextView) view.findViewById(R.id.id_item_name);
        holder.newIcon = view.findViewById(R.id.id_item_new_icon);
        holder.tips = (TextView) view.findViewById(R.id.id_item_tips);
        holder.time = (TextView) view.findViewById(R.id.id_item_time);
        holder.extendMessage = (TextView) view.findViewById(R.id.id_item_extend_message);
        holder.imageGroup = (RelativeLayout) view.findViewById(R.id.id_item_image_group);
        holder.thumb1 = (SimpleLoadableImageView) view.findViewById(R.id.id_item_thumb_1);
        holder.thumb2 = (SimpleLoadableImageView) view.findViewById(R.id.id_item_thumb_2);
        holder.pairBall = (ImageView) view.findViewById(R.id.id_item_photo_pair_ball);
        holder.winScore = (TextView) view.findViewById(R.id.id_compete_win_score);
        holder.pkStatus = (TextView) view.findViewById(R.id.id_item_pk_status);
        holder.pkIcon = (TextView) view.findViewById(R.id.id_item_pk_icon);
        holder.pairBallDouble = (ImageView) view.findViewById(R.id.id_item_photo_pair_ball_double);

        // The two thumbnails share the screen width minus 30dp and split it in half. For example,
        // a 1080px-wide screen where 30dp converts to 90px gives (1080 - 90) / 2 = 495px per
        // thumbnail.
        final int w = (LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(30.0F)) / 2;

        // A 1:1 scale with equal width and height makes both thumbnails squares of side w.
        holder.thumb1.setScale(new int[]{1, 1});
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.thumb1.getLayoutParams();
        params.width = w;
        params.height = w;
        holder.thumb1.setLayoutParams(params);

        holder.thumb2.setScale(new int[]{1, 1});
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.thumb2.getLayoutParams();
        params2.width = w;
        params2.height = w;
        holder.thumb2.setLayoutParams(params2);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The position is stored before any binder runs, so the click listeners attached in
        // newView always find the row's current cursor position.
        view.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
        int type = getItemViewType(cursor.getPosition());
        switch (type) {
            case 0:
                bindGroupItem(view, context, cursor);
                break;
            case 1:
                bindInviteItem(view, context, cursor);
                break;
            case 2:
                bindImageItem(view, context, cursor);
                break;
            case 3:
                bindTextItem(view, context, cursor);
                break;
        }
    }

    /**
     * Binds kind 3 rows, which getItemViewType gives only to type 300. It fills the avatar, name,
     * time, message and unread badge.
     */
    private void bindTextItem(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        String userName = cursor.getString(cursor.getColumnIndex("_user_name"));
        String userAvatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        String message = cursor.getString(cursor.getColumnIndex("_message"));
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String title = cursor.getString(cursor.getColumnIndex("_title"));
        String rawName = cursor.getString(cursor.getColumnIndex("_raw_name"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        int isUnreadFlag = cursor.getInt(cursor.getColumnIndex("_unread_flag"));

        // The user name is put directly before the message with nothing added between them. For
        // example, "Ann" and " likes you" become "Ann likes you". An empty or null name leaves the
        // message unchanged.
        String messageTime = "";
        if (!TextUtils.isEmpty(userName)) {
            messageTime = userName;
        }
        message = messageTime + message;

        holder.userAvatar.setAvatar(userAvatar);
        CacheUser cacheUser = new CacheUser(userId, userName, userAvatar);
        holder.name.setText(cacheUser.getDisplayName());
        LoochaNavigation.setVerifyNameText(holder.name, userId);
        // The _time column is read as text, converted to a long, and then formatted relative to
        // now.
        String timeAgoString = DateUtil.formatTimeAgo(getHostContext(), ConvertUtil.stringToLong(time));
        holder.time.setText(timeAgoString);
        holder.desc.setText(message);
        // Unlike image rows, this badge ignores cachedNotices, so it changes only when the
        // cursor's _unread_flag changes.
        if (isUnreadFlag == 1) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Binds kind 2 rows, which cover types -1 to 9 and 100 to 200. Optional parts are hidden first
     * and then shown again per type, because a recycled row may still show parts from an earlier
     * notice.
     */
    public void bindImageItem(View view, Context context, Cursor cursor) {
        ImageItemHolder holder = (ImageItemHolder) view.getTag();

        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        String userAvatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        String userName = cursor.getString(cursor.getColumnIndex("_user_name"));
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String title = cursor.getString(cursor.getColumnIndex("_title"));
        String message = cursor.getString(cursor.getColumnIndex("_message"));
        int isUnreadFlag = cursor.getInt(cursor.getColumnIndex("_unread_flag"));
        String userPicUrl = cursor.getString(cursor.getColumnIndex("_owner_pic"));
        String oppositePicUrl = cursor.getString(cursor.getColumnIndex("_other_pic"));
        // The badge shows only when the notice is unread in the cursor and has not been tapped in
        // this session. Tapping records the id in cachedNotices, which hides the badge at once
        // after notifyDataSetChanged, before the cursor reloads.
        if (isUnreadFlag == 1 && !cachedNotices.containsKey(id)) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }

        CacheUser cacheUser = new CacheUser(userId, userName, userAvatar);
        holder.avatar.setCacheUser(cacheUser);
        holder.name.setText(cacheUser.getDisplayName());
        LoochaNavigation.setVerifyNameText(holder.name, userId);
        long timeLong = ConvertUtil.stringToLong(time);
        String timeAgoString = DateUtil.formatTimeAgo(getHostContext(), timeLong);
        holder.time.setText(timeAgoString);
        // The tips line is hidden when the title is empty or equals the verify-successful text,
        // and shows the title otherwise.
        if (TextUtils.isEmpty(title) || TextUtils.equals(title,
                context.getString(com.teltano.loochadroid.R.string.type_space_verify_state_successful))) {
            holder.tips.setVisibility(View.GONE);
        } else {
            holder.tips.setVisibility(View.VISIBLE);
            holder.tips.setText(title);
        }
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        // All optional parts start hidden. The switch below turns on only what the current type
        // needs, and the loop at the end uses those visibilities to decide whether to show the
        // image group.
        holder.winScore.setVisibility(View.GONE);
        holder.extendMessage.setVisibility(View.GONE);
        holder.imageGroup.setVisibility(View.GONE);
        View[] defaultViews = {holder.pairBall, holder.pairBallDouble, holder.thumb1, holder.thumb2, holder.pkStatus, holder.pkIcon};
        for (View defaultView : defaultViews) {
            defaultView.setVisibility(View.GONE);
        }
        // Decides how the default case uses the message. When true it shows the message as text;
        // when false it loads the message into thumb1 as an image address.
        boolean tvText = true;
        // Type 0 skips the object-type check, so its message always stays text here.
        if (type != 0) {
            if (116 == type || 117 == type) {
                holder.pairBallDouble.setVisibility(View.VISIBLE);
            }
            // _message_obj_type 3 or 5 makes the message an image. Types 4 and 6 replace it with a
            // fixed audio or voice label, using the comment variant for type 133. For example,
            // type 133 with object type 4 shows notice_audio_comment.
            int nType = cursor.getInt(cursor.getColumnIndex("_message_obj_type"));
            switch (nType) {
                case 3:
                case 5:
                    tvText = false;
                    break;
                case 4:
                    if (133 == type) {
                        message = getHostContext().getString(R.string.notice_audio_comment);
                    } else {
                        message = getHostContext().getString(R.string.notice_audio);
                    }
                    break;
                case 6:
                    if (133 == type) {
                        message = getHostContext().getString(R.string.notice_voice_comment);
                    } else {
                        message = getHostContext().getString(R.string.notice_voice);
                    }
                    break;
            }
        }

        // The single pair-ball marker is for types 115 and 118; the double marker, set above, is
        // for 116 and 117.
        if (115 == type || 118 == type) {
            holder.pairBall.setVisibility(View.VISIBLE);
        }

        // Types with no case here fall to default. There the message is shown as text or loaded as
        // a thumbnail, according to tvText.
        switch (type) {
            // A challenge still waiting for an opponent shows the owner's picture if there is one,
            // with a fixed disabled image in the opponent's slot.
            case 100:
            case 104:
                holder.extendMessage.setVisibility(View.GONE);
                holder.pkStatus.setVisibility(View.VISIBLE);
                holder.pkStatus.setText(context.getResources().getString(R.string.wait_challenger));
                holder.pkIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(userPicUrl)) {
                    holder.thumb1.setVisibility(View.VISIBLE);
                    holder.thumb1.load(userPicUrl);
                }
                holder.thumb2.setVisibility(View.VISIBLE);
                holder.thumb2.setImageResource(R.drawable.ic_campus_accept_challenge_disable);
                break;
            // A challenge in progress shows each side's picture only when its address is not
            // empty.
            case 101:
            case 102:
                holder.extendMessage.setVisibility(View.GONE);
                holder.pkStatus.setVisibility(View.VISIBLE);
                holder.pkStatus.setText(context.getResources().getString(R.string.pk_now));
                holder.pkIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(userPicUrl)) {
                    holder.thumb1.setVisibility(View.VISIBLE);
                    holder.thumb1.load(userPicUrl);
                }
                if (!TextUtils.isEmpty(oppositePicUrl)) {
                    holder.thumb2.setVisibility(View.VISIBLE);
                    holder.thumb2.load(oppositePicUrl);
                }
                break;
            // A finished challenge shows the message as the score line. Type 103 gets the gain
            // colour and icon, and 110 gets the miss ones. Both pictures follow the same non-empty
            // rule as above.
            case 103:
            case 110: {
                holder.extendMessage.setVisibility(View.GONE);
                holder.winScore.setVisibility(View.VISIBLE);
                holder.winScore.setText(message);
                Resources resources = getHostContext().getResources();
                if (type == 103) {
                    holder.winScore.setTextColor(resources.getColor(R.color.bet_score_color));
                    holder.winScore.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_credit_get), null, null, null);
                } else {
                    holder.winScore.setTextColor(resources.getColor(R.color.bet_score_color_miss));
                    holder.winScore.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_credit_miss), null, null, null);
                }
                holder.pkStatus.setVisibility(View.VISIBLE);
                holder.pkStatus.setText(context.getResources().getString(R.string.pk_over));
                holder.pkIcon.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(userPicUrl)) {
                    holder.thumb1.setVisibility(View.VISIBLE);
                    holder.thumb1.load(userPicUrl);
                }
                if (!TextUtils.isEmpty(oppositePicUrl)) {
                    holder.thumb2.setVisibility(View.VISIBLE);
                    holder.thumb2.load(oppositePicUrl);
                }
            }
            break;
            // Paired posts show the two pictures side by side with no text; the double pair-ball
            // marker was already turned on above.
            case 116:
            case 117: {
                holder.extendMessage.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(userPicUrl)) {
                    holder.thumb1.setVisibility(View.VISIBLE);
                    holder.thumb1.load(userPicUrl);
                }
                if (!TextUtils.isEmpty(oppositePicUrl)) {
                    holder.thumb2.setVisibility(View.VISIBLE);
                    holder.thumb2.load(oppositePicUrl);
                }
            }
            break;
            // Square brackets are removed from the status text before it is formatted. For
            // example, "[Accepted]" becomes "Accepted".
            case 121:
            case 122: {
                String statusText = message.replace("[", "").replace("]", "");
                setSpannableText(holder.extendMessage, statusText);
                if (!TextUtils.isEmpty(userPicUrl)) {
                    holder.thumb1.setVisibility(View.VISIBLE);
                    holder.thumb1.load(userPicUrl);
                }
            }
            break;
            default:
                if (tvText) {
                    // The line limit is raised here because a recycled row's view may keep the
                    // limit of an earlier notice.
                    holder.extendMessage.setMaxLines(100);
                    setSpannableText(holder.extendMessage, message);
                } else {
                    holder.extendMessage.setVisibility(View.GONE);
                    holder.thumb1.setVisibility(View.VISIBLE);
                    holder.thumb1.load(message);
                }
                break;
        }

        // The image group is shown when any one of the six optional parts is visible. For example,
        // type 100 with an empty owner picture still shows the group, because pkStatus and pkIcon
        // are visible.
        for (View defaultView : defaultViews) {
            if (defaultView.getVisibility() == View.VISIBLE) {
                holder.imageGroup.setVisibility(View.VISIBLE);
                break;
            }
        }
        // The position is stored again after binding, so the tag matches the cursor even if
        // something during binding changed it.
        view.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
    }

    private void setSpannableText(TextView textView, String message) {
        SpannableString spannableString = TextFormatUtil.format(AtMentionUtils.parseMentions(message), message, hostContext, true);
        if (spannableString != null) {
            textView.setText(spannableString);
            textView.setVisibility(View.VISIBLE);
        } else {
            if (message != null) {
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
            textView.setText(message == null ? "" : message);
        }
    }

    /**
     * Binds kind 0 rows, meaning every type not sorted into kinds 1, 2 or 3. The avatar and name
     * are chosen by type in the two helpers below.
     */
    private void bindGroupItem(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        String userName = cursor.getString(cursor.getColumnIndex("_user_name"));
        String groupName = cursor.getString(cursor.getColumnIndex("_group_name"));
        String userAvatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        String groupAvatar = cursor.getString(cursor.getColumnIndex("_group_logo"));
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String title = cursor.getString(cursor.getColumnIndex("_title"));
        String rawName = cursor.getString(cursor.getColumnIndex("_raw_name"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        int isUnreadFlag = cursor.getInt(cursor.getColumnIndex("_unread_flag"));

        // A null name becomes empty, so the equals check below does not fail and the title
        // substitution still runs.
        if (null == userName) {
            userName = "";
        }

        // Puts the current user name in place of the raw name inside the title. For example, with
        // the title "Bob joined", raw name "Bob" and user name "Robert", the row shows "Robert
        // joined". Nothing changes when the names match or the title is null.
        if (null != rawName && !userName.equals(rawName) && null != title) {
            title = title.replace(rawName, userName);
        }
        bindGroupAvatar(holder, type, userAvatar, groupAvatar, cursor);
        bindGroupName(holder, type, userName, groupName, userId);
        String timeAgoString = DateUtil.formatTimeAgo(getHostContext(), ConvertUtil.stringToLong(time));
        holder.time.setText(timeAgoString);
        holder.desc.setText(title);
        if (isUnreadFlag == 1) {
            holder.newIcon.setVisibility(View.VISIBLE);
        } else {
            holder.newIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Types 10, 19 and 20 show the user's avatar, and the listed group types show the group logo.
     * Any other type leaves both avatars as the recycled row had them.
     */
    private void bindGroupAvatar(ViewHolder holder, int type, String userAvatar, String groupAvatar, Cursor cursor) {
        switch (type) {
            case 10:
            case 19:
            case 20: {
                // The user id and name are read from the adapter's own cursor, not from the cursor
                // parameter.
                String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
                String userName = getCursor().getString(getCursor().getColumnIndex("_user_name"));
                CacheUser cacheUser = new CacheUser(userId, userName, userAvatar);
                holder.userAvatar.setCacheUser(cacheUser);
                holder.userAvatar.setVisibility(View.VISIBLE);
                holder.groupAvatar.setVisibility(View.GONE);
            }
            break;
            case 12:
            case 15:
            case 16:
            case 17:
            case 18:
            case 22:
            case 23:
            case 31: {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                holder.userAvatar.setVisibility(View.GONE);
                holder.groupAvatar.setAvatar(groupAvatar);
                holder.groupAvatar.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Mirrors bindGroupAvatar's type groups. User-based types show the verified display name, and
     * group types show the group name, except type 16, which uses a fixed label.
     */
    private void bindGroupName(ViewHolder holder, int type, String userName, String groupName, String userId) {
        switch (type) {
            case 10:
            case 19:
            case 20: {
                CacheUser cacheUser = new CacheUser(userId, userName, "");
                holder.name.setText(cacheUser.getDisplayName());
                LoochaNavigation.setVerifyNameText(holder.name, userId);
            }
            break;
            case 12:
            case 15:
            case 17:
            case 18:
            case 22:
            case 23:
            case 31:
                holder.name.setText(groupName);
                break;
            case 16:
                holder.name.setText(R.string.str_notice_alert_group_name);
                break;
            default:
                break;
        }
    }

    /**
     * Binds kind 1 rows (types 11, 13 and 14). It names the inviting user and shows the request
     * title and any attached message.
     */
    private void bindInviteItem(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        String userName = cursor.getString(cursor.getColumnIndex("_user_name"));
        String userAvatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        String time = cursor.getString(cursor.getColumnIndex("_time"));
        String title = cursor.getString(cursor.getColumnIndex("_title"));
        String message = cursor.getString(cursor.getColumnIndex("_message"));
        String rawName = cursor.getString(cursor.getColumnIndex("_raw_name"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        int isUnreadFlag = cursor.getInt(cursor.getColumnIndex("_unread_flag"));

        // This is the same raw-name substitution as in bindGroupItem.
        if (!userName.equals(rawName) && null != title) {
            title = title.replace(rawName, userName);
        }
        CacheUser cacheUser = new CacheUser(userId, userName, userAvatar);
        viewHolder.userAvatar.setCacheUser(cacheUser);
        String displayName = cacheUser.getDisplayName();
        // Owner invites (13) and member invites (14) put the display name into a formatted string,
        // while join requests (11) show the plain name.
        switch (type) {
            case 13:
                viewHolder.name.setText(getHostContext().getString(R.string.str_notice_owner_invite, displayName));
                break;
            case 14:
                viewHolder.name.setText(getHostContext().getString(R.string.str_notice_member_invite, displayName));
                break;
            case 11:
                viewHolder.name.setText(displayName);
                break;
            default:
                break;
        }
        LoochaNavigation.setVerifyNameText(viewHolder.name, userId);
        String timeAgoString = DateUtil.formatTimeAgo(getHostContext(), ConvertUtil.stringToLong(time));
        viewHolder.time.setText(timeAgoString);
        viewHolder.desc.setText(title);
        // The extend message text is always set but is made visible only when it is not empty.
        viewHolder.extendMessage.setText(message);
        if (!TextUtils.isEmpty(message)) {
            viewHolder.extendMessage.setVisibility(View.VISIBLE);
        }
        if (isUnreadFlag == 1) {
            viewHolder.newIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onItemLongClick(View view) {
        super.onItemLongClick(view);
        // the item menu is only offered while no choice mode is active
        if (getChoiceMode() != 0) {
            return false;
        }
        // Returns true only when showItemMenu could reach the row's position and opened the menu.
        return showItemMenu(view);
    }

    /**
     * Rebuilds the tapped notice from the cursor and passes it to the admin menu inside an Intent
     * under "notice". The menu's delete actions read it from there.
     */
    public boolean showItemMenu(View view) {
        int position = (Integer) view.getTag(com.teltano.loochadroid.vr.R.id.position);
        if (getCursor().moveToPosition(position)) {
            Cursor cursor = getCursor();
            String id = cursor.getString(cursor.getColumnIndex("_id"));
            int type = cursor.getInt(cursor.getColumnIndex("_type"));
            String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
            String messageId = cursor.getString(cursor.getColumnIndex("_messageid"));
            String objectJson = cursor.getString(cursor.getColumnIndex("_object_json"));
            String groupId = cursor.getString(cursor.getColumnIndex("_group_id"));
            String userAvatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
            String userName = cursor.getString(cursor.getColumnIndex("_user_name"));

            CacheNotice notice = new CacheNotice();
            notice.setUser_id(userId);
            notice.setType(String.valueOf(type));
            notice.setId(id);
            notice.messageId = messageId;
            notice.groupId = groupId;
            notice.setObject_data(objectJson);
            notice.setAvatar(userAvatar);
            notice.setUser_name(userName);
            int readFlagIndex = cursor.getColumnIndex("_unread_flag");
            // The unread column is read only if it exists, because getColumnIndex returns -1 when
            // it is missing. Without it, the read state is left unset.
            if (readFlagIndex != -1) {
                int isUnreadFlag = cursor.getInt(readFlagIndex);
                notice.setRead(String.valueOf(isUnreadFlag));
            }
            Intent data = new Intent();
            data.putExtra("notice", notice);

            ArrayList<Integer> menuItems = new ArrayList<Integer>();
            menuItems.add(R.string.menu_group_notice_delete);
            // Delete-all is offered only when the list holds more than one notice. A single notice
            // gets only the delete entry.
            if (getCount() > 1) {
                menuItems.add(R.string.menu_group_notice_delete_all);
            }
            AdminActionMenu.showMenu(getHostContext(), menuItems, null, data);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Handles taps on kind 0, 1 and 3 rows. It rebuilds a Notice from the cursor, runs
     * type-specific navigation, and records the notice as read, except in the member path of type
     * 23, which returns early.
     */
    void onItemClick(int position) {
        Cursor cursor = getCursor();
        if (!cursor.moveToPosition(position)) {
            return;
        }
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        String objectJson = cursor.getString(cursor.getColumnIndex("_object_json"));
        String groupId = cursor.getString(cursor.getColumnIndex("_group_id"));
        String userAvatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        String message = cursor.getString(cursor.getColumnIndex("_message"));
        String userName = cursor.getString(cursor.getColumnIndex("_user_name"));
        String groupName = cursor.getString(cursor.getColumnIndex("_group_name"));
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String messageObjType = cursor.getString(cursor.getColumnIndex("_message_obj_type"));

        Notice notice = new Notice();
        notice.setUser_id(userId);
        notice.setType(String.valueOf(type));
        notice.setObject_data(objectJson);
        int isUnreadFlag = cursor.getInt(cursor.getColumnIndex("_unread_flag"));
        notice.setId(id);
        notice.setRead(String.valueOf(isUnreadFlag));
        notice.setAvatar(userAvatar);
        notice.setUser_name(userName);
        // These first two actions are separate from the chain below. Type 300 still reaches the
        // final else branch, where getItemKind returns 3, no case matches, and the notice is only
        // cached. Type 19 dispatches its message as an event only while it is unread.
        if (300 == type && !TextUtils.isEmpty(message)) {
            StatisticManager.getInstance().onBegin(new SimpleStatisticModel("LoveFromNotice"));
            Intent data = new Intent(getHostContext(), ActFallInLove.class);
            data.putExtra("friendUserId", userId);
            data.putExtra("from_notice", true);
            data.putExtra("_from", 3);
            CampusActivityManager.launchIntent(getHostContext(), data);
        } else if (19 == type && !TextUtils.isEmpty(message) && isUnreadFlag == 1) {
            AppDelegate.dispatchEvent(message, null);
            AppFramework.dispatchEvent(4, new Object[0]);
        }
        // Group announcement: members open the announcement screen for a result, and others are
        // sent to the group through GroupOpener.
        if (22 == type) {
            boolean isMember = LoochaCookie.containsGroupMember("group_set", groupId, LoochaCookie.getLoochaUserId());
            if (isMember) {
                Intent intent = new Intent(getHostContext(), ActCampusGroupAnnounce.class);
                intent.putExtra("league_verify_code", getHostContext().getString(R.string.group));
                intent.putExtra("space_owner_id", groupId);
                intent.putExtra("from_notice", true);
                CampusActivityManager.launchIntentForResult((Activity) getHostContext(), intent, 36);
            } else {
                GroupOpener.openGroupById(getHostContext(), groupId);
            }
        } else if (23 == type) {
            // A new-group notice opens only if the group is found locally. Otherwise nothing
            // opens, but the notice is still cached below.
            CacheGroup cacheGroup = ProcessorFactory.getProcessor(GroupProcessor.class).findGroupById(groupId);
            if (cacheGroup != null) {
                boolean isMember = LoochaCookie.containsGroupMember("group_set", groupId, LoochaCookie.getLoochaUserId());
                Intent intent = new Intent(getHostContext(), ActNewGroupGroupDetail.class);
                intent.putExtra("group_Id", groupId);
                if (isMember) {
                    intent.setClass(getHostContext(), ActCampusNewGroupMsg.class);
                    CampusActivityManager.launchIntent(getHostContext(), intent);
                    // Returning here skips cacheNotice, so opening the group as a member neither
                    // marks this notice read nor records it in cachedNotices.
                    return;
                } else {
                    intent.putExtra("cache_group", cacheGroup);
                    intent.putExtra("add_position", true);
                    CampusActivityManager.launchIntent(getHostContext(), intent);
                }
            }
        } else if (18 != type) {
            // Kind 0 and kind 1 notices open the group detail only when the message object type is
            // the league-verify group. The boolean and the last number differ between the owner
            // invite (true, 1), the member invite (false, 1) and the plain kind 0 case (false, 0).
            // Type 11 opens the join response dialog instead.
            switch (getItemKind(position)) {
                case 0:
                    if (TextUtils.equals(messageObjType, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                        GroupOpener.openGroupDetail(getHostContext(), null, groupId, notice, false, 0);
                    }
                    break;
                case 1:
                    switch (type) {
                        case 13:
                            if (TextUtils.equals(messageObjType, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                                GroupOpener.openGroupDetail(getHostContext(), null, groupId, notice, true, 1);
                            }
                            break;
                        case 14:
                            if (TextUtils.equals(messageObjType, String.valueOf(Group.LEAGUE_VERIFY_GROUP))) {
                                GroupOpener.openGroupDetail(getHostContext(), null, groupId, notice, false, 1);
                            }
                            break;
                        case 11:
                            getJoinGroupDialog().showResponse(notice, message, groupName, groupId);
                            break;
                    }

            }
        }
        cacheNotice(notice, groupId);
    }

    /**
     * Marks the notice read in the notice store and records it in cachedNotices for
     * notifySelectionChanged.
     */
    private void cacheNotice(Notice notice, String groupId) {
        CacheNotice cacheNotice = new CacheNotice(notice);
        cacheNotice.groupId = groupId;
        // Type 12 notices and reject notices are recorded without justUpdateRead; all others are
        // marked as read-only updates.
        if (!String.valueOf(12).equals(notice.getType()) && !notice.isRejectNotice()) {
            cacheNotice.justUpdateRead = true;
        }
        try {
            // The read status is set to 0 in the store. Any exception is only logged, so the
            // notice is still recorded below.
            NoticeProcessor.getInstance().updateReadStatus(notice.getId(), 0);
            NoticeProcessor.getInstance().saveNotice((Notice) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If a notice is tapped twice, the record from the first tap is kept.
        if (!cachedNotices.containsKey(notice.getId())) {
            cachedNotices.put(notice.getId(), cacheNotice);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        if (null != cursor && cursor.moveToPosition(position)) {
            int noticeType = cursor.getInt(cursor.getColumnIndex("_type"));
            if (11 == noticeType || 14 == noticeType || 13 == noticeType)
                return 1;
            else if (-1 <= noticeType && 9 >= noticeType || 100 <= noticeType && 200 >= noticeType)
                return 2;
            else if (300 == noticeType) {
                return 3;
            }

        }
        return 0;
    }

    /**
     * A second grouping used only by onItemClick. It gives 1 for invite types, -1 for 12, 3 for
     * 300 and 0 otherwise. Kinds -1 and 3 match no case there, so those notices open nothing from
     * this switch.
     */
    public int getItemKind(int position) {
        Cursor cursor = getCursor();
        if (null != cursor && cursor.moveToPosition(position)) {
            int noticeType = cursor.getInt(cursor.getColumnIndex("_type"));
            if (11 == noticeType || 14 == noticeType || 13 == noticeType)
                return 1;
            else if (12 == noticeType)
                return -1;
            else if (300 == noticeType) {
                return 3;
            }
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the four values getItemViewType can return, 0 to 3, so the list recycles
        // rows only within the same kind.
        return 4;
    }

    /**
     * Sends the join decision in the background, using the notice and groupId fields that
     * onDismiss set just before it started.
     */
    private class JoinGroupTask extends AsyncTask<Boolean, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Boolean... params) {
            try {
                // params[0] is true for agree and false for refuse. After the decision succeeds,
                // the group is loaded again and a first batch of members is fetched, so local data
                // reflects the change.
                boolean result = ProcessorFactory.getProcessor(GroupProcessor.class).checkGroupAccess(groupId, notice.getId(), notice.getUser_id(), params[0]);
                ProcessorFactory.getProcessor(GroupProcessor.class).getCachedGroup(groupId);
                ProcessorFactory.getProcessor(GroupMemberProcessor.class).fetchMembers(groupId, "1", null, 10);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // An HTTP status of 107 shows the member-full toast, and any other HTTP failure
                // shows the generic failure toast. Non-HTTP exceptions show nothing. Every failure
                // returns false.
                if (e instanceof HttpRequestStatusException) {
                    HttpRequestStatusException hre = (HttpRequestStatusException) e;
                    if (String.valueOf(107).equals(hre.getStatusCode())) {
                        ToastHelper.showTextToast(getHostContext(), getHostContext().getString(R.string.group_group_member_full), Toast.LENGTH_SHORT);
                    } else {
                        ToastHelper.showTextToast(getHostContext(), getHostContext().getString(R.string.operation_fail), Toast.LENGTH_SHORT);
                    }
                }
                return false;
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        JoinGroupResponseDialog.Response response = getJoinGroupDialog().getResponse();
        notice = getJoinGroupDialog().getNotice();
        // The dialog's getReason value is what gets stored as groupId, and JoinGroupTask uses it
        // as the group id.
        groupId = getJoinGroupDialog().getReason();
        if (response != JoinGroupResponseDialog.Response.DEFAULT) {
            if (response == JoinGroupResponseDialog.Response.AGREE) {
                new JoinGroupTask().execute(true);
            } else if (response == JoinGroupResponseDialog.Response.REFUSE) {
                new JoinGroupTask().execute(false);
            }
            // A notice that was unread is uploaded as read once the user answers. If the read flag
            // cannot be parsed, it stays 0 and nothing is uploaded.
            int isUnreadFlag = 0;
            try {
                isUnreadFlag = Integer.parseInt(notice.getRead());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isUnreadFlag == 1) {
                CacheNotice cacheNotice = new CacheNotice(notice);
                cacheNotice.groupId = groupId;
                List<Object> sendNotices = new ArrayList<Object>();
                sendNotices.add(cacheNotice);
                UploadManager.getInstance().sendContents(sendNotices);
            }
        }
    }

    /**
     * Built on first use and registered with this adapter as its dismiss listener, so every close
     * of the dialog reaches onDismiss.
     */
    private JoinGroupResponseDialog getJoinGroupDialog() {
        if (joinGroupDialog == null) {
            joinGroupDialog = new JoinGroupResponseDialog(getHostContext());
            joinGroupDialog.setOnDismissListener(this);
        }
        return joinGroupDialog;
    }

    /**
     * Handles taps on kind 2 rows. It opens a screen chosen by notice type, then records the
     * notice in cachedNotices and refreshes the list so the badge disappears.
     */
    void onImageItemClick(View view) {
        // Taps are ignored while the base adapter is in selection mode.
        if (choiceEnabled) {
            return;
        }
        int position = (Integer) view.getTag(com.teltano.loochadroid.vr.R.id.position);
        Cursor cursor = getCursor();
        if (!cursor.moveToPosition(position)) {
            return;
        }
        int type = cursor.getInt(cursor.getColumnIndex("_type"));
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        String referenceMessageId = cursor.getString(cursor.getColumnIndex("_messageid"));
        String objectJson = cursor.getString(cursor.getColumnIndex("_object_json"));
        Notice notice = new Notice();
        notice.setId(id);
        notice.setUser_id(userId);
        notice.setType(String.valueOf(type));
        notice.setObject_data(objectJson);
        // These are space-message notices; the branches below are checked in order and the first
        // match decides the screen. For example, an activity message in space type 4 opens
        // ActCampusYoungPre even if a later check would also match.
        if (1 == type || 2 == type || 128 == type || 129 == type || 4 == type || 115 == type || 118 == type || 119 == type || 120 == type || 127 == type || 133 == type) {
            SpaceNotice spaceNotice = (SpaceNotice) notice.getBase();
            Intent data = new Intent();
            if (String.valueOf(4).equals(spaceNotice.space_type) && CacheSpaceMessage.isActivityMessage(ConvertUtil.stringToInt(spaceNotice.message_type))) {
                data.setClass(getHostContext(), ActCampusYoungPre.class);
                data.putExtra("group_Id", spaceNotice.space_owner_id);
            } else if (SpaceMessage.isTopicMessage(spaceNotice.space_type, spaceNotice.message_type)) {
                data.setClass(getHostContext(), ActCommonDetail.class);
                data.putExtra("_v_f", "notice");
                data.putExtra("message_id", spaceNotice.message_id);
                data.putExtra("_from", 8);
                data.putExtra("type_detail", 1);
            } else if (SpaceMessage.isTucaoMessage(spaceNotice.space_type, spaceNotice.message_type)) {
                data.setClass(getHostContext(), ActCommonDetail.class);
                data.putExtra("_v_f", "notice");
                data.putExtra("message_id", spaceNotice.message_id);
                data.putExtra("_from", 8);
                data.putExtra("type_detail", 3);
            } else if (String.valueOf(4000).equals(spaceNotice.message_type)
                    || String.valueOf(4001).equals(spaceNotice.message_type)) {
                data.setClass(getHostContext(), ActCampusSpaceChallenge.class);
                data.putExtra("message_id", spaceNotice.message_id);
                data.putExtra("owner_id", spaceNotice.space_owner_id);

            } else if (String.valueOf(1603).equals(spaceNotice.message_type)) {
                // A single-photo post opens the gallery with a one-item list built from the
                // notice's message id, owner and text.
                CachePhoto spaceMessage = new CachePhoto();
                spaceMessage.setMessage_id(spaceNotice.message_id);
                spaceMessage.setOwner_id(spaceNotice.space_owner_id);
                spaceMessage.message = spaceNotice.message;
                List<CachePhoto> list = new ArrayList<CachePhoto>();
                list.add(spaceMessage);
                CacheSpaceList<CachePhoto> cacheSpaceList = new CacheSpaceList<CachePhoto>();
                cacheSpaceList.addItems(list);
                data.setClass(getHostContext(), ActPhotoGalleryForSpaceMessage.class);
                data.putExtra("cache_space_message", cacheSpaceList);
                {
                    // The tapped row's screen position and measured size are passed so the gallery
                    // can start its opening animation from the row.
                    int[] viewLocation = new int[2];
                    view.getLocationOnScreen(viewLocation);
                    data.putExtra("scaleStartX", viewLocation[0]);
                    data.putExtra("scaleStartY", viewLocation[1]);

                    final int viewWidth = view.getMeasuredWidth();
                    data.putExtra("scaleStartViewWidth", viewWidth);

                    final int viewHeight = view.getMeasuredHeight();
                    data.putExtra("scaleStartViewHeight", viewHeight);
                }
            } else if (SpaceMessage.isPairDoubleMessage(spaceNotice.space_type, spaceNotice.message_type)) {
                data.setClass(getHostContext(), ActCampusSpaceDouble.class);
                data.putExtra("message_id", spaceNotice.message_id);
                data.putExtra("owner_id", spaceNotice.space_owner_id);
                data.putExtra("title", getHostContext().getString(R.string.double_space));
                data.putExtra("FROM", "not_waterfall");
            } else if (SpaceMessage.isLiveMessage(spaceNotice.space_type, spaceNotice.message_type)) {
                data.setClass(getHostContext(), ActCampusLivePre.class);
                data.putExtra("room_id", spaceNotice.space_owner_id);
            } else if (!TextUtils.isEmpty(spaceNotice.web_link)) {
                data.setClass(getHostContext(), ActCampusWebSpaceDetail.class);
                CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
                spaceMessage.setMessage_id(spaceNotice.message_id);
                spaceMessage.setOwner_id(spaceNotice.space_owner_id);
                spaceMessage.getMessage_content().web_link = spaceNotice.web_link;
                data.putExtra("cache_element", spaceMessage);
            } else if (CacheSignature.isCommonType(ConvertUtil.stringToInt(spaceNotice.space_type), ConvertUtil.stringToInt(spaceNotice.message_type))) {
                data.setClass(getHostContext(), ActCampusSignatureDetail.class);
                data.putExtra("message_id", spaceNotice.message_id);
                data.putExtra("owner_id", spaceNotice.space_owner_id);
            } else {
                // Space messages that match none of the checks above open a detail screen. Types
                // 115 and 118, and type 1 posts that are pair-ball messages, get the space detail
                // with the pair-ball title; the rest open the common detail.
                if (115 == type || 118 == type || (1 == type && SpaceMessage.isPairBollMessage(spaceNotice.space_type, spaceNotice.message_type))) {
                    data.setClass(getHostContext(), ActCampusSpaceDetail.class);
                    data.putExtra("title", getHostContext().getString(R.string.message_boll));
                } else {
                    data.setClass(getHostContext(), ActCommonDetail.class);
                    data.putExtra("type_detail", 0);
                }
                data.putExtra("_v_f", "notice");
                data.putExtra("is_home_space", String.valueOf(true).equals(spaceNotice.home));
                data.putExtra("message_id", spaceNotice.message_id);
                data.putExtra("space_type", spaceNotice.space_type);
                data.putExtra("message_type", spaceNotice.message_type);
                data.putExtra("owner_id", spaceNotice.space_owner_id);
                data.putExtra("FROM", "not_waterfall");
            }
            CampusActivityManager.launchIntent(getHostContext(), data);
        } else if (112 == type || 113 == type) {
            SpaceNotice spaceNotice = (SpaceNotice) notice.getBase();
            Intent data = new Intent();
            if (!TextUtils.isEmpty(spaceNotice.web_link)) {
                data.setClass(getHostContext(), ActCampusWebSpaceDetail.class);
                CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
                spaceMessage.setMessage_id(spaceNotice.message_id);
                spaceMessage.setOwner_id(spaceNotice.space_owner_id);
                spaceMessage.getMessage_content().web_link = spaceNotice.web_link;
                data.putExtra("cache_element", spaceMessage);
            } else {
                data.setClass(getHostContext(), ActCampusSpaceDetail.class);
                data.putExtra("is_home_space", String.valueOf(true).equals(spaceNotice.home));
                data.putExtra("owner_id", spaceNotice.space_owner_id);
                data.putExtra("message_id", spaceNotice.message_id);
                data.putExtra("title", getHostContext().getString(R.string.leave_message));
                data.putExtra("FROM", "not_waterfall");
            }
            CampusActivityManager.launchIntent(getHostContext(), data);
        } else if (103 == type || 110 == type || 100 == type || 101 == type || 102 == type || 104 == type) {
            Intent data = new Intent(getHostContext(), ActCampusSpaceChallenge.class);
            data.putExtra("message_id", referenceMessageId);
            CampusActivityManager.launchIntent(getHostContext(), data);
        } else if (116 == type || 117 == type) {
            CompeteNotice competeNotice = (CompeteNotice) notice.getBase();
            Intent data = new Intent();
            data.setClass(getHostContext(), ActCampusSpaceDouble.class);
            data.putExtra("owner_id", competeNotice.owner_id);
            data.putExtra("message_id", competeNotice.compete_id);
            data.putExtra("title", getHostContext().getString(R.string.pair_space_message));
            data.putExtra("FROM", "not_waterfall");
            CampusActivityManager.launchIntent(getHostContext(), data);
        } else if (3 == type) {
            InfoNotice infoNotice = (InfoNotice) notice.getBase();
            Intent data = new Intent(getHostContext(), ActCampusContentInfoDetail.class);
            data.putExtra("_v_f", "notice");
            data.putExtra("infoId", infoNotice.message_id);
            CampusActivityManager.launchIntent(getHostContext(), data);
        } else if (123 == type || 124 == type || 125 == type || 126 == type) {
            TelecomActivityNotice spaceNotice = (TelecomActivityNotice) notice.getBase();
            Intent data = new Intent();
            data.setClass(getHostContext(), ActCampusTemplatePre.class);
            data.putExtra("from_activity_home", false);
            data.putExtra("_activities_info", spaceNotice.activity_id);
            // Types 123 and 125 open the activity for the notice's user, and 124 and 126 open it
            // for the logged-in user.
            if (123 != type && 125 != type) {
                data.putExtra("userId", LoochaCookie.getLoochaUserId());
            } else {
                data.putExtra("userId", notice.getUser_id());
            }
            data.putExtra("group_Id", spaceNotice.activity_group_id);
            data.putExtra("record_id", spaceNotice.activity_record_id);
            data.putExtra("activity_type", String.valueOf(type));
            CampusActivityManager.launchIntent(getHostContext(), data);
        } else if (122 == type || 121 == type) {
            ToastHelper.showToastWithDuration(getHostContext(), R.string.function_offline, Toast.LENGTH_SHORT, 1);
        } else if (type == -1) {
            // Type -1 starts an optional update check on the shared thread pool instead of opening
            // a screen.
            ThreadPool.getNormalInstance().execute(new UpdateChecker(AppUpdateChecker.STATUS_OPTIONAL));
        } else if (type == 131 || type == 132) {
            SpaceNotice spaceNotice = (SpaceNotice) notice.getBase();
            CampusActivityManager.openMessageDetail(getHostContext(), ConvertUtil.stringToInt(spaceNotice.message_type), ConvertUtil.stringToInt(spaceNotice.space_type), spaceNotice.message_id, spaceNotice.space_owner_id, spaceNotice.message_id, null, 0, 0, null, -1, spaceNotice.space_owner_id, false, false, null, "notice");
        }

        // Unlike onItemClick, this only records the read state in memory, with the reference
        // message id attached. The store is not updated here; the record waits for
        // notifySelectionChanged.
        if (!cachedNotices.containsKey(id)) {
            CacheNotice cacheNotice = new CacheNotice(notice);
            cacheNotice.messageId = referenceMessageId;
            cacheNotice.justUpdateRead = true;
            cachedNotices.put(id, cacheNotice);
        }
        // Rebinding right away lets bindImageItem see the new cachedNotices entry and hide this
        // row's badge.
        notifyDataSetChanged();
    }

    /**
     * Hands over every notice recorded since the last call and then empties the map. It returns
     * null, not an empty list, when nothing was recorded. After it runs, image rows whose cursor
     * flag is still 1 show their badge again.
     */
    public List<CacheNotice> notifySelectionChanged() {
        List<CacheNotice> readNotices = null;
        Collection<CacheNotice> cachedValues = cachedNotices.values();
        if (cachedValues != null && !cachedValues.isEmpty()) {
            readNotices = new ArrayList<CacheNotice>();
            readNotices.addAll(cachedValues);
        }
        cachedNotices.clear();
        return readNotices;
    }
}
