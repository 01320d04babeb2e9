package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheConversation;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.appui.ActCampusNotice;
import com.teltano.loochadroid.campuscloud.appui.ActChatRoom;
import com.teltano.loochadroid.campuscloud.appui.ActPersonalChat;
import com.teltano.loochadroid.campuscloud.ui.ActCategoryConversations;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.util.CampusActivityManager;

import java.util.ArrayList;

/**
 * The list of conversations (chats, group messages, chat rooms, notices), pinned ones first. A tap
 * opens the conversation, or the folder of a category; a long press offers to pin or delete it.
 * The rows are rebuilt when the notice state changes.
 */
public class AdapterConversations extends CursorAdapterBase<CacheConversation> implements MessageNoticeManager.NoticeObserver {

    /** The notice types that concern conversations. */
    private static final int[] NOTICE_TYPES = {1, 6, 11, 4, 13, 14};
    /** No category: the top level, where folders stand for their categories. */
    private static final int MODE_ALL = -1;

    private int mode = MODE_ALL;

    public AdapterConversations(Context context) {
        // The rows are built in newView, so no row layout is given.
        super(context, 0);
    }

    /** Shows the conversations of one category (the rows of a folder). */
    public void setMode(int category) {
        this.mode = category;
        notifyDataSetChanged();
    }

    @Override
    public CacheElement toElement(Cursor cursor) {
        CacheConversation conversation = new CacheConversation();
        conversation.fromCursor(cursor);
        return conversation;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(10 * density);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);
        RowHolder holder = new RowHolder();
        holder.avatar = new ImageView(context);
        holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = Math.round(48 * density);
        row.addView(holder.avatar, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        holder.name = new TextView(context);
        holder.name.setSingleLine();
        holder.name.setTextColor(Color.BLACK);
        texts.addView(holder.name);
        holder.message = new TextView(context);
        holder.message.setSingleLine();
        holder.message.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(holder.message);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout side = new LinearLayout(context);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setGravity(Gravity.END);
        holder.time = new TextView(context);
        side.addView(holder.time, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.unread = new TextView(context);
        holder.unread.setTextColor(Color.WHITE);
        holder.unread.setBackgroundColor(Color.RED);
        holder.unread.setPadding(padding / 2, 0, padding / 2, 0);
        side.addView(holder.unread, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(side);
        row.setTag(holder);
        row.setOnClickListener(clickListener);
        row.setOnLongClickListener(this);
        return row;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CacheConversation conversation = (CacheConversation) getCacheElement(cursor.getPosition());
        if (conversation == null) {
            return;
        }
        RowHolder holder = (RowHolder) view.getTag();
        view.setTag(R.id.cache_element, conversation);
        view.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
        view.setBackgroundColor(conversation.getTopUp() > 0 ? 0xFFF2F2F2 : Color.TRANSPARENT);
        // the campus secretary's news (BonusMessageProcessor) come from its fixed id with no name:
        // its row reads as CacheUser and AvatarPresenterImpl show that id
        boolean secretary = LoochaCookie.isCampusAdminId(conversation.id);
        // the group folder reads as the group messages; a group's row by its title (the group's name), not its last sender
        String name = secretary ? context.getString(R.string.str_recommend_post) : isFolder(conversation)
                ? context.getString(R.string.conversation_group_message) : conversation.getTitle();
        holder.name.setText(TextUtils.isEmpty(name) ? conversation.getName() : name);
        holder.message.setText(conversation.getMessage());
        long time = conversation.getTime();
        holder.time.setText(time > 0 ? DateUtils.getRelativeTimeSpanString(time) : "");
        int unread = isFolder(conversation) ? conversation.getAllUnread() : conversation.getUnread();
        holder.unread.setText(String.valueOf(unread));
        holder.unread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        if (secretary) {
            holder.avatar.setImageResource(R.drawable.ic_splendid_invitation);
        } else if (TextUtils.isEmpty(conversation.avatar)) {
            holder.avatar.setImageDrawable(null);
        } else {
            Glide.with(context).load(conversation.avatar).into(holder.avatar);
        }
    }

    /** At the top level the group messages' row (the query folds them into the newest) stands for their folder. */
    private boolean isFolder(CacheConversation conversation) {
        return mode == MODE_ALL && conversation.category == CacheConversation.CATEGORY_GROUP_MESSAGE;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object element = v.getTag(R.id.cache_element);
            if (element instanceof CacheConversation) {
                open((CacheConversation) element);
            }
        }
    };

    /** Opens the screen of the conversation: its chat, its group, or its folder. */
    private void open(CacheConversation conversation) {
        Intent intent;
        switch (conversation.category) {
            case CacheConversation.CATEGORY_GROUP_MESSAGE:
                if (isFolder(conversation)) {
                    intent = new Intent(mContext, ActCategoryConversations.class);
                    intent.putExtra("category", conversation.category);
                    intent.putExtra("title", mContext.getString(R.string.conversation_group_message));
                } else {
                    GroupOpener.openGroupById(mContext, conversation.id);
                    return;
                }
                break;
            case CacheConversation.CATEGORY_CHAT_ROOM:
                intent = new Intent(mContext, ActChatRoom.class);
                intent.putExtra("group_Id", conversation.id);
                break;
            case CacheConversation.CATEGORY_NOTICE:
                intent = new Intent(mContext, ActCampusNotice.class);
                break;
            case CacheConversation.CATEGORY_ANONYMOUS_CHAT:
                intent = new Intent(mContext, ActAnonymousMain.class);
                intent.putExtra("from_homepage", true);
                break;
            default:
                intent = new Intent(mContext, ActPersonalChat.class);
                intent.putExtra("userId", conversation.id);
                intent.putExtra("name", conversation.getName());
                intent.putExtra("avatar", conversation.avatar);
                // on the page of its messages (UserBlockPresenter): leaving it clears this row's count
                intent.putExtra("message_type", conversation.category == CacheConversation.CATEGORY_ACCOST ? 2 : 0);
                break;
        }
        CampusActivityManager.launchIntent(mContext, intent);
    }

    @Override
    public boolean showMenu(CacheConversation conversation, Integer position) {
        if (conversation == null) {
            return false;
        }
        ArrayList<Integer> items = new ArrayList<Integer>();
        items.add(conversation.getTopUp() > 0 ? R.string.menu_conversation_stick_cancel : R.string.menu_conversation_stick);
        items.add(R.string.menu_conversation_delete);
        Intent intent = new Intent();
        intent.putExtra("conversation", conversation);
        AdminActionMenu.showMenu(mContext, items, null, intent);
        return true;
    }

    @Override
    public int[] getObserverTypes() {
        return NOTICE_TYPES;
    }

    @Override
    public void onStatusChanged(boolean enabled) {
        // told on the thread that stored the message (MessageNoticeManager.enableType): the rows
        // are rebuilt on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    private static class RowHolder {
        ImageView avatar;
        TextView name;
        TextView message;
        TextView time;
        TextView unread;
    }
}
