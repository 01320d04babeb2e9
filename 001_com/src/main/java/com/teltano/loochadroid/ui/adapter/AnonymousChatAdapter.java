/*
 * Turns the rows of an anonymous chat cursor into list items and handles the taps on them. It
 * builds on PersonalMessageAdapter. resolveItemType sorts each row into a view type: 4 is the
 * vcard prompt, 5 the avatar request, 6 the avatar response and 2 a recalled message, and every
 * other row gets the parent's type. newView inflates the matching layout and attaches click
 * listeners. bindView then fills the row, picking widgets by the type of the message's attach.
 * Taps on the status icon and the avatars lead to a resend dialog, the photo gallery, the unmask
 * screen or an AvatarUploadDialog, and long presses build a message menu. The host sets the send
 * editor, the current user and myMid through the setters, and it forwards activity results through
 * dispatchActivityResult.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.appui.view.callback.OnAnswerClickListener;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheGpChat;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.MessageContent;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousChatUnmasked;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ChatItemListener;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BlockPresenter;
import com.teltano.loochadroid.campuscloud.mvp.service.GpChatPresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.GpChat;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.provider.processor.GpChatProcessor;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.dialog.AvatarUploadDialog;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.PMSendEditorView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.crypto.HashUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for avatars and status icons, and as the ChatItemListener and
 * OnAnswerClickListener that the row holders call back.
 */
public class AnonymousChatAdapter extends PersonalMessageAdapter implements ChatItemListener, OnAnswerClickListener {


    /**
     * Own member id, combined with each chat's myAvatar to build the key for the user's own avatar
     * on sent rows.
     */
    private String myMid;
    /**
     * Supplies the display name that showMessageMenu passes to AdminActionMenu as the menu title,
     * so it must be set before any long press.
     */
    private CacheUser currentUser;
    /**
     * Target of the two vcard prompt buttons; while it is null those buttons do nothing.
     */
    PMSendEditorView sendEditor ;
    Context context;
    /**
     * Receives blockChat from the avatar request button and setBlockInfo from item clicks, and is
     * handed to the AvatarUploadDialog when that dialog is created.
     */
    BlockPresenter presenter;
    public AnonymousChatAdapter(Context context,BlockPresenter presenter ,ViewGroup rootView) {
        super(context, rootView);
        this.presenter = presenter;
        this.context = context;
    }

    public void setSendEditor(PMSendEditorView sendEditor){
        this.sendEditor = sendEditor;
    }

    public void setCurrentUser(CacheUser user){
        this.currentUser = user;
    }

    public void setMyMid(String myMid){
        this.myMid = myMid;
    }

    @Override
    protected boolean isSentByMe(Cursor cursor) {
        return ConvertUtil.stringToBoolean(cursor.getString(cursor.getColumnIndex(
                "_direction")));
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public int resolveItemType(Cursor cursor) {
        CacheGpChat cache = (CacheGpChat) getItem(Integer.valueOf(cursor.getPosition()));
        String msgType = cache != null ? cache.msgType : null;
        if (TextUtils.equals(msgType,"vcard_prompt")) {
            return 4;
        } else if (TextUtils.equals(msgType,"normal_4096")) {
            return 5;
        } else if (TextUtils.equals(msgType,"normal_8192")) {
            return 6;
        } else if (cache != null && cache.isRetreatMsg()){
            return 2;
        }else {
           return super.resolveItemType(cursor);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int type = resolveItemType(cursor);
        if (type == 4){
            // Vcard prompt row: the second button opens function panel 2 of the send editor, and
            // the send button asks the editor's presenter to pick a vcard.
            View v = LayoutInflater.from(context).inflate(R.layout.layout_anony_chat_vcard_prompt, parent, false);
            View btn2 = v.findViewById(R.id.id_vcard_pt_2);
            View send = v.findViewById(R.id.id_vcard_pt_send);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sendEditor != null){
                        if (v.getId() == R.id.id_vcard_pt_2) {
                            sendEditor.showFunctionPanel2();
                        } else if (v.getId() == R.id.id_vcard_pt_send){
                            sendEditor.getPresenter().selectVcard();
                        }
                    }
                }
            };
            btn2.setOnClickListener(listener);
            send.setOnClickListener(listener);
            return v;
        } else if (type == 5){
            // The request button finds its chat through the cache_element tag that bindView sets.
            // After the request has been agreed, bindView clears that tag, so a later click blocks
            // nothing.
            View item = LayoutInflater.from(context).inflate(R.layout.layout_anony_request_avatar, parent, false);
            TextView  b2 = (TextView) item.findViewById(R.id.id_request_btn);
            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.id_request_btn){
                        CacheGpChat cache = (CacheGpChat) v.getTag(R.id.cache_element);
                        if (cache != null){
                            presenter.blockChat(cache);
                        }
                    }
                }
            });
            return item;
        } else if (type == 6){
            return LayoutInflater.from(context).inflate(R.layout.layout_anony_respose_avatar, parent, false);
        }else{
            // All other types use the parent layout. Taps on its avatar come back to onClick here,
            // which reads the direction and chat tags that bindView stores on the avatar.
            View view = super.newView(context,cursor,parent);
            UserAvatarView avatarView = (UserAvatarView) view.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);
            if (avatarView != null){
                avatarView.setOnClickListener(this);
            }
            return view;
        }
    }
    @Override
    public boolean bindSpecialMessage(View convertView, Context context, Cursor cursor) {
        boolean result ;
        boolean isInfoText = isHidden(cursor);
        if (isInfoText) {
            String infoText="";
            // If the column is missing, the info line shows an empty string.
            int infoTxtIndex = cursor.getColumnIndex("_conversation_text");
            if (infoTxtIndex!=-1) {
                infoText = cursor.getString(infoTxtIndex);
            }
            TextView messageView = (TextView) convertView.findViewById(R.id.id_chat_room_extra_text);
            if (messageView != null) {
                messageView.setBackgroundResource(R.drawable.bg_chat_info);
                messageView.setText(infoText);
                applyInfoTextStyle(messageView);
                messageView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            TextView view = (TextView) convertView.findViewById(R.id.id_item_time);
            bindTimeView(cursor,view);
            result = true;
        }else {
            result = super.bindSpecialMessage(convertView,context,cursor);
        }
        return result;
    }

    @Override
    protected boolean isHidden(Cursor cursor) {
        int  index = cursor.getColumnIndex("_retreat");
        if (index != -1){
            return  cursor.getInt(index) == 2;
        }
        return false;
    }

    @Override
    protected boolean isUnparsedMessage(Cursor cursor) {
        CacheGpChat gpChat = new CacheGpChat();
        gpChat.fromCursor(cursor);
        return gpChat.isUnknownMsg();
    }

    public CacheGpChat readChat(Cursor cursor){
        CacheGpChat chat = new CacheGpChat();
        chat.fromCursor(cursor);
        return chat;
    }

    @Override
    public CacheElement toElement(Cursor cursor) {
        return readChat(cursor);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        int position = cursor.getPosition();
        int type = resolveItemType(cursor);
        if (type == 4){
            // the vcard prompt row needs no binding
        }
        else if(type == 5){
            // The request counts as agreed when attach.title equals the localized "agree" string.
            // Such a row gets a greyed, unclickable button with no tag. Any other title gives an
            // active button whose tag carries the chat for presenter.blockChat.
            CacheGpChat chat = (CacheGpChat) getItem(Integer.valueOf(cursor.getPosition()));
            TextView  tv=(TextView)convertView.findViewById(R.id.id_request_btn);
            if (TextUtils.equals(chat.attach.title,context.getString(R.string.str_agree))){
                tv.setText(R.string.str_agree);
                tv.setTextColor(context.getResources().getColor(R.color.color_anony_request_agree));
                tv.setBackgroundResource(R.drawable.bg_shape_gray_out);
                tv.setTag(R.id.cache_element, null);
                tv.setClickable(false);
            }else{
                tv.setText(R.string.str_apply_agree);
                tv.setTextColor(context.getResources().getColor(R.color.color_anony_request_avatar));
                tv.setBackgroundResource(R.drawable.bg_shape_gray);
                tv.setTag(R.id.cache_element, chat);
                tv.setClickable(true);
            }
        }else if (type == 6){
            // the avatar response row needs no binding
        }
        else if (!bindSpecialMessage(convertView, context, cursor)) {
            CacheGpChat chat = (CacheGpChat) getItem(Integer.valueOf(position));
            if (chat != null) {
                MessageViewHolder holder = (MessageViewHolder)convertView.getTag();
                if (holder != null) {
                    // For incoming rows, the sensitivity mode and chat id are stored on the
                    // holder. The type 1 branch later passes them to bindTextMessage.
                    if (holder.side == 0) {
                        holder.mode = chat.getSensitive();
                        holder.messageId = chat.chatId;
                    }

                    // The bubble carries the chat and its cursor position as tags, for click
                    // handlers that read them.
                    holder.bubbleView.setTag(R.id.cache_element, chat);
                    holder.bubbleView.setTag(com.teltano.loochadroid.vr.R.id.position, position);
                    holder.avatarView.setClickable(false);
                    if (holder.side == 1) {
                        // The key for the user's own avatar combines myMid with chat.myAvatar. An
                        // empty key clears the avatar, so a recycled view does not keep an old
                        // picture.
                        String myAvatar = ProcessorFactory.getProcessor(GpChatPresenter.class).buildGpChatKey(myMid,chat.myAvatar);
                        if (!TextUtils.isEmpty(myAvatar)){
                            holder.avatarView.setAvatar(myAvatar);
                        }else{
                            holder.avatarView.setAvatar(null);
                        }
                        // Status views are recycled, so any rotation left over from an earlier row
                        // is stopped before the new state is chosen.
                        stopRotate(holder.statusView);
                        int status = chat.getStatus();
                        holder.statusView.setOnClickListener(null);
                        // A status of -1 with an expired local time shows the rotating sending
                        // icon. A status of 1 shows the failed icon; its tag carries the chat, and
                        // a tap opens the resend dialog in onClick. Any other status hides the
                        // icon.
                        if (status == -1 && isExpired(chat.getLocalTime())) {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setImageResource(R.drawable.ic_pm_sending);
                            holder.statusView.setTag(R.id.cache_element, null);
                            startRotate(holder.statusView);
                        } else if (status == 1) {
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setImageResource(R.drawable.ic_pm_failed);
                            holder.statusView.setTag(R.id.cache_element, chat);
                            holder.statusView.setOnClickListener(this);
                        } else {
                            holder.statusView.setVisibility(View.INVISIBLE);
                            holder.statusView.setImageResource(0);
                        }
                    } else if(holder.side == 0) {
                        // The other side's avatar comes from GpChatProcessor by otherMid first.
                        // The chat's own otherAvatar is used only when that lookup is empty.
                        String avatar = ProcessorFactory.getProcessor(GpChatProcessor.class).getAvatar(chat.otherMid);
                        if (TextUtils.isEmpty(avatar)){
                            avatar = chat.otherAvatar;
                        }
                        holder.avatarView.setAvatar(avatar);
                    }
                    // onClick reads these two tags to tell incoming from outgoing avatars and to
                    // find the chat.
                    holder.avatarView.setTag(R.id.id_direction, holder.side);
                    holder.avatarView.setTag(R.id.cache_element, chat);
                    if (holder.reportHolder != null) {
                        holder.reportHolder.setVisible(false);
                    }
                    // The three flags decide the bubble at the end. showChatBubble selects
                    // applyChatBubble. Otherwise applyChatBubbleDefault receives showBubble and
                    // showDefaultBubble, which the media branches set to false.
                    boolean showBubble = true;
                    boolean showChatBubble = false;
                    boolean showDefaultBubble = true;
                    if (chat.attach != null) {
                        if (holder.answerHolder != null) {
                            holder.answerHolder.setVisible(false);
                        }
                        if (holder.cardHolder != null){
                            holder.cardHolder.setVisible(false);
                        }
                        // Holders are reused across attach types, so the answer, card and content
                        // parts are hidden first, and each branch below shows only what it needs.
                        holder.contentHolder.setItemVisible(false);
                        holder.contentHolder.setItemPosition(chat.getStatus());
                        try {
                            // Types 2, 4 and 8 go to the image binder, and type 8 is passed as its
                            // third flag. If the attach cannot be converted to an MContent, the
                            // default bubble stays on.
                            if (chat.attach.type == 2L || chat.attach.type == 4L || chat.attach.type == 8L) {
                                MContent mContent = CacheGpChat.convertMAttachToMContent(chat.attach);
                                if(mContent == null)
                                {
                                    showDefaultBubble = true;
                                    showBubble = true;
                                }
                                else
                                {
                                    List<MContent> mContentList = new ArrayList<MContent>();
                                    mContentList.add(mContent);
                                    MContents mContents = new MContents(mContentList);
                                    String photoUrl = chat.attach.src;
                                    // attach.link takes priority over src. Without a link, ".jpg"
                                    // is appended to a src that FileUtils.isMediaFile accepts: a
                                    // media src "abc" becomes "abc.jpg".
                                    if (!TextUtils.isEmpty(chat.attach.link)) {
                                        photoUrl = chat.attach.link;
                                    } else if (FileUtils.isMediaFile(chat.attach.src)) {
                                        photoUrl = photoUrl + ".jpg";
                                    }
                                    showDefaultBubble = false;
                                    showBubble = false;
                                    holder.contentHolder.bindImageMessage(holder.side == 0,
                                            photoUrl,
                                            chat.attach.type == 8L,
                                            mContents,
                                            ConvertUtil.stringToInt(chat.attach.width),
                                            ConvertUtil.stringToInt(chat.attach.height));
                                }
                            } else if (chat.attach.type == 256L) {
                                // Voice messages use the first content built from the attach, but
                                // only if it is a CacheFile. Its SyncFile is stamped with the chat
                                // id before binding.
                                List<CacheElement> contents = CacheGpChat.getContentsByAttach(chat.attach);
                                if (contents.size() > 0) {
                                    CacheElement cache = contents.get(0);
                                    if (cache instanceof CacheFile) {
                                        CacheFile cacheFile = (CacheFile) cache;
                                        SyncFile syncFile = cacheFile.syncFile;
                                        syncFile.messageId = chat.chatId;
                                        holder.contentHolder.bindVoiceMessage(holder.side == 0, syncFile);
                                        showBubble = false;
                                        showDefaultBubble = false;
                                    }
                                }
                            } else if (chat.attach.type == 16L) {
                                // Music messages read the file size from the JSON meta_data of the
                                // SyncFile. They set showChatBubble, which switches the final step
                                // to applyChatBubble.
                                List<CacheElement> contents = CacheGpChat.getContentsByAttach(chat.attach);
                                if (contents.size() > 0) {
                                    CacheElement cache = contents.get(0);
                                    if (cache instanceof CacheFile) {
                                        CacheFile cacheFile = (CacheFile) cache;
                                        SyncFile syncFile = cacheFile.syncFile;
                                        syncFile.messageId = chat.chatId;
                                        FileMetaData fileMetaData = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
                                        holder.contentHolder.bindMusicMessage(chat.attach.name, fileMetaData.fileSize, playState, locale, cacheFile, syncFile);
                                        showChatBubble = true;
                                    }
                                }
                            } else if (chat.attach.type == 1L) {
                                // Text messages that match the report pattern also show a report
                                // entry. That entry carries the chat id, publisher "0", report
                                // type 2 and the text. Otherwise the entry is hidden, if the
                                // holder can inflate it.
                                CacheUser cacheUser = new CacheUser(chat.attach.id, chat.attach.name, chat.attach.src);
                                holder.contentHolder.bindTextMessage(chat.attach.m, holder.mode, holder.messageId, cacheUser);
                                if (holder.ensureReportInflated() ) {
                                    if (ConvertUtil.isMatchReportRegex(chat.attach.m)) {
                                        holder.reportHolder.commentId = chat.chatId;
                                        holder.reportHolder.publisherId = String.valueOf(0);
                                        holder.reportHolder.reportType = 2;
                                        holder.reportHolder.reportMsg = chat.attach.m;
                                        holder.reportHolder.setVisible(true);
                                    } else {
                                        holder.reportHolder.setVisible(false);
                                    }
                                }
                            } else if(chat.attach.type == 512L)
                            {
                                //normal text with answer
                                if(holder.ensureAnswerInflated())
                                {
                                    // Answer messages (type 512) show the text with its options.
                                    // Taps on the options come back through the
                                    // OnAnswerClickListener side of this adapter, together with
                                    // the chat.
                                    holder.answerHolder.setVisible(true);
                                    holder.answerHolder.bindOptions(chat.attach.m,chat.attach.options,this,chat);
                                }
                            }
                            else if(chat.attach.type == 1024L)
                            {
                                //user card prompt
                                if(holder.ensureCardInflated())
                                {
                                    // User card prompts (type 1024) show the user built from the
                                    // attach id, name and src, together with the attach's school
                                    // and a click hint.
                                    holder.cardHolder.setVisible(true);
                                    CacheUser cacheUser = new CacheUser(chat.attach.id, chat.attach.name, chat.attach.src);
                                    holder.cardHolder.bindUser(cacheUser,chat.attach.school);
                                    holder.cardHolder.setStatus(context.getString(R.string.str_click_gain_detail));
                                }
                            }
                            else if(chat.attach.type == 2048L)
                            {
                                //gif
                                showBubble = false;
                                // Dynamic emoji pass two URLs built from the same src, one with
                                // ".gif" and one with ".png". The bubble is turned off.
                                holder.contentHolder.bindDynamicEmojiMessage(chat.attach.src + ".gif",chat.attach.src + ".png",ConvertUtil.stringToInt(chat.attach.width),ConvertUtil.stringToInt(chat.attach.height));
                            }
                            else if(chat.attach.type == 524288L)
                            {
                                // Custom emoji are drawn without a bubble from the attach and the
                                // other member's id.
                                showBubble = false;
                                holder.contentHolder.bindCustomEmojiMessage(chat.attach,chat.otherMid);
                            }
                            else if(chat.attach.type == 16384L)
                            {
                                // Type 16384 binds an attached image from the chat id, both member
                                // ids and the attach, and keeps the default bubble flags.
                                holder.contentHolder.bindAttachImageMessage(chat.chatId,chat.myMid,chat.attach,chat.otherMid);
                            }
                        } catch (Exception e) {
                            // Any exception raised while binding an attach is printed and
                            // swallowed, so the row still receives its bubble and time label
                            // below.
                            e.printStackTrace();
                        }
                    }
                    if (showChatBubble) {
                        holder.applyChatBubble(showBubble, showChatBubble);
                    } else {
                        holder.applyChatBubbleDefault(showBubble, showDefaultBubble);
                    }
                    bindTimeView(cursor, holder.timeView);
                    // The parent's cacheAndAnimate is always called last, with the row's position.
                    cacheAndAnimate(convertView, position);
                }
            }
        }
    }

    @Override
    protected void bindContent(MessageViewHolder holder, String uiType, PMContent cache, CacheUser cacheUser, int messagePosition)
    {
        holder.hideSensitiveReport();
        int type = cache.getExtra_mcontent_type();
        if (cache.conversationType == 30 || type == 75){
            holder.contentHolder.bindFallInLoveMessage(cache.mMContents,holder.side == 0);
            holder.applyChatBubbleDefault(false,false);
        }
        else
            super.bindContent(holder,uiType,cache,cacheUser,messagePosition);
    }
    @Override
    protected void bindTimeView(Cursor cursor, TextView timeView) {
        long time = cursor.getLong(cursor.getColumnIndex("_time"));
        String direction = cursor.getString(cursor.getColumnIndex("_direction"));
        // compare with the previous row; the first row is compared with itself
        if (!cursor.isFirst()) {
            // This moves the shared cursor back one row before the previous values are read.
            cursor.moveToPrevious();
        }
        long prevTime = cursor.getLong(cursor.getColumnIndex("_time"));
        String prevDirection = cursor.getString(cursor.getColumnIndex("_direction"));
        updateTimeLabel(timeView, time, direction, prevTime, prevDirection);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.id_item_status){
            final CacheGpChat cacheElement = (CacheGpChat) v.getTag(R.id.cache_element);
            if (cacheElement!=null) {
                new CustomDialog.Builder(context).setMessage(R.string.sure_to_resend)
                        .setPositiveButton(R.string.menu_gp_chat_message_resend, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("cachePersonalMessage", cacheElement);
                                CommandManager.getInstance(context).execute(R.string.menu_gp_chat_message_resend, intent, context, null);
                            }
                        }).setNegativeButton(com.teltano.loochashareutil.R.string.cancel, null)
                        .create().show();
            }
            return;
        }else
        if (v.getId() == com.teltano.loochadroid.vr.R.id.id_avatar){
            // The direction tag is an Integer set in bindView: 0 for the other side and 1 for the
            // user. Any other value does nothing.
            final Integer direction = (Integer)v.getTag(R.id.id_direction);
            final CacheGpChat cacheElement = (CacheGpChat) v.getTag(R.id.cache_element);
            // The user's own avatar key is built the same way bindView builds it, from the chat's
            // myMid and myAvatar.
            String myCache = ProcessorFactory.getProcessor(GpChatPresenter.class).buildGpChatKey(cacheElement.myMid,cacheElement.myAvatar);
            switch (direction)
            {
                case 0:
                    String aa = ProcessorFactory.getProcessor(GpChatProcessor.class).getAvatar(cacheElement.otherMid);
                    if (TextUtils.isEmpty(aa)){
                        aa = cacheElement.otherAvatar;
                    }
                    // the other side has no own avatar yet
                    if (TextUtils.isEmpty(aa) || aa.startsWith("/avatar/")){
                        return;
                    }

                    // The other side's avatar opens only when the user's own avatar is set and
                    // does not start with "/avatar/". Otherwise the upload dialog asks the user to
                    // upload an avatar first.
                    if (!TextUtils.isEmpty(myCache) && !myCache.startsWith("/avatar/")){
                        openAvatar(cacheElement,v);
                    }
                    else{
                        showDialog("",false,context.getString(R.string.str_upload_avatar));
                    }
                    break;
                case 1:
                    // Tapping one's own avatar shows it in the upload dialog.
                    showDialog(myCache,true,"");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Resolves the other side's avatar the same way bindView does: the processor first, then
     * otherAvatar. An empty result does nothing.
     */
    private void  openAvatar(CacheGpChat cacheElement,View v){
        String aa = ProcessorFactory.getProcessor(GpChatProcessor.class).getAvatar(cacheElement.otherMid);
        if (TextUtils.isEmpty(aa)){
            aa = cacheElement.otherAvatar;
        }
        if (!TextUtils.isEmpty(aa)){
            // a blurred avatar opens the unmask screen instead of the gallery
            if (!aa.contains("/fuzzy/")){
                ArrayList<String> list = new ArrayList<>();
                // The gallery receives the avatar path with "_src" appended, as a single-item list
                // starting at index 0.
                list.add(aa + "_src");
                GalleryLauncher.startGallery(context,v,null,list,0,0,true);
            }
            else{
                Intent intent = new Intent(context,ActAnonymousChatUnmasked.class);
                // The unmask screen receives class_type 1 and the chat itself under
                // "cache_element".
                intent.putExtra("class_type",1);
                intent.putExtra("cache_element",cacheElement);
                CampusActivityManager.launchIntent(context,intent);
            }
        }
    }
    /**
     * Created on the first showDialog and reused after that. dispatchActivityResult forwards
     * results to it.
     */
    AvatarUploadDialog dialog;
    /**
     * With hasCache set, the dialog shows the given avatar. Otherwise it shows the upload tips,
     * and myCache is ignored.
     */
    public void showDialog(String myCache,boolean hasCache,String tips){
        if (dialog == null){
            dialog = new AvatarUploadDialog(context,presenter);
        }
        if (hasCache){
            dialog.showAvatar(myCache);
        }else{
            dialog.showUploadTips(tips);
        }

        dialog.show();
    }

    /**
     * The host must forward its activity results here so the upload dialog gets them. Before the
     * first showDialog there is no dialog, and this does nothing.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data){
        if (dialog != null){
            dialog.handleActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onItemAnimationEnd(String id, String otherMid) {
        GpChat gpChat = new GpChat();
        gpChat.setId(id);
        gpChat.userId = otherMid;
        ProcessorFactory.getProcessor(GpChatProcessor.class).updateChat(gpChat);
    }

    @Override
    public void onItemClick(int position, Object item) {

    }

    @Override
    public void onItemClick(View view) {
        Object objectPosition = view.getTag(com.teltano.loochadroid.vr.R.id.position);
        Object item = view.getTag(R.id.object);
        if (objectPosition instanceof String && item instanceof  CacheGpChat) {
            if (presenter != null)
                presenter.setBlockInfo(((CacheGpChat) item).chatId,(String) objectPosition);
        }
    }

    @Override
    public boolean onItemLongClick(CacheElement cacheElement, Integer position) {
       return showMessageMenu((CacheGpChat) cacheElement,position);
    }

    /**
     * Builds the menu items in a fixed order. Copy is added for non-empty text, delete always,
     * resend for status 1, and callback for sent messages that canCallBack allows. Forward is
     * added for text, for images of type 2 or 4 and for custom emoji, and add-emoji for custom
     * emoji that are not yet stored. Only a null message returns false.
     */
    public boolean showMessageMenu(CacheGpChat cachePersonalMessage, Integer position) {
        if (cachePersonalMessage == null ) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("cachePersonalMessage", cachePersonalMessage);
        ArrayList<Integer> items = new ArrayList<>();
        if (cachePersonalMessage.attach != null && cachePersonalMessage.attach.type == 1L &&
                !TextUtils.isEmpty(cachePersonalMessage.attach.m))
        {
            // For text messages, the text travels in the intent under "message_text" for the copy
            // action.
            intent.putExtra("message_text", cachePersonalMessage.attach.m);
            items.add(com.teltano.loochadroid.R.string.menu_message_copy);
        }
        items.add(R.string.menu_gp_chat_message_delete);
        if (cachePersonalMessage.getStatus() == 1) {
            items.add(R.string.menu_gp_chat_message_resend);
        }
        if (cachePersonalMessage.send && cachePersonalMessage.canCallBack()) {
            items.add(R.string.menu_gp_chat_message_callback);
        }
        if (cachePersonalMessage.attach != null) {
            // The content stays null for attach types that cannot be forwarded. Even then it is
            // still put in the intent whenever an attach exists.
            MessageContent content = null;
            if (cachePersonalMessage.attach.type == 1L && !TextUtils.isEmpty(cachePersonalMessage.attach.m)) {
                content = new MessageContent();
                content.text_message = cachePersonalMessage.attach.m;
                items.add(R.string.menu_personal_message_forward);
            } else if (cachePersonalMessage.attach.type == 2L || cachePersonalMessage.attach.type == 4L) {
                MContent mContent = CacheGpChat.convertMAttachToMContent(cachePersonalMessage.attach);
                if (mContent != null) {
                    content = new MessageContent();
                    content.setMContents(new MContents());
                    List<MContent> mContentList = new ArrayList<>();
                    mContentList.add(mContent);
                    content.mMContents.contentList = mContentList;
                    items.add(R.string.menu_personal_message_forward);
                }
            }
            else if (cachePersonalMessage.attach.type == 524288L)
            {
                // A custom emoji is rebuilt as an Emoji from the attach fields and wrapped in an
                // MContent of type "76" whose item is the emoji id, so it can be forwarded like
                // other content.
                Emoji emoji = new Emoji();
                emoji.id = cachePersonalMessage.attach.id;
                emoji.name = cachePersonalMessage.attach.name;
                emoji.src = cachePersonalMessage.attach.src;
                emoji.width = cachePersonalMessage.attach.width;
                emoji.height = cachePersonalMessage.attach.height;

                MContent mContent = new MContent();
                mContent.setType(String.valueOf(76));
                mContent.setItem(emoji.id);
                mContent.setObject_data(emoji);

                content = new MessageContent();
                content.setMContents(new MContents());
                List<MContent> mContentList = new ArrayList<>();
                mContentList.add(mContent);
                content.mMContents.contentList = mContentList;
                items.add(R.string.menu_personal_message_forward);
            }

            intent.putExtra("is_anonymous_chat", content);
        }
        if (cachePersonalMessage.attach != null && cachePersonalMessage.attach.type == 524288L) {
            // The stored string for the current user lists emoji hashes, each wrapped in
            // parentheses. If it is "(a)(b)" and the src hashes to "b", the emoji counts as saved
            // and the add item is left out.
            if (!ApplicationUtil.getLoochaString(context, "custom_emoji_ids_" + LoochaCookie.getLoochaUserId()).contains("(" + HashUtil.hash(cachePersonalMessage.attach.src) + ")"))
                items.add(R.string.menu_gp_chat_message_add_emoji);
        }
        AdminActionMenu.showMenu(context, items,currentUser.getDisplayName(), intent);
        return  true;
    }

    @Override
    public boolean handleFileClick(SyncFile file, View view) {
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            List<CacheFile> cacheFiles = new ArrayList<>();
            int index = 0;
            do {
                CacheGpChat cachePersonalMessage = new CacheGpChat();
                cachePersonalMessage.fromCursor(cursor);
                // This uses bit tests on the type, unlike the exact equality in bindView. A type
                // such as 6 therefore counts here even though bindView treats it otherwise.
                if (cachePersonalMessage.attach != null
                        && ((cachePersonalMessage.attach.type & 2L) != 0
                        || (cachePersonalMessage.attach.type & 4L) != 0
                        || (cachePersonalMessage.attach.type & 8L) != 0)
                        ) {
                    MContent mContent = CacheGpChat.convertMAttachToMContent(cachePersonalMessage.attach);
                    if(mContent != null) {
                        SyncFile syncFile = (SyncFile) mContent.getBase();
                        if (syncFile != null) {
                            CacheFile cacheFile = new CacheFile(syncFile.local_uri, syncFile);
                            cacheFiles.add(cacheFile);
                            // The index points to the entry whose file_id equals the clicked one.
                            // With duplicate ids the last match wins, and with no match the
                            // gallery opens at 0.
                            if (TextUtils.equals(cacheFile.syncFile.file_id, file.file_id)) {
                                index = cacheFiles.size() - 1;
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
            if (!cacheFiles.isEmpty()) {
                Intent it = new Intent(context, ActPhotoGallery.class);
                it.putExtra("cacheFileList", (ArrayList<CacheFile>) cacheFiles);
                it.putExtra("pic_index", index);
                it.putExtra("need_water_mark", false);
                it.putExtra("gallery_function", 3);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                it.putExtra("scaleStartX", location[0]);
                // The vertical start point is shifted by LoochaCookie.getTopOffset before it is
                // passed to the gallery.
                it.putExtra("scaleStartY", location[1] + LoochaCookie.getTopOffset());
                it.putExtra("scaleStartViewWidth", view.getMeasuredWidth());
                it.putExtra("scaleStartViewHeight", view.getMeasuredHeight());
                CampusActivityManager.launchIntent(context, it);
            }
        }
        return true;
    }

}
