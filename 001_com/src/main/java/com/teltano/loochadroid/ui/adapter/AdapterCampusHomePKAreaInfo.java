/*
 * Renders PK challenge entries from a cursor as list rows, each showing the publisher's side and
 * the challenger's side. newView builds a PkViewHolder once per row view and wires this adapter as
 * the click target. bindView takes the CacheSpaceMessage cached for the cursor position and fills
 * thumbnails, names, counts, status-driven controls and a time label. It also stores the message
 * and users in view tags, which onClick reads back to open a user page or the challenge screen.
 * showMenu routes a message to showMessageMenu, which builds copy, resend and admin actions.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceChallenge;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.EnumSet;

public class AdapterCampusHomePKAreaInfo extends CursorAdapterBase implements View.OnClickListener {
    /**
     * Holds the row's child views so binding skips repeated findViewById lookups; it lives in the
     * row view's tag.
     */
    static class PkViewHolder {
        public View container;
        public CropLoadableImageView avatar;
        public CropLoadableImageView applyAvatar;
        public TextView name;
        public TextView applyName;
        public TextView time;
        public TextView loveCount;
        public TextView commentCount;
        public TextView totalScores;
        public TextView readCount;
        public SimpleLoadableImageView avatar1;
        public SimpleLoadableImageView avatar2;
        public TextView challengeText;
        public ImageView pkIcon;
        public View finishButton;
    }

    /**
     * The row layout id goes to the base class, and newView relies on super.newView returning a
     * view built from it.
     */
    public AdapterCampusHomePKAreaInfo(Context context) {
        super(context, R.layout.layout_recommend_pk);
    }

    @Override
    public CacheElement toElement(Cursor cursor) {
        // Each cursor row becomes a fresh CacheSpaceMessage; bindView does not parse the cursor
        // itself but asks getCacheElement for the element at the cursor position.
        return messageFromCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        PkViewHolder pkViewHolder = (PkViewHolder) view.getTag();
        // The holder is built only when the view has no tag yet, so a reused view keeps its holder
        // and listeners.
        if (pkViewHolder == null) {
            pkViewHolder = new PkViewHolder();
            view.setTag(pkViewHolder);
            // Ids come from several R classes; every lookup must find a view, because later
            // setVisibility and listener calls dereference these fields.
            pkViewHolder.avatar = (CropLoadableImageView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
            pkViewHolder.applyAvatar = (CropLoadableImageView) view.findViewById(R.id.id_apply_avatar);
            pkViewHolder.name = (TextView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
            pkViewHolder.applyName = (TextView) view.findViewById(R.id.id_name_0);
            pkViewHolder.time = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_time);
            pkViewHolder.loveCount = (TextView) view.findViewById(R.id.id_schoolmate_love_count);
            pkViewHolder.commentCount = (TextView) view.findViewById(R.id.id_schoolmate_comment_count);
            pkViewHolder.totalScores = (TextView) view.findViewById(R.id.id_total_scores);
            pkViewHolder.readCount = (TextView) view.findViewById(R.id.id_schoolmate_read_count);
            pkViewHolder.avatar1 = (SimpleLoadableImageView) view.findViewById(R.id.id_avatar_1);
            pkViewHolder.avatar2 = (SimpleLoadableImageView) view.findViewById(R.id.id_avatar_2);
            pkViewHolder.challengeText = (TextView) view.findViewById(R.id.id_challenge);
            pkViewHolder.pkIcon = (ImageView) view.findViewById(R.id.id_pk);
            pkViewHolder.finishButton = view.findViewById(R.id.id_button_finish);
            // Love and read counts are hidden once here, and bindView never makes them visible
            // again, even though it still sets readCount text.
            pkViewHolder.loveCount.setVisibility(View.GONE);
            pkViewHolder.readCount.setVisibility(View.GONE);
            pkViewHolder.container = view.findViewById(R.id.id_container);
            // This adapter handles clicks for the container and both avatars; onClick tells them
            // apart by view id.
            pkViewHolder.container.setOnClickListener(this);
            pkViewHolder.container.setOnLongClickListener(this);
            pkViewHolder.avatar.setOnClickListener(this);
            pkViewHolder.applyAvatar.setOnClickListener(this);
        }
        return view;
    }

    public CacheSpaceMessage messageFromCursor(Cursor cursor) {
        CacheSpaceMessage message = new CacheSpaceMessage();
        message.fromCursor(cursor);
        return message;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // If no cached message or holder exists, the row is returned untouched.
        CacheSpaceMessage message = (CacheSpaceMessage) getCacheElement(cursor.getPosition());
        if (message == null) return;
        PkViewHolder pkViewHolder = (PkViewHolder) view.getTag();
        if (pkViewHolder == null) return;
        CacheSpaceMessage.PkInfo pkInfo = message.pkInfo;
        // -1 marks "no end time". Otherwise the value is the end time in milliseconds minus now;
        // e.g. an end of 1000 with now at 400 gives 600. Once that goes negative, the remain field
        // is parsed instead, defaulting to -1.
        long remainTime = -1;
        if (!TextUtils.isEmpty(pkInfo.endTime)) {
            remainTime = ConvertUtil.stringToLong(pkInfo.endTime, 0) - System.currentTimeMillis();
            if (remainTime < 0)
                remainTime = ConvertUtil.stringToLong(pkInfo.remain, -1);
        }
        String avatar = null;
        String avatr1 = null;
        SpaceContent spaceContent = message.getMessage_content();
        // Views are recycled, so both prompt views are reset before the thumbnail and status steps
        // below decide their visibility again.
        pkViewHolder.challengeText.setVisibility(View.GONE);
        pkViewHolder.pkIcon.setVisibility(View.GONE);
        if (spaceContent != null) {
            // The image thumbnail is preferred; the video thumbnail is the fallback.
            avatar = !TextUtils.isEmpty(spaceContent.thumb_1_url) ? spaceContent.thumb_1_url : spaceContent.video_thumb_1_url;
            SpaceContent.PkContent pkContent = spaceContent.pkContent;
            if (pkContent != null) {
                avatr1 = !TextUtils.isEmpty(pkContent.thumb_1_url) ? pkContent.thumb_1_url : pkContent.video_thumb_1_url;
                if (TextUtils.isEmpty(pkContent.thumb_1_url) && TextUtils.isEmpty(pkContent.video_thumb_1_url)) {
                    pkViewHolder.challengeText.setVisibility(View.VISIBLE);
                    pkViewHolder.pkIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        if (!TextUtils.isEmpty(avatar))
            pkViewHolder.avatar1.load(avatar);
        else
            pkViewHolder.avatar1.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
        // An empty challenger thumbnail, which includes a missing pkContent, shows the challenge
        // prompt and icon with a transparent image. This overrides the visibility set just above.
        if (!TextUtils.isEmpty(avatr1)) {
            pkViewHolder.avatar2.load(avatr1);
            pkViewHolder.challengeText.setVisibility(View.GONE);
            pkViewHolder.pkIcon.setVisibility(View.GONE);
        } else {
            pkViewHolder.avatar2.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
            pkViewHolder.challengeText.setVisibility(View.VISIBLE);
            pkViewHolder.pkIcon.setVisibility(View.VISIBLE);
        }
        pkViewHolder.finishButton.setVisibility(View.GONE);
        // Status has the last word on the prompt and the finish button. Status 3 hides the prompt
        // and shows finish only when there is no challenger id. Status 1 shows the prompt, status
        // 2 hides it, and any other value keeps the thumbnail-based result.
        if (ConvertUtil.stringToInt(pkInfo.pkStatus) == 3) {
            if (TextUtils.isEmpty(pkInfo.challengeId)) {
                pkViewHolder.finishButton.setVisibility(View.VISIBLE);
            } else {
                pkViewHolder.finishButton.setVisibility(View.GONE);
            }
            pkViewHolder.challengeText.setVisibility(View.GONE);
            pkViewHolder.pkIcon.setVisibility(View.GONE);
        } else if (ConvertUtil.stringToInt(pkInfo.pkStatus) == 1) {
            pkViewHolder.challengeText.setVisibility(View.VISIBLE);
            pkViewHolder.pkIcon.setVisibility(View.VISIBLE);
            pkViewHolder.finishButton.setVisibility(View.GONE);
        } else if (ConvertUtil.stringToInt(pkInfo.pkStatus) == 2) {
            pkViewHolder.challengeText.setVisibility(View.GONE);
            pkViewHolder.pkIcon.setVisibility(View.GONE);
            pkViewHolder.finishButton.setVisibility(View.GONE);
        }

        // The publisher's CacheUser is stored on the avatar tag so that onClick can open that
        // user's page.
        CacheUser cacheUser = message.getPublisher().getCacheUser();
        if (!TextUtils.isEmpty(cacheUser.avatar))
            pkViewHolder.avatar.load(cacheUser.avatar);
        else
            pkViewHolder.avatar.setImageResource(R.drawable.ic_pk_null_avatar);
        pkViewHolder.avatar.setTag(cacheUser);
        if (!TextUtils.isEmpty(cacheUser.getDisplayName())) {
            pkViewHolder.name.setText(cacheUser.getDisplayName());
        } else {
            pkViewHolder.name.setText("");
        }

        // The challenger is built from pkInfo fields. An empty display name shows the
        // waiting-for-challenger text, and an empty avatar shows the null-avatar image.
        CacheUser applyCacheUser = new CacheUser(pkInfo.challengeId, pkInfo.challengeName, pkInfo.challengeAvatar);
        if (!TextUtils.isEmpty(applyCacheUser.avatar))
            pkViewHolder.applyAvatar.load(applyCacheUser.avatar);
        else
            pkViewHolder.applyAvatar.setImageResource(R.drawable.ic_pk_null_avatar);
        pkViewHolder.applyAvatar.setTag(applyCacheUser);
        if (!TextUtils.isEmpty(applyCacheUser.getDisplayName())) {
            pkViewHolder.applyName.setText(applyCacheUser.getDisplayName());
        } else {
            pkViewHolder.applyName.setText(R.string.wait_challenger_state);
        }

        // The total score is shown as the raw string from pkInfo.
        pkViewHolder.totalScores.setText(pkInfo.totalScore);
        // A count of zero or less renders as empty text; e.g. 5 shows "5" and 0 shows "".
        pkViewHolder.commentCount.setText(String.valueOf(message.getRealtime_info().getComment_count() > 0 ? message.getRealtime_info().getComment_count() : ""));
        pkViewHolder.readCount.setText(String.valueOf(message.getRealtime_info().getShare_count() > 0 ? message.getRealtime_info().getShare_count() : ""));


        // A positive remaining time shows "over" for status 3 and the formatted duration
        // otherwise. A remaining time of -1 shows waiting for status 1 and in progress for status
        // 2. Everything else, such as 0, other negative values or -1 with another status, shows
        // "over".
        if (remainTime > 0) {
            if (ConvertUtil.stringToInt(pkInfo.pkStatus) == 3)
                pkViewHolder.time.setText(mContext.getString(R.string.pk_over));
            else
                pkViewHolder.time.setText(mContext.getString(R.string.str_pk_time_remain, DateUtil.formatDuration(mContext, remainTime)));
        } else if (remainTime == -1 && ConvertUtil.stringToInt(pkInfo.pkStatus) == 1) {
            pkViewHolder.time.setText(mContext.getString(R.string.wait_pk));
        } else if (remainTime == -1 && ConvertUtil.stringToInt(pkInfo.pkStatus) == 2)
            pkViewHolder.time.setText(mContext.getString(R.string.pk_now));
        else
            pkViewHolder.time.setText(mContext.getString(R.string.pk_over));
        // The message is tagged on the container under R.id.cache_element, the key onClick reads.
        pkViewHolder.container.setTag(R.id.cache_element, message);
    }

    @Override
    public void onClick(View view) {
        // Avatar taps carry a CacheUser tag. The only other view using this listener is the
        // container, whose tagged message is passed to the challenge screen under "cache_element".
        if (view.getId() == com.teltano.loochadroid.vr.R.id.id_avatar || view.getId() == R.id.id_apply_avatar) {
            CacheUser cacheUser = (CacheUser) view.getTag();
            ApplicationUtil.openUserPage(mContext, cacheUser);
        } else {
            CacheSpaceMessage spaceMessage = (CacheSpaceMessage) view.getTag(R.id.cache_element);
            Intent intent = new Intent(mContext, ActCampusSpaceChallenge.class);
            intent.putExtra("cache_element", spaceMessage);
            CampusActivityManager.launchIntent(mContext, intent);
        }
    }

    @Override
    public boolean showMenu(CacheElement element, Integer dataTag) {
        return showMessageMenu((CacheSpaceMessage) element, dataTag);
    }

    public boolean showMessageMenu(CacheSpaceMessage message, Integer dataTag) {
        // With no message or no content there is nothing to act on, so no menu is shown and false
        // is returned.
        if (null != message && message.getMessage_content() != null) {
            SpaceContent content = message.getMessage_content();
            ArrayList<Integer> menuItems = new ArrayList<Integer>();
            // Copy is offered only when the message has text.
            if (!TextUtils.isEmpty(content.text_message)) {
                menuItems.add(com.teltano.loochadroid.R.string.menu_message_copy);
            }
            // Only the publisher or the owner gets extra items, and resend is added only for
            // status 1 when the current user is the publisher.
            if (TextUtils.equals(message.getPublisher().publisher_id, LoochaCookie.getLoochaUserId()) ||
                    TextUtils.equals(message.getOwner_id(), LoochaCookie.getLoochaUserId())) {
                if (message.getStatus() == 0) {
                }
                if (message.getStatus() == 1 && TextUtils.equals(message.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())) {

                    menuItems.add(R.string.menu_space_message_resend);
                }
            }
            // The menu opens when there are menu items or when the admin action set is non-null.
            // The intent carries the message and its text for the chosen action, and true reports
            // that a menu was shown.
            EnumSet<AdminAction> items = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE,
                    AdminAction.REMOVE_SPACE_FROM_HOME, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
            if (menuItems.size() != 0 || items != null) {
                Intent intent = new Intent();
                intent.putExtra("cache_element", message);
                intent.putExtra("message_text", content.text_message);
                AdminActionMenu.showMenu(mContext, menuItems, items, null, intent);
                return true;
            }
            return false;
        }
        return false;

    }
}
