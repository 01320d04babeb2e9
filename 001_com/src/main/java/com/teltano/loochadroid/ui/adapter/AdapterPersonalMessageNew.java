/*
 * Binds personal-message chat rows from a cursor, one CachePersonalMessage per row, and handles
 * the resend and long-press menus. bindView first sets the sender side: outgoing rows show the
 * current user and a send-status icon, incoming rows show the provider's user or an app identity.
 * It then chooses one content form (share card, media, location, voice or text) from the message's
 * type, kind and content flags, and finally draws the time header by comparing with the previous
 * row. The message object is stored as a view tag so onClick and onLongClick can act on it later.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheMessageContent;
import com.teltano.loochadroid.cachebean.CachePersonalMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheUserProvider;
import com.teltano.loochadroid.framework.ServerContentParser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.PMAppInfo;
import com.teltano.loochadroid.model.server.campus.PMShareMessageInfo;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.NumberUtils;

import java.util.ArrayList;

public class AdapterPersonalMessageNew extends AdapterChatBase {

    /**
     * getCacheUser dereferences this provider, so it has to be set before any incoming row is
     * bound or any row is long-pressed.
     */
    private CacheUserProvider userProvider;
	public void setUserProvider( CacheUserProvider userProvider) {
		this.userProvider = userProvider;
	}
	
	public AdapterPersonalMessageNew( Context c) {
		super(c);
	}

	/**
	 * Reads _direction as a string and turns it into a boolean through NumberUtils.toBoolean.
	 */
	@Override
	protected boolean checkDirection(Cursor cursor){
		String direction = cursor.getString(cursor.getColumnIndex("_direction"));
		return NumberUtils.toBoolean(direction);
	}

    @Override
	public void bindView(View v, Context context, Cursor cursor) {
        final CachePersonalMessage cachePersonalMessage = new CachePersonalMessage();
        cachePersonalMessage.readFrom(cursor);
        final int type = cachePersonalMessage.getType();
        final int kind = cachePersonalMessage.getKind();
        CacheMessageContent content = cachePersonalMessage.content ;
        String message = content.text;
        // The media URI doubles as the share-card title, with altMediaUri used when it is empty.
        String title = content.mediaUri;
        if(TextUtils.isEmpty(title)){
            title = content.altMediaUri;
        }

        ChatViewHolder holder = (ChatViewHolder) v.getTag();
        // onLongClick reads this tag to learn which message was pressed.
        holder.contentLayout.setTag(R.id.cache_element, cachePersonalMessage);
		CacheUser cacheUser = getCacheUser(cursor);
		String hint = null;
        boolean isShareGroup = false;

		// Direction 1 is drawn with the current user's avatar, so those are this user's own
		// messages; direction 0 rows are the other party's.
		if (holder.direction == 1) {
            User user = AccountManager.getCurrentUser();
            CacheUser self = new CacheUser(AccountManager.getCurrentUserId(),user.name, user.avatar);
            holder.avatarView.setCacheUser(self);
            // Any previous animation is stopped first because a recycled status view may still be
            // animating for the row it showed before.
            stopSendingAnimation(holder.statusView);
            // Status -1 shows an animated sending icon with a null tag, so taps do nothing; status
            // 1 shows the failed icon, tagged and clickable for resend; any other status hides the
            // icon but keeps its space.
            int status = cachePersonalMessage.getStatus();
            holder.statusView.setOnClickListener(null);
            if (status == -1) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_pm_sending);
                holder.statusView.setTag(R.id.cache_element, null);
                startSendingAnimation(holder.statusView);
            } else if (status == 1) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setImageResource(R.drawable.ic_pm_failed);
                holder.statusView.setTag(R.id.cache_element, cachePersonalMessage);
                holder.statusView.setOnClickListener(this);
            } else {
                holder.statusView.setVisibility(View.INVISIBLE);
                holder.statusView.setImageResource(0);
            }
        } else if (holder.direction == 0) {
            // Kind 43 carries a PMAppInfo in attachment content 43. When the sender is a system
            // account, the app's icon and name replace the sender's avatar, and isShareGroup skips
            // the default avatar binding below.
            if(kind == 43){
                MContent mContent = cachePersonalMessage.getAttachments().findContent(43);
                PMAppInfo appInfo = (PMAppInfo)new ServerContentParser().parseBaseContent(43, mContent.getObject_data());
                if (AccountManager.isSystemAccount(cacheUser.id)) {
                    isShareGroup = true;
                    holder.avatarView.setClickable(false);
                    holder.avatarView.setCacheUser(new CacheUser(appInfo.id, appInfo.name, appInfo.icon));
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(appInfo.name);
                }
                // Every type sets a hint here: 11 and 13 get the challenge text with the lose
                // background, 12 gets the despise text with the win background, and all others get
                // the goto text.
                if(type == 11 || type == 13){
                    hint = getContext().getString(R.string.str_challenge_ta);
                    holder.contentView.setButtonBackground(R.drawable.bg_button_challenge_lose);
                }else if(type == 12){
                    hint = getContext().getString(R.string.str_despise_ta);
                    holder.contentView.setButtonBackground(R.drawable.bg_button_challenge_win);
                }else if(type != 11 && type != 13){
                    hint = getContext().getString(R.string.str_goto);
                    holder.contentView.setButtonBackground(R.drawable.bg_button_challenge_lose);
                }
            }
			// Clickability and name visibility are reset because a recycled view may still hold
			// the app identity from an earlier kind-43 row.
			if(!isShareGroup) {
                holder.avatarView.setClickable(true);
                holder.avatarView.setCacheUser(cacheUser);
                holder.nameView.setVisibility(View.GONE);
            }
        }

        // Types 9 and 10 skip this chain and use the compact share card at the end. For all
        // others, the first matching branch alone decides the content form.
        if (type != 9 && type != 10) {
            if(type == 14){
                String share_message_pre = getContext().getString(R.string.share_message_pre);
                message = MentionParser.stripMentions(message);
                // Example: a 200-character message becomes its first 150 characters followed by
                // the one_char_with_three_dot string.
                if(message != null && message.length() > 150){
                    message = message.substring(0, 150) + getContext().getResources().getString(R.string.one_char_with_three_dot);
                }
                holder.contentView.showShare(share_message_pre, title, message, hint, cachePersonalMessage.getAttachments());
            }else if(kind == 59){
                holder.contentView.showShare(null, title, message, hint, cachePersonalMessage.getAttachments());
            } else if(type == 11){
                String text = getContext().getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_success);
                holder.contentView.showShare(text, title, message, hint, cachePersonalMessage.getAttachments());
            }else if(type == 12){
                String text = getContext().getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_failed);
                holder.contentView.showShare(text, title, message, hint, cachePersonalMessage.getAttachments());
            }else if(type == 13){
                String text = getContext().getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_despise);
                holder.contentView.showShare(text, title, message, hint, cachePersonalMessage.getAttachments());
            }else if(!TextUtils.isEmpty(hint)){
                holder.contentView.showShare(null, title, message, hint, cachePersonalMessage.getAttachments());
            } else if (!TextUtils.isEmpty(title)) {
                boolean isVideo = content.getVideoFlag() > 0;
				int width = isVideo ? content.getVideoWidth() : content.getImageWidth();
				int height = isVideo ? content.getVideoHeight() : content.getImageHeight();
                // Without a stored size, fall back to the thumbnail size from the file's metadata
                if(width ==0 || height == 0){
					// When the content has no size, the matching attachment (type 3 for video, 5
					// otherwise) is looked up. Example: a stored width of 0 with valid metadata
					// ends up using thumbnailWidth and thumbnailHeight; if the lookup or parse
					// yields nothing, the zero size is passed on.
					int type1 = isVideo ? 3 : 5;
					SyncFile temp = findSyncFile(content.attachments, type1);
                    if(temp != null && !TextUtils.isEmpty(temp.meta_data)){
						FileMetaData metaData = JsonUtil.getObject(temp.meta_data, FileMetaData.class);
                        if(metaData != null){
							width = metaData.thumbnailWidth;
							height = metaData.thumbnailHeight;
                        }
                    }
                }
				// The media flag is passed as a boolean along with the size worked out above.
				holder.contentView.showMedia(title, content.getMediaFlag() > 0, cachePersonalMessage.getAttachments(), width, height);
			} else if (content.getLocationFlag() > 0) {
				// A missing attachment or bad value ends in the catch, and the row then falls back
				// to showing its text.
				try {
					SyncFile location = findSyncFile(cachePersonalMessage.getAttachments(), 4);
					location.messageId = cachePersonalMessage.id;
					// The location value is parsed as a long, and the map size and zoom come from
					// fields in the base class.
					holder.contentView.showLocation(content.locationName, NumberUtils.parseLong(content.locationValue), mapWidth, mapHeight, mapZoom, location);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.contentView.showText(message);
                }
			} else if (!TextUtils.isEmpty(content.voiceUri)) {
                // The voice row needs the type-6 attachment; if it is missing, the exception falls
                // back to plain text, as for location.
                try {
					SyncFile audio = findSyncFile(cachePersonalMessage.getAttachments(), 6);
					audio.messageId = cachePersonalMessage.id;
					holder.contentView.showVoice(audio);
                } catch (Exception e) {
                    e.printStackTrace();
                    holder.contentView.showText(message);
                }
            } else {
                // Kinds 5, 37, 38 and 39 replace the stored text with fixed localized text chosen
                // by direction; 37 and 38 add the user's name only on incoming rows, 39 on both.
                // Any other kind shows the stored text unchanged.
                switch (kind) {
                    case 5: {
                        if (holder.direction == 1) {
                            message = getContext().getString(R.string.send_friend_response);
                        } else {
                            message = getContext().getString(R.string.receiver_friend_response);
                        }
                    }
                    break;
                    case 37: {
                        if (holder.direction == 1) {
                            message = getContext().getString(R.string.send_sms_response_ok);
                        } else {
                            message = getContext().getString(R.string.receive_sms_response_ok, cacheUser.name);
                        }
                    }
                    break;
                    case 38: {
                        if (holder.direction == 1) {
                            message = getContext().getString(R.string.send_sms_response_no);
                        } else {
                            message = getContext().getString(R.string.receive_sms_response_no, cacheUser.name);
                        }
                    }
                    break;
                    case 39: {
                        if (holder.direction == 1) {
                            message = getContext().getString(R.string.send_sms_response_clear, cacheUser.name);
                        } else {
                            message = getContext().getString(R.string.receiver_sms_response_clear, cacheUser.name);
                        }
                    }
                    break;
				}
				holder.contentView.showText(message);
            }
        } else {
            // Type 10 uses the topic prefix and type 9 the message prefix.
            String share_message_pre = getContext().getString(type == 10 ? R.string.share_topic_message_pre : R.string.share_message_pre);
            message = message == null ? message : message.trim();
            // Because \s matches every whitespace character, this removes all spaces as well as
            // line breaks; for example "hi there\nall" becomes "hithereall".
            message = message == null ? message : message.replaceAll("\\r\\n|\\r|\\n|\\s","");
            message = MentionParser.stripMentions(message);
            // The compact card cuts at 80 characters, while type 14 cuts at 150.
            if(message != null && message.length() > 80){
                message = message.substring(0, 80) + getContext().getResources().getString(R.string.one_char_with_three_dot);
            }
            holder.contentView.showShare(share_message_pre, title, message, hint, cachePersonalMessage.getAttachments());
        }
        // Runs after the content is bound because it moves the cursor back one row.
        bindTimeHeader(cursor, holder);
	}

	// Compares the current row with the previous one to decide on the time header
	protected void bindTimeHeader(Cursor cursor, ChatViewHolder holder) {
		final String time = cursor.getString(cursor.getColumnIndex("_time"));
		final String direction = cursor.getString(cursor.getColumnIndex("_direction"));
		// The cursor is left one row back after this. On the first row it does not move, so both
		// readings come from the same row and showTime gets equal times and directions.
		if (!cursor.isFirst()) {
			cursor.moveToPrevious();
        }
		final String timePrevious = cursor.getString(cursor.getColumnIndex("_time"));
		final String directionPrevious = cursor.getString(cursor.getColumnIndex("_direction"));
		long timeL = NumberUtils.parseLong(time);
		long timePreviousL = NumberUtils.parseLong(timePrevious);
		showTime(holder.timeView, timeL, direction, timePreviousL, directionPrevious);
    }

	/**
	 * Ignores the cursor and returns the provider's single user, so every incoming row and the
	 * long-press menu title use the same person.
	 */
	protected CacheUser getCacheUser(Cursor cursor){
        return userProvider.getCacheUser();
    }

    @Override
    public void onClick(View v) {
        // Only the status icon is handled. Its tag is non-null only on failed rows, so taps on a
        // sending icon are ignored.
        if (v.getId() == R.id.id_item_status) {
            final CachePersonalMessage message = (CachePersonalMessage) v.getTag(R.id.cache_element);
            if (message != null) {
                if (getSendState() == 2
                        && message.getSendFlag() == 0) {
                    setSendState(2);
                }
                // Confirming sends the message to the resend command through CommandManager; the
                // negative button only closes the dialog.
                new CustomDialog.Builder(getContext()).setTitle(com.teltano.loochadroid.R.string.alert_title).setMessage(R.string.sure_to_resend).setPositiveButton(R.string.menu_personal_message_resend,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("cachePersonalMessage", message);
                                CommandManager.getInstance(adapterContext)
                                        .execute(R.string.menu_personal_message_resend, intent, adapterContext, null);
                            }
                        }).setNegativeButton(com.xinli.portalclient.R.string.cancel, null).create().show();
            }
        }
    }

	/**
	 * The base class handling runs before the disabled check, so it happens even when no menu is
	 * shown.
	 */
	@Override
	public boolean onLongClick(View v) {
		super.handleLongClick(v);
		if (longClickDisabled) {
			return false;
		}
        CachePersonalMessage message = (CachePersonalMessage) v.getTag(R.id.cache_element);
        if (message == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.putExtra("cachePersonalMessage", message);
		ArrayList<Integer> menus = new ArrayList<Integer>();
		String text = message.content.text;
        // Copy is offered only for non-empty text; delete is always offered.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra("message_text", text);
			menus.add(R.string.menu_personal_message_copy);
        }
		menus.add(R.string.menu_personal_message_delete);
        int kind = message.getKind();
        // The forward option never appears for kinds 4, 5 and 36 to 39.
        if(kind != 4 && kind != 5
                && kind != 36  && kind != 37
                && kind != 38 && kind != 39){
            PMShareMessageInfo pmShareMessageInfo = null;
            try{
                pmShareMessageInfo = (PMShareMessageInfo)message.getAttachments().findContent(54).getBase();
            }catch(Exception e){

            }
            // A missing content-54 attachment throws inside the try and leaves the info null,
            // which still allows forwarding; only a share info with an empty message_id hides it.
            if(pmShareMessageInfo == null || !TextUtils.isEmpty(pmShareMessageInfo.message_id)) {
				menus.add(R.string.menu_personal_message_forward);
            }
        }

        int status = message.getStatus();
        // Resend is offered only for failed messages, the same status that makes the status icon
        // clickable.
        if (status == 1) {
			menus.add(R.string.menu_personal_message_resend);
        }

		// Passes the adapter's current cursor, but the default getCacheUser ignores it and uses
		// the provider's user name as the menu title.
		CacheUser cacheUser = getCacheUser(getCursor());
		menuHelper.showMenu(getContext(), menus, cacheUser.name, intent);
        return true;
    }

    /**
     * Starts at 10; onClick only writes 2.
     */
    private int sendState = 10;

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    public int getSendState() {
        return sendState;
    }
}
