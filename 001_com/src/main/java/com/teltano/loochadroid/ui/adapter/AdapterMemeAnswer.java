/*
 * Renders CacheSpeakMessage rows from a cursor in one of two layouts, chosen by the row's
 * template. Template 7 gets the recommend layout (view type 0) and every other template gets the
 * answer layout (view type 1). newView inflates the layout and fills a ViewHolder; bindView parses
 * the row again and writes the main post plus an optional featured reply ("floor") into that
 * holder. Clicks on both avatars and on the row go to onClick, which forwards them to an
 * OnActionListener or offers a resend. The latest MusicService playback state is kept in fields
 * and passed to each audio player during binding.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.AdminAction;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheElement;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.ui.dialog.AdminActionMenu;
import com.teltano.loochadroid.ui.actions.CommandManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.view.SchoolmatePhotoView;
import com.teltano.loochadroid.util.MessageMediaHolder;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class AdapterMemeAnswer extends BaseCursorAdapter<CacheSpeakMessage> implements View.OnClickListener, MusicService.MusicStateChangeListener {

	/**
	 * A single holder type serves both layouts; initRecommendViews fills only name, content,
	 * avatar and photoView, so the other fields stay null for type 0 rows.
	 */
	static class ViewHolder {
		public LoadableImageView avatar;
		public TextView name;
		public TextView school;
		public TextView content;
		public SchoolmatePhotoView photoView;
		public LoadableImageView replyAvatar;
		public TextView replyName;
		public TextView replyTime;
		public TextView replyContent;
		public TextView floor;
		public SchoolmatePhotoView replyPhotoView;
		public TextView time;
		public TextView loveCount;
		public TextView commentCount;
		public TextView readCount;
		public MessageMediaHolder mediaPlayer;
		public MessageMediaHolder replyMediaPlayer;
	}

	/**
	 * These stay null until onStateChanged first runs, and bindView passes them as they are to
	 * each showAudio call.
	 */
	protected MusicService.State state;
	protected MusicService.Locale locale;
	protected CacheFile cacheFile;
	public OnActionListener listener = null;

	public interface OnActionListener {
		public void onMessageClick(CacheSpeakMessage msg);

		public void onAvatarClick(CacheSpeakMessage msg, boolean isFirst);
	}

	public AdapterMemeAnswer(Context context) {
		super(context, -1);
	}

	public void setListener(OnActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Maps a template to a view type, which must lie in 0..getViewTypeCount()-1: 7 gives 0, and
	 * any other value, for example 3, gives 1.
	 */
	public int getViewTypeForTemplate(int template) {
		int type = 0;
		switch (template) {
		// template 7 uses the recommend layout
		case 7:
			type = 0;
			break;
		default:
			type = 1;
			break;
		}
		return type;
	}

	/**
	 * Must match the two values getViewTypeForTemplate can return.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * The default branch returns null, but getViewTypeFromCursor only yields 0 or 1. Both layouts
	 * register this adapter as their root's click and long-click listener.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		switch (getViewTypeFromCursor(cursor)) {
		case 0:
			ViewHolder holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_meme_answer_recommend, null);
			initRecommendViews(holder, view);
			view.setTag(holder);
			break;
		case 1:
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.layout_meme_answer_item, null);
			initItemViews(holder, view);
			view.setTag(holder);
			break;
		default:
			return view;
		}
		view.setOnLongClickListener(this);
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * A fresh CacheSpeakMessage is parsed on every bind, so no row data survives on a recycled
	 * view except what the tags hold. getItemViewType is passed the cursor's own position, so it
	 * does not move the cursor here.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int pos = cursor.getPosition();
		int type = getItemViewType(pos);
		if (view != null) {
			CacheSpeakMessage speakMessage;
			ViewHolder holder = (ViewHolder) view.getTag();
			speakMessage = new CacheSpeakMessage();
			speakMessage.fromCursor(cursor);
			switch (type) {
			case 0:
				holder.name.setText(speakMessage.getTitle());
				holder.content.setText(speakMessage.getMessage());
				// The first image URL gets ".jpg" appended. The image height scales with screen
				// width, for example 1080 * 240 / 586 = 442 px after integer division.
				if (speakMessage.getPhotoCount() > 0) {
					holder.avatar.load(speakMessage.getImgeUrls().get(0) + ".jpg");
					// The URL list is copied into a final local so the click listener keeps this
					// row's images after the holder is rebound.
					final ArrayList<String> imageUrls = new ArrayList<String>(speakMessage.getImgeUrls());
					ViewGroup.LayoutParams params = holder.avatar.getLayoutParams();
					params.height = AppContext.getInstance().getScreenWidth() * 240 / 586;
					holder.avatar.setLayoutParams(params);
					holder.avatar.setVisibility(View.VISIBLE);
					holder.avatar.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showPhotoGallery(v, imageUrls);
						}
					});
				} else {
					holder.avatar.setVisibility(View.GONE);
				}
				// The root view is tagged with the parsed message and cursor position; onClick
				// later reads the message back through R.id.cache_element.
				view.setTag(R.id.cache_element, speakMessage);
				view.setTag(com.teltano.loochashareutil.R.id.position, pos);
				break;
			case 1:
				// Anonymous posts show the bundled face drawable and the anonymous label instead
				// of the sender's avatar and name.
				if (speakMessage.isAnonymous()) {
					holder.avatar.setImageResource(com.teltano.loochashareutil.R.drawable.ic_face_avatar);
					holder.name.setText(context.getResources().getString(R.string.anonymous));
				} else {
					holder.avatar.load(speakMessage.getAvatar());
					holder.name.setText(speakMessage.getDisplayName());
				}
				// onClick reads this tag back for both avatars, so without it the listener
				// receives null.
				holder.avatar.setTag(com.teltano.loochashareutil.R.id.id_avatar, speakMessage);
				// The name moves down to 10dp from the top when there is no school line, and sits
				// at 2dp when a description is shown.
				if (TextUtils.isEmpty(speakMessage.getDesc())) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
					params.topMargin = ConvertUtil.convertDpToPixel(10);
					holder.name.setLayoutParams(params);
				} else {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.name.getLayoutParams();
					params.topMargin = ConvertUtil.convertDpToPixel(2);
					holder.name.setLayoutParams(params);
				}
				holder.school.setText(speakMessage.getDesc());
				if (!TextUtils.isEmpty(speakMessage.getMessage())) {
					SpannableString string = TextFormatUtil.format(speakMessage.getMessage(), mContext, true);
					holder.content.setText(string);
					holder.content.setVisibility(View.VISIBLE);
				} else {
					holder.content.setVisibility(View.GONE);
				}
				if (speakMessage.status == 0) {
					holder.time.setText(String.valueOf(speakMessage.getStatus()));
				} else {
					holder.time.setText(R.string.pm_send_fail);
				}
				// A null or zero count leaves the text empty rather than showing "0"; the same
				// rule applies to comments and reads.
				if (speakMessage.getLoveCount() == null || speakMessage.getLoveCount() == 0) {
					holder.loveCount.setText("");
				} else {
					holder.loveCount.setText(String.valueOf(speakMessage.getLoveCount()));
				}
				if (speakMessage.getCommentCount() == null || speakMessage.getCommentCount() == 0) {
					holder.commentCount.setText("");
				} else {
					holder.commentCount.setText(String.valueOf(speakMessage.getCommentCount()));
				}
				if (speakMessage.getReadCount() == null || speakMessage.getReadCount() == 0) {
					holder.readCount.setText("");
				} else {
					holder.readCount.setText(String.valueOf(speakMessage.getReadCount()));
				}

				// Media type 5 shows the video player and hides the photo grid. The last flag is
				// true only when status is 0 and the message type is not 2.
				if (speakMessage.getMediaType() == 5) {
					holder.mediaPlayer.showVideo(speakMessage.getPlayUrl(), speakMessage.getSrcW(), speakMessage.getSrcH(), speakMessage.status == 0
							&& speakMessage.getType() != 2);
					holder.photoView.setVisibility(View.GONE);
				} else {
					if (speakMessage.getPhotoCount() > 0) {
						holder.photoView.setVisibility(View.VISIBLE);
						holder.photoView.setScale(speakMessage.status == 0);
						holder.photoView.setPhotos(speakMessage.getImgeUrls(), speakMessage.getPhotoCount(), speakMessage.getSrcW(), speakMessage.getSrcH(), speakMessage.getMessageId(),
								String.valueOf(speakMessage.getType()));
					} else {
						holder.photoView.setVisibility(View.GONE);
					}
					// The play URL becomes a type "4" SyncFile with uri and local_uri both set to
					// that URL and file_id equal to the message id. The player takes it together
					// with the current playback state.
					if (speakMessage.getPlayUrl() != null) {
						SyncFile syncFile = new SyncFile();
						syncFile.uri = speakMessage.getPlayUrl();
						syncFile.type = String.valueOf(4);
						syncFile.name = speakMessage.getPlayName();
						syncFile.messageId = speakMessage.getMessageId();
						syncFile.local_uri = speakMessage.getPlayUrl();
						syncFile.file_id = speakMessage.getMessageId();
						holder.mediaPlayer.showAudio(speakMessage.getPlayName(), speakMessage.getDuration(), state, locale, cacheFile, syncFile);
					} else {
						holder.mediaPlayer.setMediaVisible(false);
					}
				}
				// hasFloor dereferences cacheComment, so every row must carry a non-null
				// cacheComment; a non-empty floor string reveals the reply block.
				if (hasFloor(speakMessage)) {
					((RelativeLayout) view.findViewById(R.id.id_meme_answer)).setVisibility(View.VISIBLE);
					if (speakMessage.cacheComment.publisher.isAnonymous()) {
						// The anonymous reply avatar loads from a bundled asset path instead of
						// the publisher's avatar URL.
						holder.replyAvatar.load("file:///android_asset/res/drawable/ic_face_avatar.png");
					} else {
						holder.replyAvatar.load(speakMessage.cacheComment.publisher.publisher_avatar);
					}
					holder.replyAvatar.setTag(com.teltano.loochashareutil.R.id.id_avatar, speakMessage);
					holder.replyName
							.setText(speakMessage.cacheComment.publisher.isAnonymous() ? context.getResources().getString(R.string.anonymous)
									: speakMessage.cacheComment.publisher.publisher_name);
					// create_time is stored as a string and converted to a long before being
					// formatted as relative time.
					holder.replyTime.setText(DateUtil.formatTimeAgoSpaced(
							AppContext.getInstance(),
							ConvertUtil.returnLong(ConvertUtil.stringToLong(speakMessage.cacheComment.create_time)), false));
					if (!TextUtils.isEmpty(speakMessage.cacheComment.getCommentText())) {
						SpannableString string = TextFormatUtil.format(speakMessage.cacheComment.getCommentText(), mContext, true);
						holder.replyContent.setText(string);
						holder.replyContent.setVisibility(View.VISIBLE);
					} else {
						holder.replyContent.setVisibility(View.GONE);
					}
					holder.floor.setText(speakMessage.cacheComment.getFloorString() + mContext.getResources().getString(R.string.str_floor));
					// A reply with a video shows the first type 5 file as a 100dp square and hides
					// the reply photo grid.
					if (speakMessage.cacheComment.message_content.getVideo_count() > 0) {
						List<SyncFile> videoList = getSyncFilesByType(speakMessage.cacheComment.message_content.getContents(), 5);
						holder.replyMediaPlayer.showVideo(videoList.get(0).uri, ConvertUtil.convertDpToPixel(100), ConvertUtil.convertDpToPixel(100), true, true);
						holder.replyPhotoView.setVisibility(View.GONE);
					} else {
						if (speakMessage.cacheComment.message_content.getPhoto_count() > 0) {
							holder.replyPhotoView.setVisibility(View.VISIBLE);
							// The reply grid's scale flag follows the outer message's status, not
							// the comment's.
							holder.replyPhotoView.setScale(speakMessage.status == 0);
							List<SyncFile> imgList = getSyncFilesByType(speakMessage.cacheComment.message_content.getContents(), 3);
							List<String> imgUrls = new ArrayList<String>();
							for (SyncFile img : imgList) {
								imgUrls.add(img.uri);
							}
							// Each photo cell is a third of the screen width minus 96 px; on a
							// 1080 px screen that is 984 / 3 = 328 px, which is then passed
							// through convertPixelsToDp.
							int w = (int) ConvertUtil.convertPixelsToDp(
									(AppContext.getInstance().getScreenWidth() - 96) / 3, mContext);
							holder.replyPhotoView.setPhotos(imgUrls, speakMessage.cacheComment.message_content.getPhoto_count(), w, w, speakMessage.cacheComment.comment_id,
									String.valueOf(3));
						} else {
							holder.replyPhotoView.setVisibility(View.GONE);
						}
						// A non-empty voice_url selects type 6 before music (type 4) is checked,
						// so voice wins when both are present; -1 hides the reply player.
						int files_type = -1;
						if (!TextUtils.isEmpty(speakMessage.cacheComment.message_content.voice_url)) {
							files_type = 6;
						} else if (speakMessage.cacheComment.message_content.getMusic_count() > 0) {
							files_type = 4;
						}
						if (files_type != -1) {
							List<SyncFile> audioList = getSyncFilesByType(speakMessage.cacheComment.message_content.getContents(), files_type);
							SyncFile audio = audioList.get(0);
							// The audio file is tagged with the comment id instead of the message
							// id, so playback state is matched against the reply.
							audio.messageId = speakMessage.cacheComment.comment_id;
							FileMetaData fileMetaData = JsonUtil.getObject(audio.meta_data, FileMetaData.class);
							if (fileMetaData != null) {
								// meta_data duration is multiplied by 1000 as a long; the audio is
								// shown only when the metadata JSON parses.
								holder.replyMediaPlayer.showAudio(audio.name, String.valueOf(fileMetaData.duration * 1000l), state, locale, cacheFile, audio);
							}
						} else {
							holder.replyMediaPlayer.setMediaVisible(false);
						}
					}
				} else {
					((RelativeLayout) view.findViewById(R.id.id_meme_answer)).setVisibility(View.GONE);
				}
				view.setTag(R.id.cache_element, speakMessage);
				view.setTag(com.teltano.loochashareutil.R.id.position, pos);
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Starts the gallery at index 0 with the tapped view's screen position and size in the
	 * scaleStart extras; the Y value is shifted by LoochaCookie.getTopOffset().
	 */
	private void showPhotoGallery(View v, ArrayList<String> imageUrls) {
		int[] screenLocation = new int[2];
		v.getLocationOnScreen(screenLocation);
		Intent intent = new Intent(AppContext.getInstance(), ActPhotoGallery.class);
		// The intent is launched from the application context, not an Activity, so Android
		// requires FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("photoUrlList", imageUrls);
		intent.putExtra("pic_index", 0);
		intent.putExtra("scaleStartX", screenLocation[0]);
		intent.putExtra("scaleStartY", screenLocation[1] + LoochaCookie.getTopOffset());
		intent.putExtra("scaleStartViewWidth", v.getWidth());
		intent.putExtra("scaleStartViewHeight", v.getHeight());
		// Nothing is launched for a null or empty list, even though the extras are already built.
		if (imageUrls != null && imageUrls.size() > 0) {
			CampusActivityManager.launchIntent(AppContext.getInstance(), intent);
		}
	}

	private boolean hasFloor(CacheSpeakMessage message) {
		return !TextUtils.isEmpty(message.cacheComment.getFloorString());
	}

	/**
	 * Parses the whole row just to read its template, so it depends on the cursor already being on
	 * the wanted row.
	 */
	public int getViewTypeFromCursor(Cursor cursor) {
		CacheSpeakMessage template = new CacheSpeakMessage();
		template.fromCursor(cursor);
		return getViewTypeForTemplate(template.getTemplate());
	}

	/**
	 * This moves the shared cursor when it is elsewhere and leaves it on position, so callers that
	 * iterate the cursor see its position change.
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();
		if (cursor.getPosition() != position) {

			cursor.moveToPosition(position);

		}
		return getViewTypeFromCursor(cursor);
	}

	/**
	 * Both avatars route clicks to this adapter's onClick. Two MessageMediaHolders wrap separate
	 * containers: id_temp_line1 for the post and id_temp for the reply.
	 */
	private void initItemViews(ViewHolder holder, View root) {
		holder.avatar = (LoadableImageView) root.findViewById(R.id.id_avatar_1);
		holder.avatar.setOnClickListener(this);
		holder.name = (TextView) root.findViewById(com.teltano.loochashareutil.R.id.id_name);
		holder.school = (TextView) root.findViewById(R.id.id_school);
		holder.content = (TextView) root.findViewById(R.id.id_comment);
		holder.photoView = (SchoolmatePhotoView) root.findViewById(R.id.id_photo_more);
		holder.replyAvatar = (LoadableImageView) root.findViewById(R.id.id_avatar_2);
		holder.replyAvatar.setOnClickListener(this);
		holder.replyName = (TextView) root.findViewById(R.id.id_name1);
		holder.replyTime = (TextView) root.findViewById(R.id.id_time_big);
		holder.replyContent = (TextView) root.findViewById(R.id.id_comment_txt);
		holder.floor = (TextView) root.findViewById(com.teltano.loochashareutil.R.id.id_count);
		holder.replyPhotoView = (SchoolmatePhotoView) root.findViewById(R.id.id_photo_tag);
		holder.time = (TextView) root.findViewById(com.teltano.loochashareutil.R.id.id_time);
		holder.loveCount = (TextView) root.findViewById(R.id.id_schoolmate_love_count);
		holder.commentCount = (TextView) root.findViewById(R.id.id_schoolmate_comment_count);
		holder.readCount = (TextView) root.findViewById(R.id.id_schoolmate_read_count);
		holder.mediaPlayer = new MessageMediaHolder(mContext, (RelativeLayout) root.findViewById(com.teltano.loochadroid.R.id.id_temp_line1));
		holder.replyMediaPlayer = new MessageMediaHolder(mContext, (RelativeLayout) root.findViewById(R.id.id_temp));
	}

	/**
	 * The recommend layout's banner image id_image1 is stored in avatar, which is why bindView's
	 * type 0 branch loads the image there; id_tag is always hidden.
	 */
	private void initRecommendViews(ViewHolder holder, View root) {
		holder.name = (TextView) root.findViewById(R.id.id_title);
		holder.content = (TextView) root.findViewById(com.teltano.loochashareutil.R.id.id_content);
		holder.avatar = (LoadableImageView) root.findViewById(R.id.id_image1);
		holder.photoView = (SchoolmatePhotoView) root.findViewById(R.id.id_photo_more);
		root.findViewById(R.id.id_tag).setVisibility(View.GONE);
	}

	/**
	 * id_avatar_1 reports the post's author (isFirst true) and id_avatar_2 the reply's (false);
	 * both take the message from the id_avatar tag set in bindView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_avatar_1:
			if (listener != null) {
				listener.onAvatarClick((CacheSpeakMessage) v.getTag(com.teltano.loochashareutil.R.id.id_avatar), true);
			}
			break;
		case R.id.id_avatar_2:
			if (listener != null) {
				listener.onAvatarClick((CacheSpeakMessage) v.getTag(com.teltano.loochashareutil.R.id.id_avatar), false);
			}
			break;
		case R.id.id_layout_content:
			final CacheSpeakMessage message = (CacheSpeakMessage) v.getTag(R.id.cache_element);
			// Only status 0 messages open through the listener; any other status asks for
			// confirmation and, on OK, runs the resend command with the message in the
			// "cache_element" extra.
			if (message.status == 0) {
				if (listener != null) {
					listener.onMessageClick((CacheSpeakMessage) v.getTag(R.id.cache_element));
				}
				break;
			} else {
				new CustomDialog.Builder(mContext).setTitle(R.string.string_loocha_exit_application_title).setMessage(R.string.str_resend_again)
						.setPositiveButton(com.teltano.loochashareutil.R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								CommandManager handler = CommandManager.getInstance(mContext);
								Intent intent = new Intent();
								intent.putExtra("cache_element", message);
								handler.execute(R.string.menu_space_message_resend, intent, mContext, null);
								dialog.dismiss();
							}
						}).setNegativeButton(com.teltano.loochashareutil.R.string.cancel, null).create().show();
			}
			break;
		}
	}

	/**
	 * Stores the new playback state, then notifyDataSetChanged rebinds the visible rows so every
	 * audio player picks up the new state, locale and cacheFile.
	 */
	@Override
	public void onStateChanged(final MusicService.State state, final MusicService.Locale locale, final CacheFile cacheFile) {
		this.state = state;
		this.locale = locale;
		this.cacheFile = cacheFile;
		notifyDataSetChanged();
	}

	/**
	 * Delete and resend are offered only when the current user owns the message and its status is
	 * 1. Copy is added when the text is non-empty.
	 */
	@Override
	public boolean showMenu(CacheElement element, Integer resID) {
		CacheSpeakMessage message = (CacheSpeakMessage) element;
		ArrayList<Integer> items = new ArrayList<Integer>();
		if (TextUtils.equals(message.userId, LoochaCookie.getLoochaUserId()) && message.status == 1) {
			items.add(R.string.menu_speak_space_message_delete);
			items.add(R.string.menu_space_message_resend);
		}
		if (!TextUtils.isEmpty(message.message)) {
			items.add(com.teltano.loochadroid.R.string.menu_message_copy);
		}
		EnumSet<AdminAction> adminActionSet = AdminActionMenu.fromActions(AdminAction.SPACE_DELETE, AdminAction.USER_FORBID, AdminAction.ACCOUNT_FORBID,
				AdminAction.FUNCTION_FORBID, AdminAction.SCHOOLMATE_HEAVY_STICK);
		// The menu still opens with an empty item list when fromActions returns a non-null set.
		// The return value reports whether it was shown.
		if (items.size() != 0 || adminActionSet != null) {
			Intent intent = new Intent();
			intent.putExtra("cache_element", message);
			intent.putExtra("message_text", message.getMessage());
			AdminActionMenu.showMenu(mContext, items, adminActionSet, null, intent);
			return true;
		}
		return false;
	}

	/**
	 * Returns null for a null or empty content list, and otherwise a list that may be empty. Only
	 * entries of content type "7" are parsed, their object_data JSON turned into a SyncFile and
	 * kept when its type string equals type.
	 */
	private List<SyncFile> getSyncFilesByType(List<MContent> contentList, int type) {
		List<SyncFile> syncFileList = null;
		if (contentList != null && !contentList.isEmpty()) {
			syncFileList = new ArrayList<SyncFile>();
			for (MContent content : contentList) {
				if (TextUtils.equals(content.getType(), String.valueOf(7))) {
					SyncFile syncFile;
					try {
						syncFile = JsonUtil.toObject(content.getObject_data(), SyncFile.class);
						if (syncFile != null && TextUtils.equals(syncFile.type, String.valueOf(type))) {
							syncFileList.add(syncFile);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return syncFileList;
	}
}
