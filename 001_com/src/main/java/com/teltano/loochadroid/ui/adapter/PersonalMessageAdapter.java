/*
 * Adapts a cursor of private-message rows into chat list rows. resolveItemType sorts each row into
 * one of four layouts: received, sent, info (bonus, notice, hidden or unparsable) and official
 * news. newView inflates the matching layout, and bindSpecialMessage, bindContent and the abstract
 * bindTimeView fill it in, with MessageViewHolder caching each message row's views and inflating
 * its card, answer and report stubs on demand. bindContent picks a ChatMessageHolder renderer from
 * the conversation type and extra content type, then sets the bubble background and padding. The
 * views and heights cached by cacheAndAnimate and the visible range tracked by onScroll let
 * onItemAnimationStart slide neighbouring rows, and music playback changes trigger a rebind.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.util.LruCache;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.json.ProtobufUtils;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.CacheSpaceComment;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.callback.OnAnswerClickListener;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.ShareContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.SubSecretaryContentData;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.actions.CommentReportAction;
import com.teltano.loochadroid.ui.adapter.holder.BonusClickSpan;
import com.teltano.loochadroid.ui.adapter.holder.CampusTaskSpan;
import com.teltano.loochadroid.ui.adapter.holder.ChatMessageHolder;
import com.teltano.loochadroid.circle.adapter.holder.SpanClickMovement;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.view.RecycleLinearView;
import com.teltano.loochadroid.util.AtMentionUtils;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 消息列表adapter
 */
public abstract class PersonalMessageAdapter<T extends CacheElement>
        extends CacheElementAdapter<T>
        implements View.OnClickListener, View.OnLongClickListener, AbsListView.OnScrollListener
        , MusicService.MusicStateChangeListener
        , ChatMessageHolder.ChatItemListener
        , RecycleLinearView.OnItemActionListener {

    /**
     * firstVisible and lastVisible are refreshed by onScroll. cachedCount is the item count
     * snapshotted at the end of onItemAnimationStart, which cacheAndAnimate compares with the
     * current count.
     */
    private int firstVisible, lastVisible, cachedCount;
    /**
     * Row views keyed by adapter position, filled in cacheAndAnimate. Only the 15 most recently
     * used entries are kept, and the cache is replaced whenever changeCursorAndScroll is told to
     * scroll to the end.
     */
    private LruCache<Integer, View> viewCache = new LruCache<Integer, View>(15);
    /**
     * Measured row heights keyed by position. Unlike viewCache this map has no size bound and is
     * cleared only together with the viewCache reset in changeCursorAndScroll.
     */
    private HashMap<Integer, Integer> heightCache = new HashMap<Integer, Integer>();
    /**
     * onItemAnimationStart turns on inAnimationMode and animating. changeCursorAndScroll clears
     * animating 800 ms after a cursor swap, and overflowed is set once the rows below can cover
     * the whole selected row.
     */
    public boolean inAnimationMode = false, overflowed = false, animating = false, pendingReset = false;
    /**
     * A value of -1 means unset. onItemAnimationStart resets the two range ends to -1 and then
     * fills them with the first upper row and last lower row it animated.
     */
    public int selectedPos = -1, animStartPos = -1, animEndPos = -1;

    /**
     * These three fields hold the latest playback snapshot from onStateChanged and are handed
     * unchanged to bindMusicMessage for music rows.
     */
    protected CacheFile cacheFile;
    protected MusicService.State playState;
    protected MusicService.Locale locale;

    /**
     * Only official-news entries react to a click, opening their androidLinkUrl through
     * LoochaNavigation. Every other item type is ignored.
     */
    @Override
    public void onItemClick(View view, RecycleLinearView.RecycleItem recycleItem) {
        if (recycleItem instanceof SubSecretaryContentData) {
            String url = ((SubSecretaryContentData) recycleItem).androidLinkUrl;
            LoochaNavigation.openUrl(mContext, url);
        }
    }

    @Override
    public void onItemLongClick(View view, RecycleLinearView.RecycleItem recycleItem) {

        // bindOfficialNewsView stores this position tag on the news group. The cast unboxes it, so
        // the view passed in must carry the tag.
        int position = (Integer) view.getTag(com.teltano.loochadroid.vr.R.id.position);
        Cursor cursor = getCursor();

        // If the tagged position is out of range, moveToPosition returns false and no menu is
        // shown.
        if (null != cursor && cursor.moveToPosition(position)) {
            // The action menu is created on the first long press and reused for later ones.
            if (null == menuDialog) {
                menuDialog = new AdminActionMenu();
            }
            ArrayList<Integer> actions = new ArrayList<Integer>();
            actions.add(R.string.menu_personal_message_delete);
            // The row is copied out of the cursor into its own message object, so the menu still
            // holds the message after the shared cursor moves to other rows.
            CachePersonalMessage cachePersonalMessage = new CachePersonalMessage();
            cachePersonalMessage.fromCursor(cursor);
            Intent intent = new Intent();
            intent.putExtra("cachePersonalMessage", cachePersonalMessage);
            // The menu opens with an empty title and a single delete action.
            menuDialog.show(mContext, actions, "", intent);
        }
    }

    /**
     * 查看大图的监听.
     */
    @Override
    public boolean handleFileClick(SyncFile file, View view) {
        // Walks the whole shared cursor, so its position is left at the end afterwards.
        // getItemViewType repositions it whenever it is not on the requested row.
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            ArrayList<CacheFile> list = new ArrayList<CacheFile>();
            int position = 0;
            do {
                PMContent content = toContent(cursor);
                // Only rows of conversation types 5 and 6 that hold a type 7 file content add an
                // entry to the gallery list.
                if (content.conversationType == 5 || content.conversationType == 6) {
                    MContent fileMCnent = content.getMContentByType(7);
                    if (fileMCnent != null) {
                        SyncFile syncFile = (SyncFile) fileMCnent.getBase();
                        if (syncFile != null) {
                            CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
                            list.add(cacheFile);
                            if (cacheFile.syncFile.equals(file)) {
                                // The index is the file's place in the gallery list, not its
                                // cursor row. If the clicked file appears more than once, the last
                                // match wins, and it stays 0 when there is no match.
                                position = list.size() - 1;
                            }
                        }
                    }

                }
            } while (cursor.moveToNext());
            // When no row yields a file nothing is launched, but the click is still reported as
            // handled.
            if (!list.isEmpty()) {
                Intent intent = new Intent(mContext, ActPhotoGallery.class);
                intent.putExtra("cacheFileList", list);
                intent.putExtra("pic_index", position);
                intent.putExtra("need_water_mark", false);
                intent.putExtra("gallery_function", 3);
                // The clicked view's on-screen position and size are passed so the gallery can
                // scale from it. LoochaCookie.getPenalty() is added to the y coordinate.
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                intent.putExtra("scaleStartX", location[0]);
                intent.putExtra("scaleStartY", location[1] + LoochaCookie.getPenalty());
                intent.putExtra("scaleStartViewWidth", view.getMeasuredWidth());
                intent.putExtra("scaleStartViewHeight", view.getMeasuredHeight());
                CampusActivityManager.launchIntent(mContext, intent);
            }
        }
        // Every path returns true, so the click is always consumed here.
        return true;
    }

    /**
     * Each style pairs an incoming and an outgoing bubble drawable. Chat and Share use the same
     * outgoing drawable and differ only on the incoming side.
     */
    public static enum BubbleStyle {
        Chat(R.drawable.ic_pmessage_chat_income_bg, R.drawable.ic_pmessage_chat_send_out_bg_sending),
        Share(R.drawable.ic_pmessage_chat_income_bg_white, R.drawable.ic_pmessage_chat_send_out_bg_sending),
        Redirect(R.drawable.ic_pmessage_share_income_bg, R.drawable.ic_pmessage_share_send_out_bg_sending);

        public final int backgroundIncome;
        public final int backgroundOut;

        BubbleStyle(int income, int out) {
            this.backgroundIncome = income;
            this.backgroundOut = out;
        }
    }

    /**
     * Starts with the received-row layout. Each newXxxView call sets the layout resource again
     * before inflating.
     */
    public PersonalMessageAdapter(Context context, ViewGroup listView) {
        super(context, R.layout.layout_personal_message_item_left);
        this.listView = listView;
    }

    /**
     * Used to post delayed and follow-up work, and as the bottom edge in onItemAnimationStart.
     */
    private ViewGroup listView;

    @Override
    public int getViewTypeCount() {
        // The count of 4 must match the values 0 to 3 that resolveItemType can return, since the
        // list recycles views by these type values.
        return 4;
    }

    protected abstract boolean isSentByMe(Cursor cursor);

    /**
     * Reads the _mcontents_type column and leaves the decision to PMContent.hasUnparserMType.
     */
    protected boolean isUnparsedMessage(Cursor cursor) {
        return PMContent.hasUnparserMType(cursor.getString(cursor.getColumnIndex("_mcontents_type")));
    }

    protected boolean isHidden(Cursor cursor) {
        int sysFlag = cursor.getInt(cursor.getColumnIndex("_sys_flag"));
        // Tests the bit of value 4 in _sys_flag. For example, 5 (binary 101) is hidden and 3
        // (binary 011) is not.
        return (sysFlag & 4) > 0;
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        // Moves the shared cursor only when it is not already on the row, because resolveItemType
        // reads the current row.
        if (cursor.getPosition() != position) {
            cursor.moveToPosition(position);
        }
        return resolveItemType(cursor);
    }

    /**
     * 0: 收到的
     * 1: 发送的
     * 2: 系统消息、隐藏消息或无法解析的消息
     * 3: 官方消息
     */
    public int resolveItemType(Cursor cursor) {
        int sysFlagIndex = cursor.getColumnIndex("_sys_flag");
        // The column may be missing from some cursors, so the flag is read only when
        // getColumnIndex finds it.
        if (sysFlagIndex != -1) {
            int sysFlag = cursor.getInt(sysFlagIndex);
            if ((sysFlag & 4) > 0) {
                return 2;
            }
        }
        int columnIndex = cursor.getColumnIndex("_conversation_type");
        if (columnIndex != -1) {
            int type = cursor.getInt(columnIndex);
            // Conversation types 21 and -2 are drawn as info rows, matching the bonus and notice
            // branches of bindInfoView. Type 23 gets the official-news layout.
            if (type == 21 || type == -2) {
                return 2;
            } else if (type == 23) {
                return 3;
            }
        }
        return isSentByMe(cursor) ? 1 : isUnparsedMessage(cursor) ? 2 : 0;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int type = resolveItemType(cursor);
        // Uses the same classification as getItemViewType, so each inflated layout matches the
        // view type the list will recycle it under.
        return type == 2 ? newInfoView(context, cursor, parent) :
                type == 3 ? newOfficialNewsView(context, cursor, parent) :
                        type == 1 ? newSentView(context, cursor, parent)
                                : newReceivedView(context, cursor, parent);
    }

    public View newSentView(Context context, Cursor cursor, ViewGroup parent) {
        // setViewResource changes the layout that super.newView inflates. It therefore has to be
        // set right before every inflation, because the four layouts share one field.
        setViewResource(R.layout.layout_personal_message_item_right);
        View v = super.newView(context, cursor, parent);
        // Side 1 marks a sent row. The holder is kept as the view's tag for reuse at bind time,
        // and long presses on the bubble go to this adapter.
        MessageViewHolder messageViewHolder = new MessageViewHolder(context, 1, v, this);
        messageViewHolder.bubbleView.setOnLongClickListener(this);
        v.setTag(messageViewHolder);
        return v;
    }

    public View newReceivedView(Context context, Cursor cursor, ViewGroup parent) {
        setViewResource(R.layout.layout_personal_message_item_left);
        View v = super.newView(context, cursor, parent);
        MessageViewHolder messageViewHolder = new MessageViewHolder(context, 0, v, this);
        messageViewHolder.bubbleView.setOnLongClickListener(this);
        v.setTag(messageViewHolder);
        return v;
    }

    /**
     * Info rows get no holder. bindInfoView finds their views by id each time.
     */
    public View newInfoView(Context context, Cursor cursor, ViewGroup parent) {
        setViewResource(R.layout.layout_chat_item_info_message);
        return super.newView(context, cursor, parent);
    }

    public View newOfficialNewsView(Context context, Cursor cursor, ViewGroup parent) {
        setViewResource(R.layout.layout_chat_item_offical_news);
        View v = super.newView(context, cursor, parent);
        // On official-news rows the whole row, not just a bubble, reports long presses to this
        // adapter.
        v.setOnLongClickListener(this);
        return v;
    }

    /**
     * 绑定红包、提示及无法解析的消息, 已处理时返回true
     */
    public boolean bindInfoView(View view, Context context, Cursor cursor) {
        // Handles three cases in turn: bonus rows (type 21), plain notices (type -2) and
        // unparsable messages. In each case it binds the time and returns true. Any other row
        // returns false without touching the view.
        int columnIndex = cursor.getColumnIndex("_conversation_type");
        boolean handled;
        if (columnIndex != -1 && cursor.getInt(columnIndex) == 21) {
            try {
                String text = cursor.getString(cursor.getColumnIndex("_conversation_text"));
                // The _mcontents_buf blob is decoded with ProtobufUtils. Only a content of type 64
                // makes the bonus link.
                MContents contents = ProtobufUtils.fromBytes(cursor.getBlob(cursor.getColumnIndex("_mcontents_buf")),
                        MContents.class);
                if (contents != null) {
                    MContent bonusSrc = contents.getMContentByType(64);
                    if (bonusSrc != null) {
                        SpannableString spannable = new SpannableString(text);
                        int length = text.length();
                        // The click span covers the last two characters. For a 10-character text
                        // it spans characters 8 and 9 (indexes 8 to 10).
                        spannable.setSpan(new BonusClickSpan(bonusSrc), length - 2, length,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        TextView extraText = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
                        extraText.setText(spannable);
                        extraText.setBackgroundResource(R.drawable.bg_chat_bonus);
                        applyInfoTextStyle(extraText);
                        extraText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bonus_item, 0, 0, 0);
                    }
                }
            } catch (Exception e) {
                // A decoding or span failure is only printed. The time is still bound and the row
                // still counts as handled.
                e.printStackTrace();
            }
            bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
            handled = true;
        } else if (columnIndex != -1 && cursor.getInt(columnIndex) == -2) {
            String text = cursor.getString(cursor.getColumnIndex("_conversation_text"));
            TextView extraText = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
            if (extraText != null) {
                // The background and drawables are set again on every bind because these views are
                // recycled. Without the reset, a former bonus row could keep its bonus background
                // and icon.
                extraText.setBackgroundResource(R.drawable.bg_chat_info);
                extraText.setText(text);
                applyInfoTextStyle(extraText);
                extraText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
            handled = true;
        } else if (isUnparsedMessage(cursor)) {
            // Unparsable messages show a localized update prompt. CampusTaskSpan makes its last
            // four characters clickable.
            String text = context.getString(R.string.chat_msg_update);
            SpannableString spannable = new SpannableString(text);
            int length = text.length();
            spannable.setSpan(new CampusTaskSpan(), length - 4, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView extraText = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
            if (extraText != null) {
                extraText.setText(spannable);
                extraText.setBackgroundResource(R.drawable.bg_chat_info);
                applyInfoTextStyle(extraText);
                extraText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Binds the rows that are no plain message (info or official news); true when one was bound.
     */
    public boolean bindSpecialMessage(View view, Context context, Cursor cursor) {
        // The || short-circuits, so official news is tried only when bindInfoView did not handle
        // the row.
        return bindInfoView(view, context, cursor) || bindOfficialNewsView(view, context, cursor);
    }

    protected void applyInfoTextStyle(TextView view) {
        // SpanClickMovement lets the click spans respond to taps. The padding of 10 dp horizontal
        // and 1.5 dp vertical is converted to pixels first.
        view.setMovementMethod(SpanClickMovement.getInstance());
        int horizontal = ConvertUtil.convertDpToPixel(10.0F);
        int vertical = ConvertUtil.convertDpToPixel(1.5F);
        view.setPadding(horizontal, vertical, horizontal, vertical);
    }

    /**
     * 绑定官方消息, 已处理时返回true
     */
    public boolean bindOfficialNewsView(View view, Context context, Cursor cursor) {
        boolean handled = false;
        int columnIndex = cursor.getColumnIndex("_conversation_type");
        if (columnIndex != -1 && cursor.getInt(columnIndex) == 23) {
            RecycleLinearView newsGroup = (RecycleLinearView) view.findViewById(R.id.id_offical_news_group);
            // This position tag is what onItemLongClick reads back to find the row.
            newsGroup.setTag(com.teltano.loochadroid.vr.R.id.position, Integer.valueOf(cursor.getPosition()));
            newsGroup.setOnItemClickListener(this);
            int idIndex = cursor.getColumnIndex("_id");
            // Without an _id column every news item gets id 0. Otherwise all items from this row
            // share the row's id.
            int id = idIndex != -1 ? cursor.getInt(idIndex) : 0;
            int bufIndex = cursor.getColumnIndex("_mcontents_buf");
            if (bufIndex != -1) {
                try {
                    MContents contents = ProtobufUtils.fromBytes(cursor.getBlob(bufIndex), MContents.class);
                    if (contents != null) {
                        // Each content's base is cast to SubSecretaryContentData. When the list is
                        // empty, setData is not called and the group keeps what it already shows.
                        int size = contents.contentList.size();
                        if (size > 0) {
                            SubSecretaryContentData[] items = new SubSecretaryContentData[size];
                            for (int i = 0; i < size; i++) {
                                items[i] = (SubSecretaryContentData) contents.contentList.get(i).getBase();
                                items[i].id = id;
                            }
                            newsGroup.setData(items);
                        }
                    }
                } catch (Exception e) {
                    // a broken buffer leaves the news group unfilled
                }
            }
            // The time is bound whether or not the buffer decoded.
            bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
            handled = true;
        }
        return handled;
    }

    /**
     * Holds a message row's views. side is 0 for received and 1 for sent. The four ViewStubs are
     * inflated only when a row first needs a card, answer options or a report bar.
     */
    protected static class MessageViewHolder {
        public Context context;
        public ImageView statusView;
        public TextView timeView;
        public TextView nameView;
        public UserAvatarView avatarView;
        public View bubbleView;
        public ChatMessageHolder contentHolder;
        public int side;
        /**
         * Starts at -1 and is passed to bindTextMessage. In bindContent the value 1 routes a text
         * row to the sensitive report bar instead of the ordinary one.
         */
        public int mode = -1;
        /**
         * Each stub field is set to null after its inflate attempt, because a ViewStub can be
         * inflated only once.
         */
        public ViewStub cardStub;
        public ViewStub answerStub;
        public ViewStub reportStub;
        public ViewStub sensitiveStub;
        public String messageId;
        public UserCardHolder cardHolder;
        public AnswerOptionsHolder answerHolder;
        public ReportHolder reportHolder;
        public SensitiveReportHolder sensitiveHolder;
        private int paddingSmall;
        private int paddingLarge;

        public MessageViewHolder(Context context, int side, View base, ChatMessageHolder.ChatItemListener chatItemListener) {
            this.side = side;
            this.context = context;
            timeView = (TextView) base.findViewById(R.id.id_item_time);
            avatarView = (UserAvatarView) base.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
            nameView = (TextView) base.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
            bubbleView = base.findViewById(R.id.id_item_group);
            statusView = (ImageView) base.findViewById(R.id.id_item_status);
            contentHolder = new ChatMessageHolder(context, base, chatItemListener);
            answerStub = (ViewStub) base.findViewById(R.id.id_answer_options);
            cardStub = (ViewStub) base.findViewById(R.id.id_chat_stub_card);
            reportStub = (ViewStub) base.findViewById(com.teltano.loochadroid.R.id.id_report_stub);
            sensitiveStub = (ViewStub) base.findViewById(R.id.id_report_sensitive_stub);
            // The two paddings are read once from dimensions. applyBubbleStyle puts the large one
            // on the bubble's tail side.
            paddingSmall = context.getResources().getDimensionPixelSize(R.dimen.chat_item_padding);
            paddingLarge = context.getResources().getDimensionPixelSize(R.dimen.chat_item_padding_large);
        }

        public void applyBubble(boolean chat) {
            // This is the same as a chat or no-background bubble with padding and no white fill.
            applyChatBubbleDefault(chat, true);
        }

        public void applyChatBubble(boolean chat, boolean fillBg) {
            BubbleStyle bubbleStyle = chat ? BubbleStyle.Chat : null;
            // Padding is always on here. fillBg is passed through.
            applyBubbleStyle(bubbleStyle, true, fillBg);
        }

        public void applyChatBubbleDefault(boolean chat, boolean fillBg) {
            BubbleStyle bubbleStyle = chat ? BubbleStyle.Chat : null;
            // The second argument reaches applyBubbleStyle as its padding flag, and the white fill
            // stays off.
            applyBubbleStyle(bubbleStyle, fillBg);
        }

        public void applyBubbleStyle(BubbleStyle style, boolean padding) {
            applyBubbleStyle(style, padding, false);
        }

        public void applyBubbleStyle(BubbleStyle style, boolean padding, boolean fillBg) {
            boolean incoming = side == 0;
            if (style != null) {
                if (fillBg) {
                    // With fillBg, outgoing bubbles keep the style's outgoing drawable. Incoming
                    // bubbles get the white chat drawable whatever style was given.
                    bubbleView.setBackgroundResource(!incoming ? style.backgroundOut : R.drawable.ic_pmessage_chat_income_bg_white);
                } else {
                    bubbleView.setBackgroundResource(incoming ? style.backgroundIncome : style.backgroundOut);
                }
            } else {
                // A null style removes the background entirely.
                bubbleView.setBackgroundDrawable(null);
            }
            if (padding) {
                // The larger padding goes on the left of incoming bubbles and on the right of
                // outgoing ones. Top and bottom use the small padding.
                bubbleView.setPadding(
                        incoming ? paddingLarge : paddingSmall,
                        paddingSmall,
                        incoming ? paddingSmall : paddingLarge,
                        paddingSmall);
            } else {
                bubbleView.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * This variant uses fixed dp paddings instead of dimension resources. Incoming is 7 left
         * and 1.6 right, outgoing is 1.6 left and 6 right, with 2 top and 1.4 bottom. bindContent
         * uses it for gift rows.
         */
        public void applyBubbleStyle(BubbleStyle style) {
            boolean incoming = side == 0;
            if (style != null) {
                bubbleView.setBackgroundResource(incoming ? style.backgroundIncome : style.backgroundOut);
            } else {
                bubbleView.setBackgroundDrawable(null);
            }
            bubbleView.setPadding(incoming ? ConvertUtil.convertDpToPixel(7.0f) : ConvertUtil.convertDpToPixel(1.6f),
                    ConvertUtil.convertDpToPixel(2.0f),
                    incoming ? ConvertUtil.convertDpToPixel(1.6f) : ConvertUtil.convertDpToPixel(6.0f),
                    ConvertUtil.convertDpToPixel(1.4f));
        }


        public boolean ensureCardInflated() {
            // The holder is created at most once per row view. The stub is dropped after the first
            // attempt, so a failed inflation is not retried and the method then keeps returning
            // false.
            if (cardHolder == null && cardStub != null) {
                View card = cardStub.inflate();
                if (card != null) {
                    cardHolder = new UserCardHolder(this.context, card);
                }
                cardStub = null;
            }
            return cardHolder != null;
        }

        public boolean ensureAnswerInflated() {
            if (answerHolder == null && answerStub != null) {
                View answer = answerStub.inflate();
                if (answer != null) {
                    answerHolder = new AnswerOptionsHolder(this.context, answer);
                }
                answerStub = null;
            }
            return answerHolder != null;
        }

        public boolean ensureReportInflated() {
            if (reportHolder == null && reportStub != null) {
                View report = reportStub.inflate();
                if (report != null) {
                    reportHolder = new ReportHolder(this.context, report);
                }
                reportStub = null;
            }
            return reportHolder != null;
        }

        public Boolean ensureSensitiveInflated(String content) {
            // The content text chooses the report description only when the bar is first inflated.
            // Later binds with other texts keep that first description.
            if (sensitiveHolder == null && sensitiveStub != null) {
                View report = sensitiveStub.inflate();
                if (report != null) {
                    if (report != null) {
                        sensitiveHolder = new SensitiveReportHolder(this.context, report, content);
                    }
                    sensitiveStub = null;
                }
            }
            // This returns a boxed Boolean, which bindContent unboxes in its && test.
            return sensitiveHolder != null ? true : false;
        }

        public void hideSensitiveReport() {
            // This does nothing if the sensitive bar was never inflated.
            if (sensitiveHolder != null) {
                sensitiveHolder.setVisible(false);
            }
        }

        /**
         * 挑战答题Holder
         */
        class AnswerOptionsHolder implements View.OnClickListener {
            public TextView questionView;
            public TextView answerA;
            public TextView answerB;
            public TextView answerC;
            public TextView answerD;
            public Context context;
            public View container;
            private OnAnswerClickListener listener;

            public AnswerOptionsHolder(Context context, View alter) {
                this.container = alter;
                this.context = context;
                questionView = (TextView) alter.findViewById(R.id.id_question);
                answerA = (TextView) alter.findViewById(R.id.id_answer_a);
                answerB = (TextView) alter.findViewById(R.id.id_answer_b);
                answerC = (TextView) alter.findViewById(R.id.id_answer_c);
                answerD = (TextView) alter.findViewById(R.id.id_answer_d);
                // The tags "0" to "3" record each option's index as a string, for the click
                // listener to read.
                answerA.setTag(com.teltano.loochadroid.vr.R.id.position, "" + 0);
                answerB.setTag(com.teltano.loochadroid.vr.R.id.position, "" + 1);
                answerC.setTag(com.teltano.loochadroid.vr.R.id.position, "" + 2);
                answerD.setTag(com.teltano.loochadroid.vr.R.id.position, "" + 3);
                answerA.setOnClickListener(this);
                answerB.setOnClickListener(this);
                answerC.setOnClickListener(this);
                answerD.setOnClickListener(this);
            }

            public void setVisible(boolean visible) {
                container.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            public void bindOptions(String question, List<String> options,
                                    OnAnswerClickListener answerClickListener,
                                    Object object) {
                listener = answerClickListener;
                // If no mentions are parsed, the question keeps its raw text and loses its
                // movement method. TextFormatUtil then formats it either way.
                SpannableString spannableString = AtMentionUtils.parseMentions(question);
                if (spannableString != null) {
                    question = spannableString.toString();
                } else {
                    questionView.setMovementMethod(null);
                }
                spannableString = TextFormatUtil.format(spannableString, question, context);
                questionView.setText(spannableString);
                // All four options are hidden first, then shown in order up to the list size. With
                // two options, A and B show and C and D stay hidden. Options past the fourth are
                // ignored, and a null list hides all four.
                int size = options != null ? options.size() : 0;
                if (answerA != null && answerB != null && answerC != null && answerD != null) {
                    answerA.setVisibility(View.GONE);
                    answerB.setVisibility(View.GONE);
                    answerC.setVisibility(View.GONE);
                    answerD.setVisibility(View.GONE);
                    // Every option carries the same object tag, so the listener can tell which
                    // message was answered.
                    answerA.setTag(R.id.object, object);
                    answerB.setTag(R.id.object, object);
                    answerC.setTag(R.id.object, object);
                    answerD.setTag(R.id.object, object);
                    if (size > 0) {
                        answerA.setText(options.get(0));
                        answerA.setVisibility(View.VISIBLE);
                    }
                    if (size > 1) {
                        answerB.setText(options.get(1));
                        answerB.setVisibility(View.VISIBLE);
                    }
                    if (size > 2) {
                        answerC.setText(options.get(2));
                        answerC.setVisibility(View.VISIBLE);
                    }
                    if (size > 3) {
                        answerD.setText(options.get(3));
                        answerD.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onClick(View v) {
                // Clicks do nothing until bindOptions has set a listener.
                if (listener != null) {
                    listener.onItemClick(v);
                }
            }
        }

        /**
         * 举报Holder
         */
        class ReportHolder implements View.OnClickListener {
            public Context context;
            public View view;
            public TextView reportButton;
            public String commentId;
            public String reportMsg;
            public String publisherId;
            public int reportType;

            public ReportHolder(Context context, View alter) {
                this.context = context;
                this.view = alter;
                reportButton = (TextView) alter.findViewById(com.teltano.loochadroid.R.id.id_report_btn);
                reportButton.setOnClickListener(this);

                // The label is the str_report_desc format filled with ConvertUtil.getReportDesc().
                String content = context.getString(com.teltano.loochadroid.R.string.str_report_desc, ConvertUtil.getReportDesc());
                SpannableString spannable = new SpannableString(content);
                // Only the last two characters take the opaque colour 0xFF02B8CD. For a
                // 12-character label these are the characters at indexes 10 and 11.
                spannable.setSpan(new ForegroundColorSpan(0xFF02B8CD), content.length() - 2, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                reportButton.setText(spannable);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == com.teltano.loochadroid.R.id.id_report_btn) {
                    // The report goes out as a CacheSpaceComment carrying whatever bindContent
                    // last set on the four fields. Unset fields remain null or 0.
                    CacheComment comment = new CacheSpaceComment();
                    comment.publisherId = this.publisherId;
                    comment.comment_id = this.commentId;
                    comment.reportType = this.reportType;
                    comment.reportMsg = this.reportMsg;
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", comment);
                    new CommentReportAction().handleIntent(intent, context, null);
                }
            }

            public void setVisible(boolean visible) {
                if (view != null) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * This works like ReportHolder. The difference is that its label depends on whether the
         * given content matches ConvertUtil's report pattern.
         */
        class SensitiveReportHolder implements View.OnClickListener {
            public Context context;
            public View view;
            public TextView reportButton;
            public String commentId;
            public String reportMsg;
            public String publisherId;
            public int reportType;

            public SensitiveReportHolder(Context context, View alter, String content) {
                this.context = context;
                this.view = alter;
                reportButton = (TextView) alter.findViewById(com.teltano.loochadroid.R.id.id_report_btn);
                reportButton.setOnClickListener(this);

                String param = ConvertUtil.isMatchReportRegex(content) ? ConvertUtil.getReportSensitiveAndWsDesc() : ConvertUtil.getReportSensitiveDesc();
                // The content parameter is reused to hold the finished label text.
                content = context.getString(com.teltano.loochadroid.R.string.str_report_desc, param);
                SpannableString spannable = new SpannableString(content);
                spannable.setSpan(new ForegroundColorSpan(0xFF02B8CD), content.length() - 2, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                reportButton.setText(spannable);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == com.teltano.loochadroid.R.id.id_report_btn) {
                    CacheComment comment = new CacheSpaceComment();
                    comment.publisherId = this.publisherId;
                    comment.comment_id = this.commentId;
                    comment.reportType = this.reportType;
                    comment.reportMsg = this.reportMsg;
                    Intent intent = new Intent();
                    intent.putExtra("cache_element", comment);
                    new CommentReportAction().handleIntent(intent, context, null);
                }
            }

            public void setVisible(boolean visible) {
                if (view != null) {
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }

        /**
         * A small user card. Clicks on the card or on its status line are forwarded to the avatar
         * through performClick.
         */
        class UserCardHolder implements View.OnClickListener {
            public View rootView;
            public UserAvatarView avatarView;
            public TextView nameView;
            public TextView schoolView;
            public TextView statusView;
            public Context context;

            public UserCardHolder(Context context, View alter) {
                super();
                this.context = context;
                this.rootView = alter;
                avatarView = (UserAvatarView) alter.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
                nameView = (TextView) alter.findViewById(com.teltano.loochadroid.vr.R.id.id_name);
                schoolView = (TextView) alter.findViewById(R.id.id_school);
                statusView = (TextView) alter.findViewById(R.id.id_status);
                rootView.setOnClickListener(this);
                if (statusView != null)
                    statusView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (avatarView != null) {
                    avatarView.performClick();
                }
            }

            /**
             * userBrief must not be null, since its display name is read directly.
             */
            public void bindUser(CacheUser userBrief, String schoolName) {
                avatarView.setCacheUser(userBrief);
                nameView.setText(userBrief.getDisplayName());
                schoolView.setText(schoolName);
            }

            public void setVisible(boolean visible) {
                if (rootView != null) {
                    rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }

            /**
             * This makes the status visible. Nothing in this holder hides it again.
             */
            public void setStatus(String statusMsg) {
                if (statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                    statusView.setText(statusMsg);
                }
            }
        }

    }

    /**
     * Swaps the cursor. When scrolling to the end, the view and height caches are reset because
     * cached positions no longer match the new rows.
     */
    public void changeCursorAndScroll(Cursor result, boolean scrollToEnd) {
        super.changeCursor(result);
        if (scrollToEnd) {
            viewCache = new LruCache<Integer, View>(15);
            heightCache.clear();
        }
        // In animation mode, mContext must be an ActSlidingFrame. Interaction is locked now and
        // unlocked 800 ms later, and animating is cleared at the same time.
        if (inAnimationMode) {
            ((ActSlidingFrame) mContext).lockInteraction();
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ActSlidingFrame) mContext).unlockInteraction();
                    animating = false;
                }
            }, 800);
        }
    }

    protected void cacheAndAnimate(final View convertView, final int position) {
        // The position tag and cache entries let onItemAnimationStart find rows by position.
        convertView.setTag(R.id.id_position, position);
        viewCache.put(position, convertView);
        // Passing 0 for both specs measures the row with no size limits, so the stored height is
        // its natural height.
        convertView.measure(0, 0);
        heightCache.put(position, convertView.getMeasuredHeight());
        // left is 1 when the item count has not changed since the animation started, which moves
        // the skipped range down by one. With start 3 and end 8, rows 4 to 8 are skipped when left
        // is 1, and rows 3 to 7 are skipped when left is 0.
        int left = cachedCount == getCount() ? 1 : 0;
        if (inAnimationMode) {
            if (animating) {
                if (position >= animEndPos + left || position < animStartPos + left) {
                    AnimationSet anim = new AnimationSet(mContext, null);
                    anim.setFillBefore(true);
                    anim.setDuration(400);
                    // Each row's start is delayed 50 ms per step from the row after the selected
                    // one. For selectedPos 5, row 10 starts after |10 - 6| * 50 = 200 ms.
                    anim.setStartOffset(Math.abs(position - selectedPos - 1) * 50);
                    anim.setInterpolator(new DecelerateInterpolator());
                    // Rows at or above the selected one slide in from 200 dp above, and rows below
                    // it from 200 dp below. They fade in from 0 to 1 alpha over the same 400 ms.
                    TranslateAnimation tAnim = new TranslateAnimation(0, 0, position <= selectedPos ? -1 * CommonTextUtils.dpToPx(mContext, 200) : CommonTextUtils.dpToPx(mContext, 200), 0);
                    tAnim.setFillBefore(true);
                    tAnim.setDuration(400);
                    anim.addAnimation(tAnim);
                    AlphaAnimation aAnim = new AlphaAnimation(0.0f, 1.0f);
                    aAnim.setFillBefore(true);
                    aAnim.setDuration(400);
                    anim.addAnimation(aAnim);
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // After the set ends, the view's animation is cleared in a runnable
                            // posted to the list.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    convertView.clearAnimation();
                                }
                            });
                        }

                    });
                    // Any running animation is cleared first, so a recycled row does not keep an
                    // old one.
                    convertView.clearAnimation();
                    convertView.startAnimation(anim);
                }
            }
        }
    }

    @Override
    public void onItemAnimationStart(int position) {
        // The lock taken here is released by the delayed runnable in changeCursorAndScroll. If the
        // selected view is not cached or has no height yet, only the flags change and nothing
        // moves.
        inAnimationMode = true;
        pendingReset = false;
        animating = true;
        animStartPos = animEndPos = -1;
        selectedPos = position;
        ((ActSlidingFrame) mContext).lockInteraction();
        View selected = viewCache.get(position);
        if (selected != null) {
            int selectedViewHeight = selected.getHeight();
            if (selectedViewHeight > 0) {
                int animTotalDist = 0;
                // The scan looks at no more than 10 rows from lastVisible and stops at the item
                // count. Rows with no cached height are skipped.
                for (int i = lastVisible; i < Math.min(lastVisible + 10, getCount()); i++) {
                    if (heightCache.containsKey(i)) {
                        View iter = viewCache.get(i);
                        int h = heightCache.get(i);
                        if (h > 0) {
                            // The last visible row, if its view is cached, counts only the part
                            // hanging below the list's bottom. Other rows count their full cached
                            // height.
                            if (iter == null || i != lastVisible) {
                                // The total is capped at the selected height. For example, with a
                                // 300 px selected row, a last row 50 px below the bottom and next
                                // rows of 120 and 200 px, the sum reaches 370 and is capped at
                                // 300, with overflowed set.
                                if (animTotalDist + h >= selectedViewHeight) {
                                    overflowed = true;
                                    animTotalDist = selectedViewHeight;
                                    break;
                                } else {
                                    animTotalDist += h;
                                }
                            } else {
                                animTotalDist += iter.getBottom() - listView.getBottom();
                            }
                        }
                    }
                }
                // Distances under 20 px are treated as 0, so rows below do not make a tiny
                // movement.
                animTotalDist = animTotalDist < 20 ? 0 : animTotalDist;

                /** Animate the lower views **/
                if (animTotalDist > 0) {
                    // Rows from the one after the selected one to the last visible row move up by
                    // the total, staggered 50 ms per step. With a total of 170 px and a 300 px
                    // selected row, they move up 170 px.
                    for (int i = position + 1; i < Math.min(lastVisible + 1, getCount()); i++) {
                        View iter = viewCache.get(i);
                        if (iter != null) {
                            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -animTotalDist);
                            anim.setDuration(400);
                            anim.setFillAfter(true);
                            anim.setStartOffset(Math.abs(i - position) * 50);
                            anim.setInterpolator(new DecelerateInterpolator());
                            iter.startAnimation(anim);
                            animEndPos = i;
                        }
                    }
                }

                /** Animate the upper views **/
                if (selectedViewHeight > animTotalDist) {
                    for (int i = firstVisible; i < position; i++) {
                        View iter = viewCache.get(i);
                        if (iter != null) {
                            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, selectedViewHeight - animTotalDist);
                            anim.setDuration(400);
                            anim.setFillAfter(true);
                            anim.setStartOffset(Math.abs(i - position) * 50);
                            anim.setInterpolator(new DecelerateInterpolator());
                            iter.startAnimation(anim);
                            if (-1 == animStartPos) {
                                animStartPos = i;
                            }
                        }
                    }
                }

                // When no upper or lower row was animated, the range falls back to the visible
                // edges.
                if (-1 == animStartPos) {
                    animStartPos = firstVisible;
                }

                if (-1 == animEndPos) {
                    animEndPos = lastVisible;
                }

                // cacheAndAnimate uses this count snapshot to tell whether rows were added or
                // removed since the animation started.
                cachedCount = getCount();
            }
        }
    }

    @Override
    public void onItemAnimationEnd(String message, String action) {
    }

    @Override
    public void onStateChanged(MusicService.State newState, MusicService.Locale newLocal, CacheFile newCache) {
        this.playState = newState;
        this.locale = newLocal;
        this.cacheFile = newCache;
        // The whole list is rebound so music rows pick up the new state, locale and file.
        notifyDataSetChanged();
    }

    protected SyncFile findSyncFile(MContents contents, int type) {
        // Returns the first type 7 content whose file type equals the requested one, or null.
        // Callers here ask for 3 for images and locations, 5 for video, 6 for voice and 4 for
        // music.
        if (contents != null && contents.contentList != null && !contents.contentList.isEmpty()) {
            for (MContent content : contents.contentList) {
                int contentType = ConvertUtil.stringToInt(content.getType());
                if (contentType == 7) {
                    SyncFile file = (SyncFile) content.getBase();
                    if (null != file && ConvertUtil.stringToInt(file.type) == type) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    protected abstract void bindTimeView(Cursor cursor, TextView view);

    protected void updateTimeLabel(TextView textView, long time, String messageStart, long preTime, String preMessage) {
        // Nothing is set unless both message strings are non-null. Once a timestamp is in
        // shownTimes, its label stays visible on every rebind.
        if (messageStart != null && preMessage != null) {
            if (!shownTimes.contains(time)) {
                // A time equal to the previous one is shown. Otherwise it is shown 1 minute or
                // more later if the messages differ, or 10 minutes or more later in any case. For
                // a previous time of 10:00, a same-text message at 10:03 is hidden, a different
                // one at 10:03 is shown, and any message at 10:12 is shown.
                if (time == preTime) {
                    shownTimes.add(time);
                } else if (preTime + 1 * 60 * 1000 <= time
                        && !messageStart.equals(preMessage)) {
                    shownTimes.add(time);
                } else if (preTime + 10 * 60 * 1000 <= time) {
                    shownTimes.add(time);
                }
            }
            textView.setText(DateUtil.formatMonthDayTime(time));
            textView.setVisibility(shownTimes.contains(time) ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean isExpired(long expired) {
        // Returns true once 5 seconds or more have passed since the given time. Three seconds
        // later it returns false, and exactly 5000 ms later it returns true.
        return System.currentTimeMillis() - expired < 5 * 1000 ? false : true;
    }

    /**
     * Timestamps whose label is visible. It grows across binds and is not cleared in this class.
     */
    protected HashSet<Long> shownTimes = new HashSet<>();


    protected PMContent toContent(Cursor cursor) {
        // A new PMContent is built from the current cursor row on each call.
        PMContent pmContent = new PMContent();
        pmContent.fromCursor(cursor);
        return pmContent;
    }

    /**
     * Hides any stale report bars, then works out a preview url, trying the image thumbnail, then
     * the video thumbnail, then a local video file that exists on disk. Branches that set their
     * own bubble return early, and the rest fall through to the final bubble step, which uses
     * needChatBg, needPadding and fillBg.
     */
    protected void bindContent(
            final MessageViewHolder holder,
            final String messageId,
            final PMContent content,
            CacheUser user,
            int position) {

        // By default a row gets a chat background with padding and no white fill. Branches switch
        // these off as needed.
        boolean needChatBg = true, needPadding = true, fillBg = false;
        // The sensitive bar is hidden first because the holder may come from a row that showed it.
        holder.hideSensitiveReport();

        String text = content.text_message, url = content.thumb_1_url;
        if (TextUtils.isEmpty(url)) {
            url = content.video_thumb_1_url;
        }

        if (TextUtils.isEmpty(url)) {
            SyncFile file = findSyncFile(content.mMContents, 5);
            if (file != null && !TextUtils.isEmpty(file.uri)) {
                // The local file is used only if it still exists on disk.
                if (new File(file.uri).exists()) {
                    url = file.uri;
                }
            }
        }

        int type = content.conversationType;
        int extraMType = content.getExtra_mcontent_type();
        MContents mContents = content.mMContents;
        String challengeOrCheckAlready = null;

        // Only received rows with extra type 43 get a button label. Types 11 and 13 get challenge,
        // 12 gets despise, and anything else gets go.
        if (holder.side == 0) {
            if (extraMType == 43) {
                if (type == 11 || type == 13) {
                    challengeOrCheckAlready = mContext.getString(R.string.str_challenge_ta);
                } else if (type == 12) {
                    challengeOrCheckAlready = mContext.getString(R.string.str_despise_ta);
                } else {
                    challengeOrCheckAlready = mContext.getString(R.string.str_goto);
                }
            }
        }
        holder.contentHolder.setItemPosition(position);
        if (holder.reportHolder != null) {
            holder.reportHolder.setVisible(false);
        }

        // If the type 77 content is missing, nothing is bound here and the row falls to the final
        // bubble step with a default chat bubble.
        if (type == 33 || extraMType == 77) {
            MContent fileMCnent = content.getMContentByType(77);
            if (fileMCnent != null) {
                SFLevel sfLevel = (SFLevel) fileMCnent.getBase();
                holder.contentHolder.bindSunFlowerLevel(sfLevel, fileMCnent.getMessage(), mContents);
                holder.applyBubbleStyle(BubbleStyle.Share, true);
                return;
            }
        } else if (type == 27) {
            MContent shareSrc = content.getMContentByType(70);
            if (shareSrc != null) {
                ShareContent shareContent = (ShareContent) shareSrc.getBase();
                if (shareContent != null) {
                    // bindShareMessage's result picks Redirect over Share. This pattern repeats in
                    // every share-like branch below.
                    holder.applyBubbleStyle(holder.contentHolder.bindShareMessage(shareContent.title, shareContent.icon,
                            shareContent.desc, shareContent.button, mContents) ? BubbleStyle.Redirect : BubbleStyle.Share, true);
                    return;
                }
            }
        } else if (content.conversationType == 29 || extraMType == 55) {
            // Gift rows use the fixed-dp bubble variant.
            holder.contentHolder.bindGiftMessage(holder.side == 0, content.mMContents, user);
            holder.applyBubbleStyle(BubbleStyle.Share);
            return;
        } else if (type == 20 || extraMType == 20) {
            holder.contentHolder.bindBonusMessage(holder.side == 0, text, mContents, user);
            // Bonus rows get no background and zero padding, because the second false turns
            // padding off.
            holder.applyChatBubbleDefault(false, false);
            return;
        } else if (type == 9 || type == 10) {
            int prefix = type == 10 ?
                    R.string.share_topic_message_pre : R.string.share_message_pre;
            String title = mContext.getString(prefix);
            // All whitespace, including line breaks, is removed before trimAtSuffix runs. A
            // 100-character result is cut to 80 characters plus the ellipsis string.
            String statusId = AtMentionUtils.trimAtSuffix(text == null ? null : text.trim().replaceAll("\\r\\n|\\r|\\n|\\s", ""));
            if (statusId != null && statusId.length() > 80) {
                statusId = statusId.substring(0, 80) + mContext.getResources().getString(com.teltano.loochadroid.R.string.one_char_with_three_dot);
            }
            if (TextUtils.isEmpty(url) && extraMType == 34) {
                // When there is no preview url and extra type 34 is present, that content's
                // message is used as the url.
                url = content.mMContents.getMContentByType(34).getMessage();
            }
            holder.applyBubbleStyle(holder.contentHolder.bindShareMessage(title, url, statusId,
                    challengeOrCheckAlready, mContents) ? BubbleStyle.Redirect : BubbleStyle.Share, true);
            return;
        } else if (type == 14) {
            String title = mContext.getString(R.string.share_message_pre);
            // Topic shares keep their whitespace and are cut at 150 characters, not 80.
            text = AtMentionUtils.trimAtSuffix(text);
            if (text != null && text.length() > 150) {
                text = text.substring(0, 150) + mContext.getResources().getString(com.teltano.loochadroid.R.string.one_char_with_three_dot);
            }
            holder.applyBubbleStyle(holder.contentHolder.bindShareMessage(title,
                    url, text, challengeOrCheckAlready, mContents) ? BubbleStyle.Redirect : BubbleStyle.Share, true);
            return;
        } else if (type == 16) {
            MContent emojiSrc = content.getMContentByType(45);
            if (emojiSrc != null) {
                Emoji emoji = (Emoji) emojiSrc.getBase();
                if (emoji != null) {
                    // The animated and still images share emoji.src as a base name with .gif and
                    // .png added. The size strings are parsed to ints, and the row is drawn
                    // without a chat background.
                    holder.contentHolder.bindDynamicEmojiMessage(emoji.src + ".gif", emoji.src + ".png"
                            , ConvertUtil.stringToInt(emoji.width), ConvertUtil.stringToInt(emoji.height));
                    needChatBg = false;
                }
            }
        } else if (type == 31) {
            MContent emojiSrc = content.getMContentByType(76);
            if (emojiSrc != null) {
                Emoji emoji = (Emoji) emojiSrc.getBase();
                if (emoji != null) {
                    needChatBg = false;
                    // user must not be null here, since its userId is read.
                    holder.contentHolder.bindCustomEmojiMessage(emoji, user.userId);
                }
            }
        } else if (type == 17
                || content.getExtra_mcontent_type() == 17) {
            // A type 3 file's uri replaces the preview url when present.
            SyncFile file = findSyncFile(content.mMContents, 3);
            if (file != null && !TextUtils.isEmpty(file.uri)) {
                url = file.uri;
            }
            // For received rows, a type 20 content carrying the sender's id, name and avatar is
            // appended to the contents list in place before binding.
            if (holder.side == 0) {
                MContent mContent = new MContent();
                mContent.setType(String.valueOf(20));
                UserEntity userEntity = new UserEntity(user.userId, user.name, user.avatar);
                mContent.setObject_data(userEntity);
                mContents.contentList.add(mContent);
            }
            holder.contentHolder.bindLocationMessage(text, url, mContents);
        } else if (type == 19
                || content.getExtra_mcontent_type() == 19) {
            // On sent rows the logged-in user is shown instead of the passed user.
            if (holder.side != 0) {
                User loginUser = LoochaCookie.getLoginUser();
                user = new CacheUser(loginUser.getId(), loginUser.name, loginUser.avatar);
            }
            holder.applyBubbleStyle(BubbleStyle.Share, true);
            holder.contentHolder.bindNewUserMessage(user, holder.side != 0);
            return;
        } else if (extraMType == 59) {
            // Extra type 59 is drawn as a share with no title.
            holder.applyBubbleStyle(holder.contentHolder.bindShareMessage(null, url, text, challengeOrCheckAlready, mContents) ? BubbleStyle.Redirect : BubbleStyle.Share, true);

            return;
        } else if (type == 11) {

            // Types 11, 12 and 13 differ only in their title string.
            String name = mContext.getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_success);
            holder.applyBubbleStyle(holder.contentHolder.bindShareMessage(name, url, text, challengeOrCheckAlready, mContents) ? BubbleStyle.Redirect : BubbleStyle.Share, true);

            return;
        } else if (type == 12) {

            String name = mContext.getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_failed);
            holder.applyBubbleStyle(holder.contentHolder.bindShareMessage(name, url, text, challengeOrCheckAlready, mContents) ? BubbleStyle.Redirect : BubbleStyle.Share, true);

            return;
        } else if (type == 13) {

            String name = mContext.getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_despise);
            holder.applyBubbleStyle(holder.contentHolder.bindShareMessage(name, url, text, challengeOrCheckAlready, mContents) ? BubbleStyle.Redirect : BubbleStyle.Share, true);
            return;
        } else if (type == 24) {
            // Gossip images fall through to the default chat bubble.
            holder.contentHolder.bindGossipImageMessage(messageId, user.userId, content.mMContents);
        } else if (!TextUtils.isEmpty(challengeOrCheckAlready)) {
            String name = null;

            holder.applyBubbleStyle(holder.contentHolder.bindShareMessage(name, url, text, challengeOrCheckAlready, mContents) ? BubbleStyle.Redirect : BubbleStyle.Share, true);
            return;
        } else if (!TextUtils.isEmpty(url)) {
            int videoCount = content.getVideo_count();
            int pilCount = content.getPhoto_count();
            // A photo count above 0 makes the image thumbnail size apply. Otherwise the video
            // thumbnail size is used.
            boolean isImage = pilCount > 0;
            int width = isImage ? content.getThumb_1_w() : content.getVideo_thumb_1_w();
            int height = isImage ? content.getThumb_1_h() : content.getVideo_thumb_1_h();

            // When either dimension is missing, the thumbnail size is read from the matching
            // file's JSON meta_data.
            if (width <= 0 || height <= 0) {
                int syncFileType = isImage ? 3 : 5;
                SyncFile file = findSyncFile(content.mMContents, syncFileType);
                if (file != null && !TextUtils.isEmpty(file.meta_data)) {
                    FileMetaData metaData = JsonUtil.getObject(file.meta_data, FileMetaData.class);
                    if (metaData != null) {
                        width = metaData.thumbnailWidth;
                        height = metaData.thumbnailHeight;
                    }
                }
            }

            // Media rows have neither a chat background nor padding.
            needChatBg = false;
            holder.contentHolder.bindImageMessage(holder.side == 0, url, videoCount > 0, mContents, width, height);
            needPadding = false;

        } else if (!TextUtils.isEmpty(content.voice_url)) {
            try {
                SyncFile file = findSyncFile(mContents, 6);
                // A missing type 6 file makes this line throw, which sends the row to the catch
                // below.
                file.messageId = messageId;

                holder.contentHolder.bindVoiceMessage(holder.side == 0, file);
                needChatBg = false;
                needPadding = false;
            } catch (Exception e) {
                e.printStackTrace();
                // Without its file the row shows its text, not a recycled row's content.
                holder.contentHolder.bindTextMessage(text, holder.mode, holder.messageId, user);
                needPadding = true;
            }

        } else if (content.getMusic_count() > 0) {
            try {
                SyncFile syncFile = findSyncFile(mContents, 4);
                // The file is tagged with this row's message id before binding. If it is missing,
                // the row falls back to text as voice rows do.
                syncFile.messageId = messageId;

                holder.contentHolder.bindMusicMessage(content.music_name
                        , ConvertUtil.stringToLong(content.music_size), playState, locale, cacheFile, syncFile);
                needChatBg = true;
                // fillBg routes the row to applyChatBubble, so an incoming music bubble gets the
                // white background.
                fillBg = true;
            } catch (Exception e) {
                e.printStackTrace();
                holder.contentHolder.bindTextMessage(text, holder.mode, holder.messageId, user);
                needPadding = true;
            }
        } else {
            // These extra types replace the text with a side-specific string, and some received
            // variants insert the user's name. Other extra types keep the message text.
            switch (extraMType) {
                case 5:
                    if (holder.side == 1) {
                        text = mContext.getString(R.string.send_friend_response);
                    } else {
                        text = mContext.getString(R.string.receiver_friend_response);
                    }
                    break;
                case 37:
                    if (holder.side == 1) {
                        text = mContext.getString(R.string.send_sms_response_ok);
                    } else {
                        text = mContext.getString(R.string.receive_sms_response_ok, user.name);
                    }
                    break;
                case 38:
                    if (holder.side == 1) {
                        text = mContext.getString(R.string.send_sms_response_no);
                    } else {
                        text = mContext.getString(R.string.receive_sms_response_no, user.name);
                    }
                    break;
                case 39:
                    if (holder.side == 1) {
                        text = mContext.getString(R.string.send_sms_response_clear, user.name);
                    } else {
                        text = mContext.getString(R.string.receiver_sms_response_clear, user.name);
                    }
                    break;
            }
            // When there is no text, the conversation text is used instead.
            if (text == null) {
                text = content.conversationText;
            }
            holder.contentHolder.bindTextMessage(text, holder.mode, holder.messageId, user);

            // ensureSensitiveInflated runs only for mode 1. It fills and shows the sensitive bar,
            // and for other rows the sensitive bar is hidden.
            if (holder.mode == 1 && holder.ensureSensitiveInflated(text)) {
                holder.sensitiveHolder.commentId = messageId;
                holder.sensitiveHolder.publisherId = user.userId;
                holder.sensitiveHolder.reportType = 5;
                holder.sensitiveHolder.reportMsg = text;
                holder.sensitiveHolder.setVisible(true);
            } else {
                holder.hideSensitiveReport();
                // Non-admin senders get the ordinary report bar, shown only when the text matches
                // ConvertUtil's report pattern and hidden otherwise.
                if (!LoochaCookie.isAdminCampus(user.userId) && holder.ensureReportInflated()) {
                    if (ConvertUtil.isMatchReportRegex(text)) {
                        holder.reportHolder.commentId = messageId;
                        holder.reportHolder.publisherId = user.userId;
                        holder.reportHolder.reportType = 5;
                        holder.reportHolder.reportMsg = text;
                        holder.reportHolder.setVisible(true);
                    } else {
                        holder.reportHolder.setVisible(false);
                    }
                }
            }
        }
        // An image row reaches this point with needChatBg and needPadding both false, giving no
        // background and zero padding. A dynamic emoji row gets no background but keeps its
        // padding.
        if (fillBg) {
            holder.applyChatBubble(needChatBg, fillBg);
        } else {
            holder.applyChatBubbleDefault(needChatBg, needPadding);
        }
    }

    protected void startRotate(ImageView iv) {
        Animation animation = null;
        try {
            // Turns from 360 to 0 degrees about the view's centre, one full turn per second,
            // repeating without end. Failures are only printed.
            animation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.RESTART);
            iv.startAnimation(animation);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void stopRotate(ImageView iv) {
        // Clearing the animation stops the endless rotation started by startRotate.
        iv.clearAnimation();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        firstVisible = firstVisibleItem;
        // The last visible index is first + count - 1, capped at getCount(). For first 10 and
        // count 6 it is 15.
        lastVisible = Math.min(getCount(), firstVisibleItem + visibleItemCount - 1);
    }

}
