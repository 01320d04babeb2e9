/*
 * Binds rows of a message cursor to chat bubble views, with three row kinds: the user's own
 * messages on the right, other messages on the left, and a notice row for message types that
 * cannot be parsed. getItemViewType and newView both go through resolveViewType, so every row gets
 * a layout and holder of the matching kind. Subclasses decide which messages are the user's own
 * and how each row's time label is bound. bindMessage then picks one content presentation per
 * message and finally sets the bubble background. Music playback state pushed by MusicService is
 * kept in fields and read back on the next bind.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.PMContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.appui.view.listener.ItemClickListener;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.User;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.ui.adapter.holder.CampusTaskSpan;
import com.teltano.loochadroid.circle.adapter.holder.SpanClickMovement;
import com.teltano.loochadroid.ui.adapter.holder.MessageContentHolder;
import com.teltano.loochadroid.util.MentionParser;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.DensityUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 *
 * 私信Adapter
 *
 */
public abstract class AdapterChatBase<T extends CacheElement> extends BaseCursorAdapter2<T> implements View.OnClickListener,
		View.OnLongClickListener,MusicService.MusicStateChangeListener ,MessageContentHolder.MessageContentListener {

	/**
	 * Last playback state received in onStateChanged; passed to showMusic so a music row can show
	 * whether its file is playing.
	 */
	protected MusicService.Locale musicLocale;
	protected CacheFile playingFile;
	protected MusicService.State musicState;
	//需要展示的时间提示ID 集合
	protected HashSet<Long> timeShownIds = new HashSet<>();

	/**
	 * View type values must stay within 0 to getViewTypeCount() - 1, because ListView uses them to
	 * index its recycled view pools.
	 */
	private static final int TYPE_MESSAGE_LEFT = 0;
	private static final int TYPE_MESSAGE_RIGHT = 1;
	private static final int TYPE_MESSAGE_INFO = 2;

	/**
	 * The left layout is only the initial value; newView sets the layout again for every row it
	 * creates.
	 */
	public AdapterChatBase(Context context) {
		super(context, R.layout.layout_personal_message_item_left);
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// Moves the shared cursor to the requested row, because resolveViewType reads whatever row
		// the cursor is on.
		Cursor c = getCursor();
		if(c.getPosition() != position)
			c.moveToPosition(position);
		return resolveViewType(c);
	}

	public int resolveViewType(Cursor c){
		// The own-message check comes first, so the user's own message with an unparsed type still
		// renders on the right rather than as a notice row.
		return isSelfMessage(c)?TYPE_MESSAGE_RIGHT:isUnparsedType(c)?TYPE_MESSAGE_INFO:TYPE_MESSAGE_LEFT;
	}

	/**
	 * 是否是无法解析的消息类型
	 */
	protected boolean isUnparsedType(Cursor c) {
		return PMContent.hasUnparserMType(c.getString(c.getColumnIndex("_mcontents_type")));
	}

	/**
	 * 是否是自己发送的消息
	 *
	 * @param c cursor
	 * @return true 自己发送的消息
	 */
	protected abstract boolean isSelfMessage(Cursor c);


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// The base newView inflates whichever layout id was set last, so each branch below sets
		// its layout before calling super.
		int type = resolveViewType(cursor);
		return type == TYPE_MESSAGE_INFO ? newInfoView(context, cursor, parent) : type == TYPE_MESSAGE_RIGHT ?
				newRightView(context, cursor, parent) : newLeftView(context, cursor, parent);
	}

	public View newRightView(Context context, Cursor cursor, ViewGroup parent) {
		setLayoutId(R.layout.layout_personal_message_item_right);
		View view = super.newView(context, cursor, parent);
		// The holder is kept as the view tag so recycled views of the same type reuse it, and its
		// side never changes.
		ChatItemHolder itemHolder = new ChatItemHolder(context, TYPE_MESSAGE_RIGHT, view, this);
		itemHolder.itemGroup.setOnLongClickListener(this);
		view.setTag(itemHolder);
		return view;
	}

	public View newLeftView(Context context, Cursor cursor, ViewGroup parent) {
		setLayoutId(R.layout.layout_personal_message_item_left);
		View view = super.newView(context, cursor, parent);
		ChatItemHolder itemHolder = new ChatItemHolder(context, TYPE_MESSAGE_LEFT, view, this);
		itemHolder.itemGroup.setOnLongClickListener(this);
		view.setTag(itemHolder);
		return view;
	}

	public View newInfoView(Context context, Cursor cursor, ViewGroup parent) {
		setLayoutId(R.layout.layout_chat_item_info_message);
		 // Notice rows get no ChatItemHolder tag; they are bound only through bindUnparsedMessage.
		 return  super.newView(context, cursor, parent);
	}

	/**
	 * 绑定无法解析的消息提示
	 *
	 * @return true 已作为无法解析的消息绑定
	 */
	public boolean bindUnparsedMessage(View view, Context context, Cursor cursor) {
		if(resolveViewType(cursor) == TYPE_MESSAGE_INFO) {
			String tipString = context.getString(R.string.chat_msg_update);
			SpannableString ss = new SpannableString(tipString);
			String updateTips = tipString;
			// The clickable span covers the last four characters of the tip text; for a
			// 20-character string it spans indexes 16 to 20.
			int start = updateTips.length() - 4;
			int end = updateTips.length();
			ss.setSpan(new CampusTaskSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			TextView tvTips = (TextView) view.findViewById(R.id.id_chat_room_extra_text);
			tvTips.setText(ss);
			tvTips.setMovementMethod(SpanClickMovement.getInstance());
			bindTimeView(cursor, (TextView) view.findViewById(R.id.id_item_time));
			return true;
		}
		return false;
	}


	/**
	 * bind message data to view
	 *
	 * @param itemHolder
	 * @param messageId  the message id
	 * @param content    the message data
	 * @param cacheUser  the user
	 */
	protected void bindMessage(ChatItemHolder itemHolder, String messageId, PMContent content, CacheUser cacheUser) {

		// Exactly one branch of the if-else chain below fills the content holder; the order of the
		// tests decides which one wins when a message matches several.
		String title = null;
		String text = content.text_message;
		String iconUrl = content.thumb_1_url;
		if (TextUtils.isEmpty(iconUrl)) {
			iconUrl = content.video_thumb_1_url;
		}
		boolean defaultBackground = true;

		int type = content.conversationType;
		int mcontentType = content.getExtra_mcontent_type();
		MContents mContents = content.mMContents;
		String action = null;
		// The action label is only set for left-side rows with content type 43, and its wording
		// depends on the conversation type. A non-empty action later sends otherwise plain
		// messages to showLink.
		if(itemHolder.side == 0) {
			if(mcontentType == 43) {
				if(type == 11 || type == 13) {
					action = context.getString(R.string.str_challenge_ta);
				} else if(type == 12) {
					action = context.getString(R.string.str_despise_ta);
				} else {
					action = context.getString(R.string.str_goto);
				}
			}
		}
		if (type == 9 || type == 10) {
			String defaultMessage = context.getString(type == 10? R.string.share_topic_message_pre: R.string.share_message_pre);
			// The regex removes every whitespace character, not only line breaks, so "a b\nc"
			// becomes "abc".
			if (text != null) text = text.trim().replaceAll("\\r\\n|\\r|\\n|\\s", "");//trim后将空格换成""
			text = MentionParser.stripMentions(text);
			// Long previews keep their first 80 characters plus an ellipsis string, so a
			// 100-character text becomes 80 characters followed by the suffix.
			if(text != null && text.length() > 80){
				text = text.substring(0,80)+context.getResources().getString(com.teltano.loochadroid.R.string.one_char_with_three_dot);
			}
			title = defaultMessage;
			itemHolder.contentHolder.showLink(title, iconUrl, text, action, mContents);
		} else if (type == 14) {
			title = context.getString(R.string.share_message_pre);
			text = MentionParser.stripMentions(text);
			if(text != null && text.length() > 150){
				text = text.substring(0,150)+context.getResources().getString(com.teltano.loochadroid.R.string.one_char_with_three_dot);
			}
			itemHolder.contentHolder.showLink(title, iconUrl, text, action, mContents);
		} else if (type == 16) {//表情
			MContent mContent = content.getMContentByType(45);
			if (mContent != null) {
				Emoji f = (Emoji) mContent.getBase();
				if (f != null) {
					// Emoji rows are drawn without the bubble background; the gif and png names
					// are both built from the same src.
					defaultBackground = false;
					itemHolder.contentHolder.showEmoji(f.src + ".gif", f.src + ".png", DensityUtil.toInt(f.width), DensityUtil.toInt(f.height));
				}
			}
		} else if(type == 17 || content.getExtra_mcontent_type() == 17) {
			// For left-side rows an extra type-20 item carrying the sender's id, name and avatar
			// is appended to the content list before the answer options are shown.
			if(itemHolder.side == 0){
				MContent item = new MContent();
				item.setType(String.valueOf(20));
				item.setObject_data(new UserEntity(cacheUser.userId,cacheUser.name, cacheUser.avatar));
				mContents.contentList.add(item);
			}

			itemHolder.contentHolder.showAnswerOptions(text, iconUrl, mContents);

		} else if (type == 19 || content.getExtra_mcontent_type() == 19) {
			// Right-side card rows show the signed-in account instead of the cached conversation
			// user.
			if(itemHolder.side != TYPE_MESSAGE_LEFT) {
				User user = AccountManager.getCurrentUser();
				cacheUser = new CacheUser(user.getId(),user.name, user.avatar);
			}
			itemHolder.contentHolder.showCard(cacheUser, itemHolder.side != TYPE_MESSAGE_LEFT);
		} else if (mcontentType == 59) {
			itemHolder.contentHolder.showLink(null, iconUrl, text, action, mContents);
		} else if(type == 11){//校园挑战赛成功
				title = context.getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_success);
				itemHolder.contentHolder.showLink(title, iconUrl, text, action,mContents);
		}  else if(type == 12){//校园挑战赛失败
			title = context.getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_failed);
			itemHolder.contentHolder.showLink(title, iconUrl, text, action,mContents);
		}  else if(type == 13){//校园挑战赛 鄙视
			title = context.getString(com.teltano.loochadroid.R.string.string_pms_conversation_challenge_despise);
			itemHolder.contentHolder.showLink(title, iconUrl, text, action,mContents);
		}  else if (!TextUtils.isEmpty(action)) {
			itemHolder.contentHolder.showLink(title, iconUrl, text, action,mContents);
		}  else if (!TextUtils.isEmpty(iconUrl)){
			int w, h;
			boolean showPlayFlag;
			// Photo messages use the photo thumbnail size, and anything else here is treated as a
			// video and gets the play flag.
			if (content.getPhoto_count() > 0) {
				w = content.getThumb_1_w();
				h = content.getThumb_1_h();
				showPlayFlag = false;
			} else {
				w = content.getVideo_thumb_1_w();
				h = content.getVideo_thumb_1_h();
				showPlayFlag = true;
			}
			// If the stored size is missing, the thumbnail size is read from the JSON meta_data of
			// the file entry of type 5 for video or 3 for photo. If that fails too, the
			// non-positive values are passed on as they are.
			if (w <= 0 || h <= 0) {
				int type_to_find = showPlayFlag ? 5 : 3;
				SyncFile file = findFileByType(content.mMContents, type_to_find);
				if (file != null && !TextUtils.isEmpty(file.meta_data)) {
					FileMetaData meata = JsonUtil.getObject(file.meta_data, FileMetaData.class);
					if (meata != null) {
						w = meata.thumbnailWidth;
						h = meata.thumbnailHeight;
					}
				}
			}
			itemHolder.contentHolder.showImage(iconUrl, showPlayFlag, content.mMContents, w, h);
		} else if (!TextUtils.isEmpty(content.voice_url)) {
			try {
				// The voice file is the file entry of type 6; it is tagged with the message id so
				// the voice view can be matched to this message.
				SyncFile syncFile = findFileByType(mContents, 6);
				syncFile.messageId = messageId;
				itemHolder.contentHolder.showVoice(syncFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (content.getMusic_count() > 0) {
			try {
				// The music file is the file entry of type 4; playback fields from the last
				// onStateChanged decide how it is drawn.
				SyncFile audio = findFileByType(mContents, 4);
				audio.messageId = messageId;
				itemHolder.contentHolder.showMusic(content.music_name, DensityUtil.formatSize(content.music_size),
					musicState, musicLocale, playingFile, audio);
				defaultBackground = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Some content types replace the text with a fixed phrase chosen by side, and some
			// phrases include the other user's name. Other types keep the message text.
			switch (mcontentType) {
				case 5:
					if (itemHolder.side == TYPE_MESSAGE_RIGHT)
						text = context.getString(R.string.send_friend_response);
					else
						text = context.getString(R.string.receiver_friend_response);
					break;
				case 37:
					if (itemHolder.side == TYPE_MESSAGE_RIGHT)
						text = context.getString(R.string.send_sms_response_ok);
					else    text = context.getString(R.string.receive_sms_response_ok, cacheUser.name);
					break;
				case 38:
					if (itemHolder.side == TYPE_MESSAGE_RIGHT)
						text = context.getString(R.string.send_sms_response_no);
					else    text = context.getString(R.string.receive_sms_response_no, cacheUser.name);
					break;
				case 39:
					if (itemHolder.side == TYPE_MESSAGE_RIGHT)
						text = context.getString(R.string.send_sms_response_clear, cacheUser.name);
					else    text = context.getString(R.string.receiver_sms_response_clear, cacheUser.name);
					break;
				default:
					break;
			}
			itemHolder.contentHolder.showText(text);
		}
		// Runs after every branch, so a recycled holder drops the bubble when a row switches to
		// emoji or music and gets it back otherwise.
		itemHolder.applyBackground(defaultBackground);
	}

	@Override
	public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile playingFile) {
		musicState = state;
		musicLocale = locale;
		this.playingFile = playingFile;
		// Rebinds every visible row so that music rows pick up the new state.
		notifyDataSetChanged();
	}

	protected PMContent contentFromCursor(Cursor cursor) {
		PMContent content = new PMContent();
		content.fromCursor(cursor);
		return content;
	}

	@Override
	public boolean openPhotoGallery(SyncFile file) {
		Cursor cursor = getCursor();
		// Walks the whole cursor from its first row, leaving it past the end; getItemViewType
		// repositions it before later reads.
		if (cursor != null && cursor.moveToFirst()) {
			int initPos = 0;
			ArrayList<CacheFile> list = new ArrayList<>();
			do {
				PMContent content = contentFromCursor(cursor);
				// Only conversation types 5 and 6 that carry a content of type 7 contribute
				// photos, so the gallery lists every photo in the chat in cursor order.
				if (content.conversationType == 5 ||
					content.conversationType == 6) {
					MContent photoContent = content.getMContentByType(7);
					if (photoContent != null) {
						SyncFile photoFile = (SyncFile) photoContent.getBase();
						if (photoFile != null) {
							CacheFile cacheFile = new CacheFile(photoFile.local_uri, photoFile, 0);
							list.add(cacheFile);
							// The gallery opens on the tapped photo; if no entry equals it, it
							// opens on the first photo.
							if (photoFile.equals(file)) initPos = list.size() - 1;
						}
					}
				}
			} while (cursor.moveToNext());
			if (!list.isEmpty()) {
				Intent intent = new Intent(context, ActPhotoGallery.class);
				intent.putExtra("cacheFileList", list);
				intent.putExtra("pic_index", initPos);
				intent.putExtra("gallery_function", 3);
				context.startActivity(intent);
			}
		}
		// Returns true even when the list is empty and no gallery is started.
		return true;
	}

	protected SyncFile findFileByType(MContents mContents, int type) {
		if (mContents != null && mContents.contentList != null && !mContents.contentList.isEmpty()) {
			// Only content entries of type 7 are inspected, and the first whose file type equals
			// the requested type is returned. The method returns null when there is no match or
			// the list is absent or empty.
			for (MContent content : mContents.contentList) {
				if (DensityUtil.toInt(content.getType()) == 7) {
					SyncFile file = (SyncFile) content.getBase();
					if (file != null && DensityUtil.toInt(file.type) == type) return file;
				}
			}
		}
		return null;
	}

	/**
	 * 绑定时间提示
	 *
	 * @param timeView       the time view
	 * @param time           the message time
	 * @param fromUid        the sender of the message
	 * @param compareTime    the time of the message to compare with
	 * @param compareFromUid the sender of the message to compare with
	 */
	protected void bindTimeView(TextView timeView, long time, String fromUid, long compareTime, String compareFromUid) {
		// Once a time is in timeShownIds it stays visible on every later bind. If either sender is
		// null the view is left untouched.
		if (fromUid != null && compareFromUid != null) {
			if (!timeShownIds.contains(time)) {
				// A message shows its time when compared with itself, when it comes at least 60
				// 000 ms after the compared message from a different sender, or when it comes at
				// least 600 000 ms after it from any sender. For example, at 90 000 ms after a
				// message from another sender the time is shown, but from the same sender it is
				// not.
				if (time == compareTime) {
					timeShownIds.add(time);
				} else if (compareTime + 60000L <= time && !fromUid.equals(compareFromUid)) {
					timeShownIds.add(time);
				} else if (compareTime + 600000L <= time) {
					timeShownIds.add(time);
				}
			}
			timeView.setText(DateUtil.formatDateSmart(time));
			timeView.setVisibility(timeShownIds.contains(time) ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 绑定当前消息的时间提示
	 */
	protected abstract void bindTimeView(Cursor cursor, TextView timeView);

	/**
	 * Performing the transitions
	 *
	 * @param drawableRotateImageView the ImageView
	 */
	protected void startRotateAnimation(ImageView drawableRotateImageView) {
		try {
			 // One full turn per second from 360 to 0 degrees around the view's centre, repeated
			 // without end until stopAnimation clears it.
			 RotateAnimation mRotateAnimation = new RotateAnimation(360, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mRotateAnimation.setInterpolator(new LinearInterpolator());
			mRotateAnimation.setDuration(1000);
			mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
			mRotateAnimation.setRepeatMode(Animation.RESTART);
			drawableRotateImageView.startAnimation(mRotateAnimation);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Performing the transitions
	 *
	 * @param drawableRotateImageView the ImageView
	 */
	protected void stopAnimation(ImageView drawableRotateImageView) {
		drawableRotateImageView.clearAnimation();
	}


	/**
	 * 聊天项目的ViewHolder, 用来操作每个聊天消息的各个子布局和子控件
	 */
	public static class ChatItemHolder {
		/**
		 * Tracks whether the bubble is currently set, so applyBackground only touches the view
		 * when the requested state changes.
		 */
		private boolean backgroundApplied = false;

		public int side;
		public MessageContentHolder contentHolder;
		public ChatCardHolder cardHolder;
		public AnswerOptionsHolder answerHolder;
		public TextView nameView;
		public TextView timeView;
		public UserAvatarView avatarView;
		public View itemGroup;
		public ImageView statusView;
		/**
		 * Stubs are set to null after inflation because a ViewStub can be inflated only once.
		 */
		public ViewStub cardStub, answerStub;
		private int paddingNormal, paddingLarge;
		public Context context;

		public ChatItemHolder(Context context, int side, View parent, MessageContentHolder.MessageContentListener l) {
			this.side = side;
			this.context = context;
			timeView = (TextView) parent.findViewById(R.id.id_item_time);
			avatarView = (UserAvatarView) parent.findViewById(R.id.id_avatar);
			nameView = (TextView) parent.findViewById(com.teltano.loochashareutil.R.id.id_name);
			itemGroup = parent.findViewById(R.id.id_item_group);
			statusView = (ImageView) parent.findViewById(R.id.id_item_status);
			contentHolder = new MessageContentHolder(context, parent, l);
			answerStub = (ViewStub) parent.findViewById(R.id.id_answer_options);
			cardStub = (ViewStub) parent.findViewById(R.id.id_chat_stub_card);
			// The two paddings give the bubble's tail side the larger inset in applyBackground.
			paddingNormal = context.getResources().getDimensionPixelSize(R.dimen.chat_item_padding);
			paddingLarge = context.getResources().getDimensionPixelSize(R.dimen.chat_item_padding_large);
		}

		public void applyBackground(boolean apply) {
			if(apply && !backgroundApplied) {
				// Incoming bubbles get large left padding and outgoing bubbles large right
				// padding, with normal padding on the other sides.
				boolean income = side == TYPE_MESSAGE_LEFT;
				itemGroup.setBackgroundResource(income ? R.drawable.ic_pmessage_chat_income_bg : R.drawable.ic_pmessage_chat_send_out_bg_sending);
				itemGroup.setPadding(income ? paddingLarge : paddingNormal, paddingNormal, income ? paddingNormal : paddingLarge, paddingNormal);
				backgroundApplied = true;
			} else if(!apply && backgroundApplied) {
				itemGroup.setBackgroundDrawable(null);
				backgroundApplied = false;
			}
		}

		public boolean ensureCardInflated() {
			// The card is inflated on first need only. The stub is dropped even when inflation
			// returns null, so later calls just report false.
			if(cardHolder == null && cardStub != null) {
				View root = cardStub.inflate();
				if(root != null) cardHolder = new ChatCardHolder(context, root);
				cardStub = null;
			}
			return cardHolder != null;
		}

		public boolean ensureAnswerInflated() {
			if(answerHolder == null && answerStub != null) {
				View root = answerStub.inflate();
				if(root != null) answerHolder = new AnswerOptionsHolder(context, root);
				answerStub = null;
			}
			return answerHolder != null;
		}

		/**
		 * Holds the inflated user card; taps anywhere on the card or its status text are forwarded
		 * to the avatar view.
		 */
		public class ChatCardHolder implements View.OnClickListener {
			public Context context;
			public View root;
			public UserAvatarView avatarView;
			public TextView nameView, schoolView, statusView;

			public ChatCardHolder(Context context, View parent) {
				this.context = context;
				root = parent;
				avatarView = (UserAvatarView) parent.findViewById(R.id.id_avatar);
				nameView = (TextView) parent.findViewById(com.teltano.loochashareutil.R.id.id_name);
				schoolView = (TextView) parent.findViewById(R.id.id_school);
				statusView = (TextView) parent.findViewById(R.id.id_status);
				parent.setOnClickListener(this);
				if(statusView != null) statusView.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {
				// Forwarding to performClick makes card taps behave exactly like avatar taps.
				if (avatarView != null) {
					avatarView.performClick();
				}
			}

			public void bindUser(CacheUser user, String school) {
				avatarView.setCacheUser(user);
				nameView.setText(user.getDisplayName());
				schoolView.setText(school);
			}

			/**
			 * The root may be null, so visibility changes are skipped in that case.
			 */
			public void setVisible(boolean visible) {
				if(root != null) root.setVisibility(visible ? View.VISIBLE : View.GONE);
			}

			public void setStatus(String status) {
				if(statusView != null) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(status);
				}
			}

		}

		/**
		 * Holds a question with up to four answer views. Each answer view is tagged with its
		 * position string and, after bind, with the question object, so one listener can tell
		 * which answer of which question was tapped.
		 */
		public class AnswerOptionsHolder implements View.OnClickListener{
			public Context context;
			public View root;
			public TextView questionView, answerAView, answerBView, answerCView, answerDView;
			private ItemClickListener listener;

			public AnswerOptionsHolder(Context context, View parent) {
				root = parent;
				this.context = context;
				questionView = (TextView) parent.findViewById(R.id.id_question);
				answerAView = (TextView) parent.findViewById(R.id.id_answer_a);
				answerBView = (TextView) parent.findViewById(R.id.id_answer_b);
				answerCView = (TextView) parent.findViewById(R.id.id_answer_c);
				answerDView = (TextView) parent.findViewById(R.id.id_answer_d);
				// Positions are stored as the strings "0" to "3" under the position tag key.
				answerAView.setTag(com.teltano.loochashareutil.R.id.position, "0");
				answerBView.setTag(com.teltano.loochashareutil.R.id.position, "1");
				answerCView.setTag(com.teltano.loochashareutil.R.id.position, "2");
				answerDView.setTag(com.teltano.loochashareutil.R.id.position, "3");
				answerAView.setOnClickListener(this);
				answerBView.setOnClickListener(this);
				answerCView.setOnClickListener(this);
				answerDView.setOnClickListener(this);
			}

			public void setVisible(boolean visible) {
				root.setVisibility(visible ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onClick(View v) {
				if(listener != null) listener.onItemClick(v);
			}

			public void bind(String question, List<String> args, ItemClickListener listener, Object questionObj) {
				// The listener is replaced on every bind, so clicks on a recycled holder go to the
				// listener of its latest row.
				this.listener = listener;

				// When mention parsing yields a spannable, its plain text replaces the question;
				// otherwise the movement method is cleared so stale link handling does not stay on
				// a recycled view.
				SpannableString smiled = MentionParser.toSpannable(question);
				if (smiled != null) {
					question = smiled.toString();
				} else {
					questionView.setMovementMethod(null);
				}
				SpannableString sequence = TextFormatUtil.format(smiled, question, context);
				questionView.setText(sequence);

				int count = args != null ?args.size():0;
				// All four answer views are hidden before binding, so a question with fewer
				// options leaves no options from a previous row visible.
				if(answerAView == null || answerBView == null || answerCView == null || answerDView == null) return;
				answerAView.setVisibility(View.GONE);
				answerBView.setVisibility(View.GONE);
				answerCView.setVisibility(View.GONE);
				answerDView.setVisibility(View.GONE);
				answerAView.setTag(R.id.object,questionObj);
				answerBView.setTag(R.id.object,questionObj);
				answerCView.setTag(R.id.object,questionObj);
				answerDView.setTag(R.id.object, questionObj);
				// Answers fill the views in order up to four; a list of six shows only the first
				// four, and a null list shows none.
				if(count > 0) {
					answerAView.setText(args.get(0));
					answerAView.setVisibility(View.VISIBLE);
				}
				if(count > 1) {
					answerBView.setText(args.get(1));
					answerBView.setVisibility(View.VISIBLE);
				};
				if(count > 2) {
					answerCView.setText(args.get(2));
					answerCView.setVisibility(View.VISIBLE);
				};
				if(count > 3) {
					answerDView.setText(args.get(3));
					answerDView.setVisibility(View.VISIBLE);
				};
			}
		}
	}

}
