/*
 * Turns the rows of a message cursor into chat list items, and acts on taps in those items. For
 * each row, resolveViewType reads the attach-type column and the abstract isSentByMe to choose a
 * left, right or info layout. newView inflates that layout and, for message rows, attaches a
 * MessageViewHolder. bindExtraText fills info rows, and bindMessageContent fills message rows by
 * the attach-type bits through a ChatItemHolder. Music state is pushed in through onStateChanged
 * and used at bind time, and onFileClick gathers every enabled image row of the cursor into a
 * gallery intent.
 */
package com.teltano.loochadroid.circle.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.util.LruCache;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.framework.AppFramework;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.cache.CircleMessage;
import com.teltano.loochadroid.circle.cache.CircleMessageAttach;
import com.teltano.loochadroid.circle.adapter.holder.BonusLinkSpan;
import com.teltano.loochadroid.circle.adapter.holder.ChatItemHolder;
import com.teltano.loochadroid.circle.adapter.holder.SpanClickMovement;
import com.teltano.loochadroid.circle.common.UserProfileNavigator;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.ui.adapter.BaseCursorAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Subclasses supply isSentByMe and bindTimeView. The adapter also serves as the click, long-click,
 * media-click and music-state listener for the views it creates.
 */
public abstract class CircleMessageAdapter2<T extends CacheElement> extends BaseCursorAdapter<T> implements View.OnClickListener, View.OnLongClickListener, ChatItemHolder.MediaClickHandler, MusicService.MusicStateChangeListener {

    private ViewGroup parent;

    /**
     * No cursor is given at construction, so one must be set before rows can be bound. The left
     * layout is only the initial resource, since newView switches it per view type.
     */
    public CircleMessageAdapter2(Context context, ViewGroup parent) {
        super(context, R.layout.layout_circle_message_item_left, null);
        this.parent = parent;
    }

    /**
     * Fixed attach-type values for info rows; resolveViewType compares against the same literals
     * -1 and -2.
     */
    private static final long ATTACH_BONUS_NUMBER = -1;
    private static final long ATTACH_COMMUNITY_INFO = -2;

    /**
     * Both this cache and indexMap are only replaced or cleared by changeCursorAndReset when
     * isRefresh is true.
     */
    private LruCache<Integer, View> viewCache = new LruCache<Integer, View>(15);
    private HashMap<Integer, Integer> indexMap = new HashMap<Integer, Integer>();
    /**
     * Timestamps whose time label has been made visible by bindTime. Once added, a time stays
     * visible for the life of the adapter, because changeCursorAndReset does not clear this set.
     */
    protected HashSet<Long> shownTimes = new HashSet<Long>();

    /**
     * Last values from onStateChanged, passed to bindMusic so a music item can show whether it is
     * the file now playing.
     */
    protected MusicService.State musicState;
    protected MusicService.Locale musicLocale;
    protected CacheFile playingFile;

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // getItemViewType can be called for any position, so the cursor is moved to that row
        // before resolveViewType reads the current row. Other code that walks the cursor, such as
        // onFileClick, leaves it on another row.
        Cursor cursor = getCursor();
        if (cursor.getPosition() != position)
            cursor.moveToPosition(position);
        return resolveViewType(cursor);
    }

    /**
     * Returns 2 for the info layout, 1 for the right layout when isSentByMe holds, and 0 for
     * the left layout. Without an "_attach_type" column the attach type is taken as 0, which never
     * yields the info layout by itself.
     */
    public int resolveViewType(Cursor cursor) {
        long attachType = 0;
        int index = cursor.getColumnIndex("_attach_type");
        if (index != -1) {
            attachType = cursor.getLong(index);
            // The fixed values -1 and -2 are checked before isSentByMe, so they always get
            // the info layout.
            if (attachType == -1 || attachType == -2)
                return 2;
        }
        if (isSentByMe(cursor))
            return 1;
        return isUnknownType(attachType) && attachType != 0 ? 2 : 0;
    }

    /**
     * Overridable so subclasses can change which attach types count as unknown, for both the
     * layout choice and bindExtraText.
     */
    protected boolean isUnknownType(long attachType) {
        return CircleMessageAttach.isUnknownType(attachType);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int type = resolveViewType(cursor);

        // The type is resolved again from the row being created, so newView and getItemViewType
        // agree on the layout for that row.
        return type == 2 ? newInfoView(context, cursor, parent) : type == 1 ? newRightItemView(context, cursor, parent) : newLeftItemView(context, cursor, parent);
    }

    public View newRightItemView(Context context, Cursor cursor, ViewGroup parent) {
        // The layout resource is set just before super.newView, so the order of these two calls
        // matters. Right and left items differ only in layout and in the side value (1 or 0) given
        // to the holder.
        setViewResource(R.layout.layout_circle_message_item_right);
        View view = super.newView(context, cursor, parent);
        MessageViewHolder holder = new MessageViewHolder(context, 1, view, this);
        holder.contentView.setOnLongClickListener(this);
        holder.avatarView.setCornerRadius(ConvertUtil.convertDpToPixel(4));
        view.setTag(holder);
        return view;
    }

    public View newLeftItemView(Context context, Cursor cursor, ViewGroup parent) {
        setViewResource(R.layout.layout_circle_message_item_left);
        View view = super.newView(context, cursor, parent);
        MessageViewHolder holder = new MessageViewHolder(context, 0, view, this);
        // Long clicks on the content group go to this adapter, and 4 dp corner rounding is applied
        // to the avatar.
        holder.contentView.setOnLongClickListener(this);
        holder.avatarView.setCornerRadius(ConvertUtil.convertDpToPixel(4));
        view.setTag(holder);
        return view;
    }

    /**
     * Info views get no MessageViewHolder tag, and bindExtraText looks their children up by id
     * instead.
     */
    public View newInfoView(Context context, Cursor cursor, ViewGroup parent) {
        setViewResource(R.layout.layout_chat_item_info_message);
        return super.newView(context, cursor, parent);
    }

    /**
     * Returns true when the row is an info row and has been bound here, with its time also bound
     * through bindTimeView. It returns false for attach type 0 and for any other type that is
     * neither -1, -2 nor unknown, leaving the row for the message binding path.
     */
    public boolean bindExtraText(View view, Context context, Cursor cursor) {
        long attachType = 0;
        int index = cursor.getColumnIndex("_attach_type");
        if (index != -1)
            attachType = cursor.getLong(index);
        if (attachType == 0)
            return false;
        else if (attachType == ATTACH_BONUS_NUMBER) {
            try {
                String msg = cursor.getString(cursor.getColumnIndex("_attach_m"));
                String result = cursor.getString(cursor.getColumnIndex("_attach_src"));
                // A null message is bound as empty text, and one shorter than two characters gets
                // no link. Any exception is caught, and the time is still bound below.
                SpannableString spannableString = new SpannableString(msg == null ? "" : msg);
                // The link covers the last two characters. For example, a message of length 5 gets
                // the span on indices 3 to 5.
                int length = spannableString.length();
                BonusLinkSpan bonusLink = new BonusLinkSpan(result);
                if (length >= 2)
                    spannableString.setSpan(bonusLink, length - 2, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView extraView = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
                extraView.setText(spannableString);
                extraView.setBackgroundResource(R.drawable.bg_chat_bonus);
                styleTextView(extraView);
                extraView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bonus_item, 0, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
            return true;
        } else if (attachType == ATTACH_COMMUNITY_INFO) {
            String msg = cursor.getString(cursor.getColumnIndex("_attach_m"));
            TextView extraView = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
            // Unlike the bonus branch, a missing extra-text view is skipped here without an
            // exception.
            if (extraView != null) {
                extraView.setBackgroundResource(R.drawable.bg_chat_info);
                extraView.setText(msg);
                styleTextView(extraView);
                extraView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
            return true;
        } else if (isUnknownType(attachType)) {
            // Unknown attach types show a fixed string resource in place of their content.
            String msg = context.getString(R.string.chat_msg_update);
            SpannableString spannableString = new SpannableString(msg);
            TextView extraView = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
            if (extraView != null) {
                extraView.setText(spannableString);
                extraView.setBackgroundResource(R.drawable.bg_chat_info);
                styleTextView(extraView);
                extraView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
            return true;
        }
        return false;
    }

    protected void styleTextView(TextView view) {
        // SpanClickMovement is set so the spans added in bindExtraText, such as BonusLinkSpan, can
        // receive taps. Padding is 10 dp on the sides and 1.5 dp above and below.
        view.setMovementMethod(SpanClickMovement.getInstance());
        int padding = ConvertUtil.convertDpToPixel(10);
        int paddingV = ConvertUtil.convertDpToPixel(1.5f);
        view.setPadding(padding, paddingV, padding, paddingV);
    }

    public void changeCursorAndReset(Cursor cursor, boolean isRefresh) {
        // With isRefresh false, the view cache and index map are kept across the cursor swap.
        super.changeCursor(cursor);
        if (isRefresh) {
            viewCache = new LruCache<Integer, View>(15);
            indexMap.clear();
        }
    }

    /**
     * Decides between layout 1 (right) and the left or info layouts in resolveViewType.
     */
    protected abstract boolean isSentByMe(Cursor cursor);

    /**
     * 绑定时间
     */
    protected void bindTime(final TextView view, final long time, final String currentOwnerId, final long preTime, final String preOwnerId) {
        // With either owner id null, the method returns at once and does not set the text or
        // visibility, so the view keeps whatever it showed before.
        if (currentOwnerId == null || preOwnerId == null)
            return;
        // A time is marked shown when it equals the previous time; or when at least 60000 ms have
        // passed and the owner changed; or when at least 600000 ms have passed. For example, with
        // preTime at 0 and a different owner, a time of 60000 is shown, while for the same owner
        // it needs 600000.
        if (!shownTimes.contains(time)) {
            if (time == preTime) {
                shownTimes.add(time);
            } else if (preTime + 1 * 60 * 1000 <= time && !currentOwnerId.equals(preOwnerId)) {
                shownTimes.add(time);
            } else if (preTime + 10 * 60 * 1000 <= time) {
                shownTimes.add(time);
            }
        }
        // The text is always set, and the visibility alone decides whether the label is seen.
        view.setText(DateUtil.formatDateSmart(time));
        view.setVisibility(shownTimes.contains(time) ? View.VISIBLE : View.GONE);
    }

    protected void startRotate(ImageView view) {
        try {
            // Rotation runs from 360 to 0 degrees around the view's center, which turns it
            // counter-clockwise, once per 1000 ms, repeating without end until stopRotate clears
            // it.
            RotateAnimation animation = new RotateAnimation(360.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            view.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopRotate(ImageView view) {
        view.clearAnimation();
    }

    /**
     * Holds the background drawables used by applyBubble. Chat is the only style, and applyBubble
     * takes null to mean no bubble.
     */
    public enum BubbleStyle {

        Chat(R.drawable.ic_pmessage_chat_income_bg, R.drawable.ic_pmessage_chat_send_out_bg_sending);

        public final int incomeRes;
        public final int sendingRes;

        BubbleStyle(int incomeRes, int sendingRes) {
            this.incomeRes = incomeRes;
            this.sendingRes = sendingRes;
        }
    }

    /**
     * Caches the child views of a left or right message item and owns the ChatItemHolder that
     * binds the actual content. It also owns the report row, which is inflated only when first
     * needed.
     */
    protected static class MessageViewHolder implements View.OnClickListener {

        /**
         * 0 for the left layout, 1 for the right layout, as passed in by newLeftItemView and
         * newRightItemView.
         */
        public int side;
        public Context context;
        public TextView timeView;
        public LoadableImageView avatarView;
        public TextView nameView;
        public View contentView;
        public ImageView statusView;
        public ChatItemHolder contentHolder;
        private int padding;
        private int paddingLarge;

        public ViewStub reportStub;
        public ReportViewHolder reportHolder;

        public MessageViewHolder(Context context, int side, View view, ChatItemHolder.MediaClickHandler handler) {
            this.side = side;
            this.context = context;
            timeView = (TextView) view.findViewById(R.id.id_item_time);
            avatarView = (LoadableImageView) view.findViewById(R.id.id_avatar);
            nameView = (TextView) view.findViewById(R.id.id_name);
            contentView = view.findViewById(R.id.id_item_group);
            statusView = (ImageView) view.findViewById(R.id.id_item_status);
            contentHolder = new ChatItemHolder(context, view, handler);
            reportStub = (ViewStub) view.findViewById(R.id.id_report_stub);

            padding = context.getResources().getDimensionPixelSize(R.dimen.chat_item_padding);
            paddingLarge = context.getResources().getDimensionPixelSize(R.dimen.chat_item_padding_large);
            // The avatar may be missing from a layout, so its click listener is only set when it
            // is found.
            if (avatarView != null) {
                avatarView.setOnClickListener(this);
            }
        }

        public void showBubble(boolean show) {
            showBubbleWithPadding(show, true);
        }

        public void showBubbleWithPadding(boolean show, boolean padding) {
            applyBubble(show ? BubbleStyle.Chat : null, padding);
        }

        public void applyBubble(BubbleStyle bubble, boolean padding) {
            // Side 0 gets incomeRes, the large padding on the left and the normal padding on the
            // right. Side 1 gets sendingRes and the mirrored padding.
            boolean rightSide = side == 0;
            if (bubble != null)
                contentView.setBackgroundResource(rightSide ? bubble.incomeRes : bubble.sendingRes);
            else
                contentView.setBackgroundDrawable(null);
            if (padding)
                contentView.setPadding(rightSide ? paddingLarge : this.padding, this.padding, rightSide ? this.padding : this.paddingLarge, this.padding);
            else
                contentView.setPadding(0, 0, 0, 0);
        }

        public boolean inflateReport() {
            // A ViewStub can be inflated only once, so the stub reference is dropped after
            // inflating. Later calls then just report whether a holder exists, and a layout
            // without the stub always returns false.
            if (reportHolder == null && reportStub != null) {
                View view = reportStub.inflate();
                if (view != null)
                    reportHolder = new ReportViewHolder(context, view);
                reportStub = null;
            }
            return reportHolder != null;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.id_avatar) {
                // The user is read from a tag that the binding code must have put on the avatar
                // view. Without it, the tap does nothing.
                CacheUser user = (CacheUser) view.getTag(R.id.cache_element);
                if (user != null)
                    UserProfileNavigator.openProfile(this.context, user);
            }
        }

        /**
         * Holds the report button for one text message. bindMessageContent fills the public fields
         * before showing it, and a tap turns them into a report.
         */
        class ReportViewHolder implements View.OnClickListener {
            public TextView button;
            public String commentId;
            public String publisherId;
            public int reportType;
            public String reportMsg;
            public Context context;
            public View view;

            public ReportViewHolder(Context context, View view) {
                this.context = context;
                this.view = view;
                button = (TextView) view.findViewById(R.id.id_report_btn);
                button.setOnClickListener(this);
                String text = context.getString(R.string.str_report_desc, ConvertUtil.getReportDesc());
                SpannableString spannableString = new SpannableString(text);
                // Colors the last two characters of the formatted text, so that text must be at
                // least two characters long for setSpan to accept the range.
                spannableString.setSpan(new ForegroundColorSpan(0xFF02B8CD), text.length() - 2, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                button.setText(spannableString);
            }

            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.id_report_btn) {
                    // The report is built from the fields as they stand at tap time, then passed
                    // to AppFramework.dispatchEvent with event code 11 and this holder's context.
                    CacheComment report = new CacheSpaceComment();
                    report.publisherId = publisherId;
                    report.comment_id = commentId;
                    report.reportType = reportType;
                    report.reportMsg = reportMsg;
                    AppFramework.dispatchEvent(11, this.context, report);
                }
            }

            /**
             * The view is null-checked, so a missing inflated view makes this a no-op.
             */
            public void setReportVisible(boolean visible) {
                if (view != null)
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

    }

    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile playingFile) {
        musicState = state;
        musicLocale = locale;
        this.playingFile = playingFile;
        notifyDataSetChanged();
    }

    protected void bindMessageContent(MessageViewHolder item, String commentId, CircleMessageAttach attach, CacheUser user, int mode) {
        // Decides whether showBubble draws the chat bubble at the end. Task, emoji and music
        // content clear it, so they appear without a bubble.
        boolean pervious = true;
        item.contentHolder.setLayoutMode(mode);
        // Any report row from an earlier binding of this recycled item is hidden first. Only the
        // text branch can show it again.
        if (item.reportHolder != null)
            item.reportHolder.setReportVisible(false);
        // attach.type is a bit mask; each branch handles one kind of content
        long type = attach.type;
        // Bits are tested in this fixed order and only the first match is bound. For example, a
        // type of 0x18 has both 0x10 and 8 set, and is bound as music, not as an image.
        if ((type & 0x20000L) > 0) {
            pervious = false;
            // The task binding reads the CircleMessage tag from the content view, so that tag must
            // be set before this method is called.
            CircleMessage message = (CircleMessage) item.contentView.getTag(R.id.cache_element);
            item.contentHolder.bindTask(attach, message.communityId);
        } else if ((type & 0x10000L) > 0) {
            // Bonus content sets its own bubble and padding (none) and returns early, skipping the
            // showBubble call at the end.
            item.showBubbleWithPadding(false, false);
            item.contentHolder.bindBonus(item.side == 0, attach.m, attach, null);
            return;
        } else if ((type & 0x800L) > 0) {
            pervious = false;
            if (attach != null) {
                // The emoji is bound from two file names built from the same src, one ending in
                // .gif and one in .png, plus its parsed width and height.
                item.contentHolder.bindDynamicEmoji(attach.src + ".gif", attach.src + ".png", ConvertUtil.stringToInt(attach.width), ConvertUtil.stringToInt(attach.height));
            }
        } else if ((type & 0x80000L) > 0) {
            pervious = false;
            if (attach != null) {
                item.contentHolder.bindCustomEmoji(attach, user.userId);
            }
        } else if ((type & 0x100L) > 0) {
            item.contentHolder.bindVoice(attach.src, attach.duration);
        } else if ((type & 0x10L) > 0) {
            pervious = false;
            // Both messageId and file_id are overwritten with the comment id after conversion, so
            // the music file is keyed by the comment.
            SyncFile syncFile = toSyncFile(attach, 4);
            syncFile.messageId = commentId;
            syncFile.file_id = commentId;
            item.contentHolder.bindMusic(attach.name, attach.duration, musicState, musicLocale, playingFile, syncFile);
        } else if ((type & 8L) > 0) {
            SyncFile syncFile = toSyncFile(attach, 5);
            // A link is preferred. Without one, src with "_s" appended is used. Width and height
            // fall back to 0 when they cannot be parsed.
            if (attach.link != null)
                item.contentHolder.bindImage(syncFile, attach.link, true, ConvertUtil.stringToInt(attach.width, 0), ConvertUtil.stringToInt(attach.height, 0));
            else
                item.contentHolder.bindImage(syncFile, attach.src + "_s", true, ConvertUtil.stringToInt(attach.width, 0), ConvertUtil.stringToInt(attach.height, 0));
        } else if ((type & 2L) > 0) {
            SyncFile syncFile = toSyncFile(attach, 3);
            item.contentHolder.bindImage(syncFile, attach.src, false, 0, 0);
        } else {
            item.contentHolder.bindText(attach.m);
            // The report row is only shown for text that matches the report pattern, with
            // reportType 5 and the message text as the report content.
            if (item.inflateReport()) {
                if (ConvertUtil.isMatchReportRegex(attach.m)) {
                    item.reportHolder.commentId = commentId;
                    item.reportHolder.publisherId = user.userId;
                    item.reportHolder.reportType = 5;
                    item.reportHolder.reportMsg = attach.m;
                    item.reportHolder.setReportVisible(true);
                } else
                    item.reportHolder.setReportVisible(false);
            }

        }
        item.showBubble(pervious);
    }

    @Override
    public boolean onFileClick(SyncFile file, View sender) {
        Cursor cursor = getCursor();
        if (cursor == null || !cursor.moveToFirst())
            return true;
        ArrayList<CacheFile> cacheFileList = new ArrayList<CacheFile>();
        int currentIndex = 0;
        do {
            int disabled = cursor.getInt(cursor.getColumnIndex("_disabled"));
            // In a do-while loop, continue still evaluates moveToNext, so disabled rows are
            // skipped without ending the walk.
            if (disabled != 0)
                continue;
            CircleMessageAttach attach = readMessage(cursor);
            long type = attach.type;
            if ((type & 2L) > 0 || (type & 8L) > 0) {
                SyncFile syncFile = null;
                if ((type & 2L) > 0)
                    syncFile = toSyncFile(attach, 3);
                // When both image bits are set, this conversion replaces the one above. Its
                // local_uri gets "_s" appended, as in bindMessageContent when there is no link.
                if ((type & 8L) > 0) {
                    syncFile = toSyncFile(attach, 5);
                    syncFile.local_uri = syncFile.local_uri + "_s";
                }
                if (syncFile != null) {
                    CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
                    cacheFileList.add(cacheFile);
                    // The tapped file's place in the list is recorded, and currentIndex stays 0
                    // when no entry matches.
                    if (cacheFile.syncFile.equals(file))
                        currentIndex = cacheFileList.size() - 1;
                }
            }
        } while (cursor.moveToNext());
        if (cacheFileList.isEmpty())
            return true;
        Intent intent = new Intent(mContext, ActPhotoGallery.class);
        intent.putExtra("cacheFileList", cacheFileList);
        intent.putExtra("pic_index", currentIndex);
        intent.putExtra("need_water_mark", false);
        intent.putExtra("gallery_function", 3);
        int[] location = new int[2];
        // The tapped view's screen position and measured size are passed so the gallery can scale
        // from it. The Y value is shifted by LoochaCookie.getTopOffset().
        sender.getLocationOnScreen(location);
        intent.putExtra("scaleStartX", location[0]);
        intent.putExtra("scaleStartY", location[1] + LoochaCookie.getTopOffset());
        intent.putExtra("scaleStartViewWidth", sender.getMeasuredWidth());
        intent.putExtra("scaleStartViewHeight", sender.getMeasuredHeight());
        mContext.startActivity(intent);
        return true;
    }

    /**
     * Returns null for a null attach. Otherwise uri and local_uri both start as src, and the
     * numeric type is stored as a string.
     */
    protected SyncFile toSyncFile(CircleMessageAttach attach, int type) {
        SyncFile syncFile = null;
        if (attach != null) {
            syncFile = new SyncFile();
            syncFile.uri = attach.src;
            syncFile.type = String.valueOf(type);
            syncFile.name = attach.name;
            syncFile.messageId = attach.id;
            syncFile.local_uri = attach.src;
        }
        return syncFile;
    }

    /**
     * Builds a new attach from the cursor's current row, so the caller must position the cursor
     * first.
     */
    protected CircleMessageAttach readMessage(Cursor cursor) {
        CircleMessageAttach attach = new CircleMessageAttach();
        attach.fromCursor(cursor);
        return attach;
    }

    /**
     * Called by bindExtraText for each info row it binds, with that row's time view.
     */
    protected abstract void bindTimeView(Cursor cursor, TextView view);

}
