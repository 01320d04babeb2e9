/*
 * Shows a recommendation list in one of two modes, fixed when the adapter is built: cursor rows
 * read as space messages (two compared pictures, publisher and challenger avatars, counts, time
 * and text) or as waterfall entries (one picture, a finished or comment tag, counts). fillItems
 * parses the cursor into `items` or `waterfalls`, getDataCount reports the size of the matching
 * list, and onBindDataViewHolder reads that same list. Each bound row stores its data object under
 * cache_element, which the holder's click, tap, double-tap and long-press handlers read back to
 * open a detail screen, ask the presenter for data or show an action menu. Image URLs kept as view
 * tags let onViewAttachedToWindow reload pictures when a row comes back on screen.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDetail;
import com.teltano.loochadroid.campuscloud.appui.ActCampusSpaceDouble;
import com.teltano.loochadroid.campuscloud.mvp.service.LoaderPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.SmallClassify;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.RotateSimpleLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.InterceptableRelativeLayout;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.mvp.presenter.IPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 达人推荐适配器
 */
public class RecommendHandsAdapter extends BaseCursorRecyclerViewAdapter<CacheSpaceMessage> {

    /**
     * Selects the mode. The constructor overwrites this default and nothing shown changes it
     * afterwards, so fillItems, getDataCount and onBindDataViewHolder all take the same branch for
     * the life of the adapter.
     */
    boolean showSpaceMessages = true;
    /**
     * Holds the parsed rows in waterfall mode only; in space-message mode it stays empty and rows
     * go to the inherited `items` list instead.
     */
    protected List<CacheWaterfall> waterfalls;
    /**
     * Set by setPresenter and read only by the double-tap handler. If it was never set or the
     * presenter has been collected, a double tap sends no request and reports false.
     */
    WeakReference<IPresenter> presenterRef;

    public RecommendHandsAdapter(Context context, boolean showSpaceMessages) {
        super(context);
        this.showSpaceMessages = showSpaceMessages;
        // Created here so fillItems and getDataCount can use the list without a null check.
        waterfalls = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives the row the parent's layout
        // params and leaves the RecyclerView to add the view itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_recommend_hands, parent, false);
        // The adapter is passed as the long-click listener, so long presses on a row's container
        // end in onLongClick below.
        return new HandsViewHolder(itemView, this);
    }

    @Override
    public void fillItems(Cursor cursor) {
        // Both lists are rebuilt from scratch, so calling this again with the same cursor replaces
        // the rows instead of adding duplicates.
        if (items != null) {
            items.clear();
            waterfalls.clear();
        }
        // A null or empty cursor leaves both lists empty, yet the cursor field below is still
        // replaced, possibly with null.
        if (null != cursor && cursor.moveToFirst()) {
            do {
                // Each row is parsed as one type only, chosen by the mode flag, so only one of the
                // two lists gains entries.
                if (showSpaceMessages) {
                    CacheSpaceMessage msg = new CacheSpaceMessage();
                    msg.fromCursor(cursor);
                    items.add(msg);
                } else {
                    CacheWaterfall cacheWaterfall = new CacheWaterfall(cursor);
                    waterfalls.add(cacheWaterfall);
                }
            } while (cursor.moveToNext());
        }
        // The loop exits when moveToNext returns false, so the stored cursor is left positioned
        // after its last row.
        this.cursor = cursor;
    }

    /**
     * Records the position in the inherited lastPosition before the lookup. A position at or past
     * the list size throws, and getDataCount keeps RecyclerView positions within that size in this
     * mode.
     */
    private CacheWaterfall getWaterfall(int position) {
        lastPosition = position;
        return waterfalls.get(position);
    }

    @Override
    public int getDataCount() {
        // Space-message mode defers to the base class count; waterfall mode counts the waterfalls
        // list, so positions line up with getWaterfall.
        if (showSpaceMessages) {
            return super.getDataCount();
        } else {
            return waterfalls.size();
        }
    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateDataViewHolder only creates HandsViewHolder instances.
        final HandsViewHolder handsViewHolder = (HandsViewHolder) holder;
        if (showSpaceMessages) {
            final CacheSpaceMessage cacheSpaceMessage = getItem(position);
            // A missing item skips binding, and the recycled row keeps whatever it showed before.
            if (cacheSpaceMessage == null || handsViewHolder == null) {
                return;
            }
            final CacheSpaceMessage.PkInfo pkInfo = cacheSpaceMessage.pkInfo;
            // The first picture comes from the message content and the second from its pkContent.
            // For each, the still thumbnail is preferred: a video post with an empty thumb_1_url
            // shows its video_thumb_1_url instead.
            String recommendImage1 = null;
            String recommendImage2 = null;
            SpaceContent spaceContent = cacheSpaceMessage.getMessage_content();
            if (spaceContent != null) {
                if (!TextUtils.isEmpty(spaceContent.thumb_1_url)) {
                    recommendImage1 = spaceContent.thumb_1_url;
                } else {
                    recommendImage1 = spaceContent.video_thumb_1_url;
                }
                SpaceContent.PkContent pkContent = spaceContent.pkContent;
                if (pkContent != null) {
                    if (!TextUtils.isEmpty(pkContent.thumb_1_url)) {
                        recommendImage2 = pkContent.thumb_1_url;
                    } else {
                        recommendImage2 = pkContent.video_thumb_1_url;
                    }
                }
            }
            // Space-message rows use the two compared pictures, not the single picture view used
            // by waterfall rows.
            handsViewHolder.pictureImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(recommendImage1)) {
                handsViewHolder.avatarImage1.load(recommendImage1);
            } else {
                // Setting the transparent drawable clears the image a recycled row may still hold
                // from an earlier item.
                handsViewHolder.avatarImage1.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
            }
            // The URL, null included, is kept as the tag so onViewAttachedToWindow can reload or
            // clear this picture later.
            handsViewHolder.avatarImage1.setTag(recommendImage1);
            if (!TextUtils.isEmpty(recommendImage2)) {
                handsViewHolder.avatarImage2.load(recommendImage2);
            } else {
                handsViewHolder.avatarImage2.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
            }
            handsViewHolder.avatarImage2.setTag(recommendImage2);
            // The publisher's CacheUser goes into the avatar's tag, which the holder's onClick
            // reads to open that user's page.
            CacheUser user = cacheSpaceMessage.getPublisher().getCacheUser();
            if (!TextUtils.isEmpty(user.avatar)) {
                handsViewHolder.avatarImage.load(user.avatar);
            } else {
                handsViewHolder.avatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
            }
            handsViewHolder.avatarImage.setTag(user);
            if (!TextUtils.isEmpty(user.getDisplayName())) {
                handsViewHolder.nameText.setText(user.getDisplayName());
            } else {
                handsViewHolder.nameText.setText("");
            }
            // The challenger is built from the pkInfo fields, so this branch expects every space
            // message to carry pkInfo.
            CacheUser author = new CacheUser(pkInfo.challengeId, pkInfo.challengeName, pkInfo.challengeAvatar);
            if (!TextUtils.isEmpty(author.avatar)) {
                handsViewHolder.applyAvatarImage.load(author.avatar);
            } else {
                handsViewHolder.applyAvatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
            }
            // Stored for onClick, which opens the challenger's page from this tag.
            handsViewHolder.applyAvatarImage.setTag(author);
            if (!TextUtils.isEmpty(author.getDisplayName())) {
                handsViewHolder.applyNameText.setText(author.getDisplayName());
            } else {
                handsViewHolder.applyNameText.setText("");
            }
            CacheRealtimeInfo realtimeInfo = cacheSpaceMessage.getRealtime_info();
            // The ternary mixes an int and a String, so String.valueOf receives an Object: a count
            // of 5 shows "5", while 0 or less shows an empty label instead of "0". The two lines
            // below use the same rule.
            handsViewHolder.loveCountText.setText(String.valueOf(realtimeInfo.getCommended_count() > 0 ? realtimeInfo.getCommended_count() : ""));
            handsViewHolder.commentCountText.setText(String.valueOf(realtimeInfo.getComment_count() > 0 ? realtimeInfo.getComment_count() : ""));
            // Both modes show the forward count and hide the read count, so a recycled row looks
            // the same whichever branch bound it last.
            handsViewHolder.forwardCountText.setVisibility(View.VISIBLE);
            handsViewHolder.readCountText.setVisibility(View.GONE);
            handsViewHolder.forwardCountText.setText(String.valueOf(realtimeInfo.getShare_count() > 0 ? realtimeInfo.getShare_count() : ""));
            if (!TextUtils.isEmpty(pkInfo.create)) {
                // The create field is a numeric string, parsed as a long and formatted with the
                // date pattern from resources; an empty value blanks the time.
                handsViewHolder.timeText.setText(DateUtil.formatWithPattern(Long.parseLong(pkInfo.create), context.getString(com.teltano.loochadroid.R.string.show_image_date_formate)));
            } else {
                handsViewHolder.timeText.setText("");
            }
            // The getter chain can meet null values, for example a null pkContent when
            // original_text is empty; any exception in the chain hides the message text instead of
            // failing the bind.
            try {
                String text = "";
                // The message's own text wins; the pk text is used only when the original text is
                // empty.
                if (!TextUtils.isEmpty(cacheSpaceMessage.getCache_content().message_content.original_text)) {
                    text = cacheSpaceMessage.getCache_content().message_content.original_text;
                } else if (!TextUtils.isEmpty(cacheSpaceMessage.getCache_content().message_content.pkContent.text_message)) {
                    text = cacheSpaceMessage.getCache_content().message_content.pkContent.text_message;
                }
                if (!TextUtils.isEmpty(text)) {
                    handsViewHolder.messageText.setText(text);
                    handsViewHolder.messageText.setVisibility(View.VISIBLE);
                } else {
                    handsViewHolder.messageText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                handsViewHolder.messageText.setVisibility(View.GONE);
            }
            // containerView and interceptLayout are both found by id_container, so the click, tap
            // and long-press handlers all read this cache_element tag from the same view.
            handsViewHolder.containerView.setTag(R.id.cache_element, cacheSpaceMessage);
            handsViewHolder.interceptLayout.setTag(R.id.cache_element, cacheSpaceMessage);
        } else {
            final CacheWaterfall cacheSpaceMessage = getWaterfall(position);
            // isPair is a string turned into a boolean, defaulting to false when it cannot be
            // read. True shows the finished label in grey without a background; otherwise the
            // comment label is white on the hint background.
            if (ConvertUtil.stringToBoolean(cacheSpaceMessage.getBufData().isPair, false)) {
                handsViewHolder.tagText.setText(R.string.str_hands_finish);
                handsViewHolder.tagText.setTextColor(Color.parseColor("#bbbbbb"));
                handsViewHolder.tagText.setBackgroundResource(com.teltano.loochadroid.vr.R.drawable.transparent);
            } else {
                handsViewHolder.tagText.setText(R.string.str_hands_comment);
                handsViewHolder.tagText.setTextColor(Color.WHITE);
                handsViewHolder.tagText.setBackgroundResource(R.drawable.ic_hands_hints);
            }
            // Waterfall rows show the tag and one picture, and hide the title area and the two
            // compared pictures used by space-message rows.
            handsViewHolder.titleArea.setVisibility(View.GONE);
            handsViewHolder.tagText.setVisibility(View.VISIBLE);
            handsViewHolder.avatarImage2.setVisibility(View.GONE);
            handsViewHolder.avatarImage1.setVisibility(View.GONE);
            handsViewHolder.pictureImage.setVisibility(View.VISIBLE);
            CacheUser publisher = cacheSpaceMessage.getPublisher();
            if (TextUtils.isEmpty(publisher.getDisplayName())) {
                handsViewHolder.nameText.setText("");
            } else {
                handsViewHolder.nameText.setText(publisher.getDisplayName());
            }
            if (TextUtils.isEmpty(publisher.avatar)) {
                handsViewHolder.avatarImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.ic_face_avatar);
            } else {
                handsViewHolder.avatarImage.load(publisher.avatar);
            }
            // The publisher is stored for onClick, which opens that user's page when the avatar is
            // tapped.
            handsViewHolder.avatarImage.setTag(publisher);
            String pictureUrl = cacheSpaceMessage.getImage();
            if (!TextUtils.isEmpty(pictureUrl)) {
                // The last ".jpg" and everything after it are dropped before loading: "dir/a.jpg"
                // loads "dir/a". An index of 0 or -1 leaves the URL unchanged.
                int suffix_index = pictureUrl.lastIndexOf(".jpg");
                handsViewHolder.pictureImage.load(suffix_index > 0 ? pictureUrl.substring(0, suffix_index) : pictureUrl);
                handsViewHolder.pictureImage.setVisibility(View.VISIBLE);
            } else {
                handsViewHolder.pictureImage.setVisibility(View.GONE);
            }
            // The tag keeps the full URL, and onViewAttachedToWindow repeats the same ".jpg"
            // trimming before reloading it.
            handsViewHolder.pictureImage.setTag(pictureUrl);
            if (!TextUtils.isEmpty(cacheSpaceMessage.getTitle())) {
                handsViewHolder.messageText.setText(cacheSpaceMessage.getTitle());
                handsViewHolder.messageText.setVisibility(View.VISIBLE);
            } else {
                handsViewHolder.messageText.setVisibility(View.GONE);
            }
            // These counts use the same empty-when-not-positive rule as the space-message branch.
            // The forward label further down shows getNewFlag.
            handsViewHolder.commentCountText.setText(String.valueOf(cacheSpaceMessage.getComment() > 0 ? cacheSpaceMessage.getComment() : ""));
            handsViewHolder.loveCountText.setText(String.valueOf(cacheSpaceMessage.getPraised() > 0 ? cacheSpaceMessage.getPraised() : ""));
            handsViewHolder.forwardCountText.setVisibility(View.VISIBLE);
            handsViewHolder.readCountText.setVisibility(View.GONE);
            // The footer is looked up on each bind and shown for waterfall rows.
            handsViewHolder.itemView.findViewById(R.id.id_schoolmate_footer).setVisibility(View.VISIBLE);
            handsViewHolder.forwardCountText.setText(String.valueOf(cacheSpaceMessage.getNewFlag() > 0 ? cacheSpaceMessage.getNewFlag() : ""));
            // A time of 0 or less blanks the label instead of formatting a zero timestamp.
            if (cacheSpaceMessage.getTime() > 0) {
                handsViewHolder.timeText.setText(DateUtil.formatWithPattern(cacheSpaceMessage.getTime(), context.getString(com.teltano.loochadroid.R.string.show_image_date_formate)));
            } else {
                handsViewHolder.timeText.setText("");
            }
            handsViewHolder.containerView.setTag(R.id.cache_element, cacheSpaceMessage);
            handsViewHolder.interceptLayout.setTag(R.id.cache_element, cacheSpaceMessage);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The base class runs first. Pictures are then reloaded from their URL tags because a row
        // can return to the window without being bound again.
        super.onViewAttachedToWindow(holder);

        // Only visible pictures are reloaded, and each tag was set to a String or null in
        // onBindDataViewHolder. A null or empty tag sets the transparent drawable instead.
        if (holder != null && holder instanceof HandsViewHolder) {
            if (((HandsViewHolder) holder).avatarImage1 != null && ((HandsViewHolder) holder).avatarImage1.getVisibility() == View.VISIBLE) {
                String imageUrl = (String) ((HandsViewHolder) holder).avatarImage1.getTag();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ((HandsViewHolder) holder).avatarImage1.load(imageUrl);
                } else {
                    ((HandsViewHolder) holder).avatarImage1.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
                }
            }
            if (((HandsViewHolder) holder).avatarImage2 != null && ((HandsViewHolder) holder).avatarImage2.getVisibility() == View.VISIBLE) {
                String imageUrl = (String) ((HandsViewHolder) holder).avatarImage2.getTag();
                if (!TextUtils.isEmpty(imageUrl)) {
                    ((HandsViewHolder) holder).avatarImage2.load(imageUrl);
                } else {
                    ((HandsViewHolder) holder).avatarImage2.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
                }
            }
            // The single picture is visible only in waterfall rows, so only those rows reach this
            // reload.
            if (((HandsViewHolder) holder).pictureImage != null && ((HandsViewHolder) holder).pictureImage.getVisibility() == View.VISIBLE) {
                String imageUrl = (String) ((HandsViewHolder) holder).pictureImage.getTag();
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Same trimming as in bind, so a reattached row loads the same address it
                    // loaded when it was bound.
                    int suffix_index = imageUrl.lastIndexOf(".jpg");
                    if (suffix_index > 0) {
                        imageUrl = imageUrl.substring(0, suffix_index);
                    }
                    ((HandsViewHolder) holder).pictureImage.load(imageUrl);
                } else {
                    ((HandsViewHolder) holder).pictureImage.setImageResource(com.teltano.loochadroid.vr.R.drawable.transparent);
                }
            }
        }
    }

    /**
     * Takes a LoaderPresenter but keeps it only weakly, so the adapter does not hold the presenter
     * alive; shouldShowDoubleTap checks the type again before using it.
     */
    public void setPresenter(LoaderPresenter listener) {
        this.presenterRef = new WeakReference<IPresenter>(listener);
    }

    /**
     * Returning true consumes the long press; returning false lets it go on to other handlers when
     * there is nothing to show.
     */
    @Override
    public boolean onLongClick(View v) {
        // The menu is created on first use and reused for later long presses.
        if (longClickDialog == null) {
            longClickDialog = new AdminActionMenu();
        }
        Object cacheElement = v.getTag(R.id.cache_element);
        Integer position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
        if (cacheElement instanceof CacheSpaceMessage) {
            CacheSpaceMessage spaceMessage = (CacheSpaceMessage) v.getTag(R.id.cache_element);
            SpaceContent spaceContent = spaceMessage.getMessage_content();
            ArrayList<Integer> options = new ArrayList<Integer>();
            // Copy is offered only when the message has text to copy.
            if (!TextUtils.isEmpty(spaceContent.text_message)) {
                options.add(com.teltano.loochadroid.R.string.menu_message_copy);
            }
            // Delete and resend are offered only when the current user is the publisher or the
            // owner. Status 0 gives delete; status 1 gives resend and delete, but only to the
            // publisher. An owner who is not the publisher gets nothing here for a status 1
            // message.
            if (TextUtils.equals(spaceMessage.getPublisher().publisher_id, LoochaCookie.getLoochaUserId()) || TextUtils.equals(spaceMessage.getOwner_id(), LoochaCookie.getLoochaUserId())) {
                if (spaceMessage.getStatus() == 0) {
                    options.add(R.string.menu_space_message_delete);
                }
                if (spaceMessage.getStatus() == 1 && TextUtils.equals(spaceMessage.getPublisher().publisher_id, LoochaCookie.getLoochaUserId())) {
                    options.add(R.string.menu_space_message_resend);
                    options.add(R.string.menu_space_message_delete);
                }
            }
            // fromActions may return null, which the next check handles.
            EnumSet<AdminAction> admin = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.REMOVE_SPACE_FROM_HOME, AdminAction.SET_SPACE_TO_HOT, AdminAction.USER_FORBID
                    , AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID);
            // With no personal options and no admin set, the long press is not consumed.
            if (options.size() == 0 && admin == null) {
                return false;
            } else {
                // The intent carries the message, its text, id and classify type for the menu to
                // act on.
                Intent optionData = new Intent();
                optionData.putExtra("cache_element", spaceMessage);
                optionData.putExtra("message_text", spaceContent.text_message);
                optionData.putExtra("message_id", String.valueOf(spaceMessage.getMessage_id()));
                optionData.putExtra("type", String.valueOf(SmallClassify.getSmallClassifyType(spaceMessage.getMessage_type())));
                longClickDialog.show(context, options, admin, null, optionData);
                return true;
            }
        } else if (cacheElement instanceof CacheWaterfall) {
            // A CacheSpaceMessage is built from the waterfall's id, type, owner and publisher, so
            // the menu receives the same kind of cache_element as in space-message mode.
            CacheWaterfall waterfall = (CacheWaterfall) v.getTag(R.id.cache_element);
            CacheUser user = waterfall.getPublisher();
            CacheSpaceMessage spaceMessage = new CacheSpaceMessage();
            spaceMessage.setMessage_id(String.valueOf(waterfall.getInfoId()));
            spaceMessage.setMessage_type(waterfall.getMessageType());
            spaceMessage.setOwner_id(waterfall.ownerId);
            CachePublisher publisher = spaceMessage.getPublisher();
            publisher.publisher_id = user.userId;
            publisher.publisher_avatar = user.avatar;
            publisher.publisher_name = user.name;
            Intent intent = new Intent();
            intent.putExtra("cache_element", spaceMessage);
            intent.putExtra("cache_user", user);
            intent.putExtra("message_id", String.valueOf(waterfall.getInfoId()));
            intent.putExtra("type", String.valueOf(SmallClassify.getSmallClassifyType(spaceMessage.getMessage_type())));
            EnumSet<AdminAction> adminActions = null;
            // Non-news entries get the admin set, plus type selection when the entry is not a web
            // message; news entries get fromActions called with no actions.
            if (!waterfall.isNews()) {
                adminActions = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID, AdminAction.FUNCTION_FORBID, AdminAction.USER_VIEW,
                        AdminAction.REMOVE_SPACE_FROM_HOME, AdminAction.SET_SPACE_TO_HOT);
                if (!waterfall.isWebMessage() && adminActions != null) {
                    adminActions.add(AdminAction.SCHOOLMATE_SELECT_TYPE);
                }
            } else {
                adminActions = AdminActionMenu.fromActions();
            }
            // Per-item menu options come from the waterfall only for non-news entries; news
            // entries have none.
            List<Integer> itemIds = null;
            if (!waterfall.isNews()) {
                itemIds = waterfall.getMenuOption();
            }
            // With neither admin actions nor item options there is nothing to show, so the press
            // is not consumed.
            if (adminActions == null && (itemIds == null || itemIds.isEmpty())) {
                return false;
            }
            longClickDialog.show(context, itemIds, adminActions, null, intent);
            return true;
        }
        // Views whose tag is neither type still consume the long press, without showing a menu.
        return true;
    }

    /**
     * A non-static inner class, so its handlers use the adapter's context, presenterRef and
     * onLongClick directly.
     */
    class HandsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, InterceptableRelativeLayout.InterceptListener {

        public TextView schoolName;
        public TextView nameText;
        public CropLoadableImageView avatarImage;
        public TextView schoolItemText;
        public TextView applyNameText;
        public CropLoadableImageView applyAvatarImage;
        public RelativeLayout titleArea;
        public ViewGroup headLayout;
        public TextView tagText;
        public TextView messageText;
        public TextView timeText;
        public TextView loveCountText;
        public TextView commentCountText;
        public TextView readCountText;
        public TextView forwardCountText;
        public RotateSimpleLoadableImageView avatarImage1;
        public RotateSimpleLoadableImageView avatarImage2;
        public SimpleLoadableImageView pictureImage;
        public View containerView;
        public InterceptableRelativeLayout interceptLayout;

        public HandsViewHolder(View itemView, View.OnLongClickListener onLongClickListener) {
            super(itemView);
            interceptLayout = (InterceptableRelativeLayout) itemView.findViewById(R.id.id_container);
            // The intercept layout reports single taps, double taps and long presses back to this
            // holder.
            interceptLayout.setInterceptListener(this);
            schoolName = (TextView) itemView.findViewById(R.id.id_school);
            nameText = (TextView) itemView.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
            avatarImage = (CropLoadableImageView) itemView.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
            // Both avatar views are set for use inside a RecyclerView; the compared pictures and
            // the single picture are not.
            avatarImage.setUseInRecycleView(true);
            applyNameText = (TextView) itemView.findViewById(R.id.id_name_0);
            schoolItemText = (TextView) itemView.findViewById(R.id.id_school_item);
            applyAvatarImage = (CropLoadableImageView) itemView.findViewById(R.id.id_apply_avatar);
            applyAvatarImage.setUseInRecycleView(true);
            titleArea = (RelativeLayout) itemView.findViewById(R.id.id_campus_title_area);
            headLayout = (ViewGroup) itemView.findViewById(R.id.id_head_layout);
            tagText = (TextView) itemView.findViewById(R.id.id_tag);
            messageText = (TextView) itemView.findViewById(R.id.id_schoolmate_msg);
            timeText = (TextView) itemView.findViewById(com.teltano.loochashareutil.R.id.id_time);
            loveCountText = (TextView) itemView.findViewById(R.id.id_schoolmate_love_count);
            commentCountText = (TextView) itemView.findViewById(R.id.id_schoolmate_comment_count);
            readCountText = (TextView) itemView.findViewById(R.id.id_schoolmate_read_count);
            forwardCountText = (TextView) itemView.findViewById(R.id.id_forward_count);
            avatarImage1 = (RotateSimpleLoadableImageView) itemView.findViewById(R.id.id_avatar_1);
            avatarImage2 = (RotateSimpleLoadableImageView) itemView.findViewById(R.id.id_avatar_2);
            pictureImage = (SimpleLoadableImageView) itemView.findViewById(R.id.id_picture);
            containerView = itemView.findViewById(R.id.id_container);
            // The long-click listener is the adapter passed in by onCreateDataViewHolder.
            containerView.setOnLongClickListener(onLongClickListener);
            avatarImage.setOnClickListener(this);
            applyAvatarImage.setOnClickListener(this);
            containerView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Avatar taps read the CacheUser tag set during bind: the publisher for id_avatar, the
            // challenger for id_apply_avatar.
            if (v.getId() == com.teltano.loochadroid.vr.R.id.id_avatar || v.getId() == R.id.id_apply_avatar) {
                CacheUser user = (CacheUser) v.getTag();
                ApplicationUtil.openUserPage(context, user);
            } else {
                // Other clicks dispatch on the cache_element tag: a space message opens
                // ActCampusSpaceDouble with the full message, while a waterfall entry opens
                // ActCampusSpaceDetail with a minimal message built from it.
                Object cacheElement = v.getTag(R.id.cache_element);
                if (cacheElement instanceof CacheSpaceMessage) {
                    CacheSpaceMessage cacheSpaceMessage = (CacheSpaceMessage) v.getTag(R.id.cache_element);
                    Intent intent = new Intent(context, ActCampusSpaceDouble.class);
                    intent.putExtra("cache_element", cacheSpaceMessage);
                    CampusActivityManager.launchIntent(context, intent);
                } else if (cacheElement instanceof CacheWaterfall) {
                    CacheWaterfall cacheWaterfall = (CacheWaterfall) v.getTag(R.id.cache_element);
                    // Shows the entry's id through LoochaNavigation's debug message before opening
                    // the detail screen.
                    LoochaNavigation.showDebugMessage(String.valueOf(cacheWaterfall.getInfoId()));
                    CacheSpaceMessage cacheSpaceMessage = new CacheSpaceMessage();
                    cacheSpaceMessage.setMessage_id(String.valueOf(cacheWaterfall.getInfoId()));
                    // The picture's width and height are copied into the minimal message alongside
                    // its id and the publisher's id as owner.
                    cacheSpaceMessage.getMessage_content().setThumb_1_w(cacheWaterfall.getImageW());
                    cacheSpaceMessage.getMessage_content().setThumb_1_h(cacheWaterfall.getImageH());
                    cacheSpaceMessage.setOwner_id(cacheWaterfall.getPublisher().userId);
                    Intent intent = new Intent(context, ActCampusSpaceDetail.class);
                    intent.putExtra("cache_element", cacheSpaceMessage);
                    CampusActivityManager.launchIntent(context, intent);
                }
            }
        }

        @Override
        public boolean shouldShowDoubleTap(View view) {
            // The id comes from whichever type is tagged; any other tag leaves it null, and it is
            // passed on as is.
            Object cacheElement = view.getTag(R.id.cache_element);
            String id = null;
            if (cacheElement instanceof CacheSpaceMessage) {
                id = ((CacheSpaceMessage) cacheElement).getMessage_id();
            } else if (cacheElement instanceof CacheWaterfall) {
                id = String.valueOf(((CacheWaterfall) cacheElement).getInfoId());
            }
            boolean isWrite = false;
            // A request is sent only when the presenter is still reachable and is a
            // LoaderPresenter. The return value reports whether one was sent.
            if (presenterRef != null && presenterRef.get() instanceof LoaderPresenter) {
                ((LoaderPresenter) presenterRef.get()).requestData(id, false, null);
                isWrite = true;
            }
            return isWrite;
        }

        @Override
        public void onSingleTap(View view) {
            // A single tap takes the same path as a click, so it opens the detail screen or a user
            // page as onClick decides.
            onClick(view);
        }

        @Override
        public void onLongPressView(View view) {
            // A long press reaches the adapter's menu logic; the boolean that onLongClick returns
            // is not used here.
            onLongClick(view);
        }
    }
}
