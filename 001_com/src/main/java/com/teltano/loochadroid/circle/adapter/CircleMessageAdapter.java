/*
 * Binds circle chat messages from a database cursor into message rows, and handles the taps and
 * long-presses on them. Each row is turned into a cached CircleMessage by position. bindView fills
 * the row as the current user's side or the other sender's side, shows a send-status icon and
 * finally binds the time against the previous row. The status-icon click and the long-press menu
 * lead back into onClick and onMenuItemSelected, which resend through UploadManager or run delete
 * and add-emoji calls on BackgroundExecutor. The self flag, set through setSelf, widens who may
 * delete and changes the flag sent with the delete call.
 */
package com.teltano.loochadroid.circle.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.api.CommunityMessageApi;
import com.teltano.loochadroid.circle.cache.CircleMessage;
import com.teltano.loochadroid.circle.cache.CircleMessageAttach;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.provider.processor.UserEmotionProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.MenuDialogHelper;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class CircleMessageAdapter extends CircleMessageAdapter2 implements MenuDialogHelper.OnMenuItemSelectedListener {

    /**
     * Built with this adapter as its listener, so a choice in any menu it shows arrives in
     * onMenuItemSelected.
     */
    private MenuDialogHelper menu = new MenuDialogHelper(this);
    /**
     * Set through setSelf. When true, delete is offered on every message, and the delete call
     * passes !self to deleteMessage.
     */
    boolean self;

    public CircleMessageAdapter(Context context, ViewGroup vg) {
        super(context, vg);
    }

    // True when the message was sent by the current user
    @Override
    protected boolean isSentByMe(Cursor cursor) {
        // The logged-in id is the receiver of equals, so a null _user_id column simply yields
        // false.
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        return LoochaCookie.getLoochaUserId().equals(userId);
    }

    @Override
    public CacheElement toElement(Cursor cursor) {
        return createElement(cursor);
    }

    /**
     * Reads the cursor's current row into a fresh CircleMessage; toElement returns this, which is
     * why bindView can cast cached elements to CircleMessage.
     */
    public CircleMessage createElement(Cursor cursor) {
        CircleMessage message = new CircleMessage();
        message.fromCursor(cursor);
        return message;
    }

    @Override
    protected void bindTimeView(Cursor cursor, TextView timeView) {
        // Time and sender are read from the current row first, because the cursor is then stepped
        // back one row and is not moved forward again.
        long time = cursor.getLong(cursor.getColumnIndex("_time"));
        String self = String.valueOf(isSentByMe(cursor));
        // On the first row the cursor stays put, so the "previous" values equal the current ones;
        // for example time 1000 gives pretime 1000.
        if (!cursor.isFirst())
            cursor.moveToPrevious();
        long pretime = cursor.getLong(cursor.getColumnIndex("_time"));
        String pre_self = String.valueOf(isSentByMe(cursor));
        bindTime(timeView, time, self, pretime, pre_self);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // A true result means the row was fully bound elsewhere, so none of the message binding
        // below runs.
        if (bindExtraText(view,context,cursor)) {
            return;
        }

        // The element comes from the cache keyed by cursor position; when none exists the row is
        // left unbound.
        CircleMessage element = (CircleMessage) getCacheElement(Integer.valueOf(cursor.getPosition()));
        if (element == null) {
            return;
        }
        CircleMessageAttach circleMessageAttach = element.attach;
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        // These tags let onLongClick later read the message and its position straight from the
        // content view.
        if (holder != null
                &&holder.contentView!=null) {
            holder.contentView.setTag(R.id.cache_element, element);
            holder.contentView.setTag(R.id.position, cursor.getPosition());
        }
        // The sender, taken from the message, is handed to bindMessageContent on both sides.
        CacheUser mFrom = new CacheUser(element.userId, element.userName, element.avatar);
        // Side 1 is the own-message layout: its avatar comes from the logged-in user, not from the
        // message row.
        if (holder.side == 1) {
            User user = LoochaCookie.getLoginUser();
            CacheUser current = new CacheUser(user.getId(), user.name, user.avatar);
            holder.avatarView.load(user.avatar);
            holder.avatarView.setTag(R.id.cache_element, current);
            // A reused view may still be spinning from an earlier sending row, so the rotation and
            // click listener are cleared before the status is applied.
            stopRotate(holder.statusView);
            int status = element.getStatus();
            holder.statusView.setOnClickListener(null);
            // Status -1 shows a spinning sending icon with no message tag, so onClick returns
            // early for it. Status 1 shows the failed icon with the message tagged for resend. Any
            // other status hides the icon.
            if (status == -1) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_pm_sending);
                holder.statusView.setTag(R.id.cache_element, null);
                startRotate(holder.statusView);
            } else if (status == 1) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_pm_failed);
                holder.statusView.setTag(R.id.cache_element, element);
                holder.statusView.setOnClickListener(this);
            } else {
                holder.statusView.setVisibility(View.INVISIBLE);
                holder.statusView.setImageResource(0);
            }
        } else if (holder.side == 0) {
            // Side 0 is another member's message: the avatar is clickable and the sender name is
            // shown.
            CacheUser from = new CacheUser(element.userId, element.userName, element.avatar);
            holder.avatarView.setClickable(true);
            holder.avatarView.load(element.avatar);
            holder.avatarView.setTag(R.id.cache_element, from);

            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(element.userName);

        }

        bindMessageContent(holder, String.valueOf(element.messageId), circleMessageAttach,
                mFrom, element.getStatus());
        // Runs last because bindTimeView leaves the cursor moved back one row.
        bindTimeView(cursor, holder.timeView);
    }

    /**
     * Only the status icon is handled; it carries a message only in the failed state set in
     * bindView.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_item_status) {
            final CircleMessage msg = (CircleMessage) v.getTag(R.id.cache_element);
            if (null == msg) {
                return;
            }

            if ((msg.attach.type & 0x20000L) > 0L) {
                /* 悬赏任务不能被重发 */
                return;
            }

            // Asks before resending; only the positive button sends, wrapping the attachment's
            // content object in a one-item list.
            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setTitle(R.string.alert_title);
            builder.setMessage(R.string.sure_to_resend);
            builder.setPositiveButtonRes(R.string.menu_chat_room_resend,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<Object> objects = new ArrayList<Object>();
                            objects.add(msg.attach.getContentObject());
                            UploadManager.getInstance().sendMessage(msg, objects);

                        }
                    });
            builder.setNegativeButtonRes(R.string.cancel, null);
            builder.create().show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The message comes from the tag bindView put on the content view. Menu entries are added
        // in the order copy, resend, delete, add emoji, and the click is consumed only when at
        // least one entry applies.
        CircleMessage element = (CircleMessage) v.getTag(R.id.cache_element);
        if (element != null) {

            List<Integer> mMenuItems = new ArrayList<Integer>();
            if (!TextUtils.isEmpty(element.attach.m)) {
                mMenuItems.add(R.string.menu_message_copy);
            }

            // Resend follows the same rule as the status icon: failed (status 1) and without the
            // 0x20000 type bit.
            if (element.getStatus() == 1 && (element.attach.type & 0x20000L) <= 0L) {
                mMenuItems.add(R.string.menu_message_resend);
            }
            // Delete is offered for the user's own messages, or for every message when self is
            // true.
            if (TextUtils.equals(element.userId, LoochaCookie.getLoochaUserId()) || self) {
                mMenuItems.add(R.string.menu_message_delete);
            }

            // 524288 is 0x80000, the value toCommunityAttach gives content type 76.
            if(element.attach != null && element.attach.type.longValue() == 524288L){
                // Add-emoji is offered only when the user's stored custom_emoji_ids_ string does
                // not already contain "(" plus the hash of the emoji src plus ")".
                if(!ApplicationUtil.getLoochaString(mContext, "custom_emoji_ids_" + LoochaCookie.getLoochaUserId())
                        .contains("(" + HashUtil.hash(element.attach.src) + ")")){
                    mMenuItems.add(R.string.menu_circle_add_emoji);
                }
            }

            if (mMenuItems.size() > 0) {
                menu.showMenu(mContext, element.userName, mMenuItems, element);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onMenuItemSelected(int itemId, Object parent) {
        if (parent instanceof CircleMessage) {
            final CircleMessage msg = (CircleMessage) parent;

            if (itemId == R.string.menu_message_copy) {
                ClipboardManager clip = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(msg.attach.m);
                ApplicationUtil.showToast(mContext.getString(R.string.copy_to_clipboard));
            } else if (itemId == R.string.menu_message_delete) {
                // Deletion is a server call, so it runs on the background executor. Failures are
                // only printed, and this method changes no list state.
                BackgroundExecutor.getInstance().execute(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    ProcessorFactory.getProcessor(CommunityMessageApi.class)
                                            .deleteMessage(msg.communityId, msg.messageId, !self);
                                } catch (ConnectException e) {
                                    e.printStackTrace();
                                } catch (HttpException e) {
                                    e.printStackTrace();
                                } catch (HttpRequestStatusException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

            } else if (itemId == R.string.menu_message_resend) {

                // Same resend as the confirm button in onClick, but without a dialog.
                List<Object> objects = new ArrayList<Object>();
                objects.add(msg.attach.getContentObject());
                UploadManager.getInstance().sendMessage(msg, objects);

            }else if(itemId == R.string.menu_circle_add_emoji){
                // Copied into final locals so the background Runnable can use them.
                final String userId = msg.userId;
                final String id1 = msg.attach.id;
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            UserEmotionProcessor processor = ProcessorFactory.getProcessor(UserEmotionProcessor.class);
                            // Success is judged only by a response that carries a userEmotion; a
                            // null response shows the failure toast.
                            ServerResponse response = processor.postEmotion(id1, userId);
                            if (response != null && response.userEmotion != null) {
                                ApplicationUtil.showToast(mContext.getString(R.string.str_add_emoji_success), 0, 1);
                            } else {
                                ApplicationUtil.showToast(mContext.getString(R.string.str_add_emoji_fail), 0, 1);
                            }
                        } catch (HttpRequestStatusException de){
                            // Status code 25 shows the already-added message; every other status
                            // code, and any other exception below, shows the generic failure
                            // toast.
                            String code = de.getStatusCode();
                            if(TextUtils.equals(code,String.valueOf(25))) {
                                ApplicationUtil.showToast(mContext.getString(R.string.str_has_add_emoji), 0, 1);
                            }else{
                                ApplicationUtil.showToast(mContext.getString(R.string.str_add_emoji_fail), 0, 1);
                            }
                        }catch (Exception e){
                            ApplicationUtil.showToast(mContext.getString(R.string.str_add_emoji_fail), 0, 1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Set by the caller; read by onLongClick and by the delete call in onMenuItemSelected.
     */
    public void setSelf(boolean self) {
        this.self = self;
    }
}
