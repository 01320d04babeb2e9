/*
 * Editor for a two-person space message: the user answers an existing message by choosing a photo,
 * which sits beside the original photo, and by writing text. The editor can also require a voice
 * clip. The presenter gets message type 1 before it is attached. Three of the base class's stubs
 * are inflated here: the photo pair, the original message info and the background picker.
 * bindMessage fills in the original message, with bindAudio and findSyncFile finding its audio
 * attachment. Sending passes checkPublishable and then two text checks before reaching the base
 * class.
 */
package com.teltano.loochadroid.college.ui;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.mvp.view.EditorView;
import com.teltano.loochadroid.college.mvp.presenter.EditorPresenter;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.AudioPlayerView;
import com.teltano.loochadroid.ui.view.PkAudioPlayerView;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.JsonUtil;

import java.util.List;

public class ActDoublePeopleEditor extends ActSpaceMessageEditorBase implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleRes(R.string.double_space);
		setupViews();
	}

	@Override
	public void attachPresenter(EditorPresenter<EditorView> elementPresenter) {
		elementPresenter.setMessageType(1);
		// The type is set before super.attachPresenter, so the base class already sees type 1
		// while attaching.
		super.attachPresenter(elementPresenter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The voice panel opens on each start when the presenter requires a voice.
		if (getPresenter().isVoiceRequired()) {
			showVoicePanel();
		}
	}

	@Override
	public void initEditView() {
		super.initEditView();
		// 140 dp, the same value getEditorHeightDp returns.
		contentEdit.getLayoutParams().height = StringUtils.dipToPx(this, 140);
	}

	@Override
	protected int getEditorHeightDp() {
		return 140;
	}

	@Override
	public void onInflateStubs(ViewStub body, ViewStub lockSetting, ViewStub bkSelection, ViewStub refPlacesStub, ViewStub songCutSettingStub) {
		// The refPlaces and songCutSetting stubs are not inflated here.
		bindPhotoSelector(body);
		bindMessageInfo(lockSetting);
		initStub(bkSelection);
	}

	private void bindPhotoSelector(ViewStub stub) {
		stub.setLayoutResource(R.layout.layout_double_people_editor_photo_selector);
		View parent = stub.inflate();
		addPhotoText = (TextView) parent.findViewById(R.id.id_double_people_add_photo);
		leftPhoto = (LoadableImageView) parent.findViewById(R.id.id_double_people_photo_left);
		rightPhoto = (LoadableImageView) parent.findViewById(R.id.id_double_people_photo_right);
		// Both the add text and the right photo open the picker; the left photo holds the original
		// message's image and has no listener.
		addPhotoText.setOnClickListener(ActDoublePeopleEditor.this);
		rightPhoto.setOnClickListener(ActDoublePeopleEditor.this);
	}

	// 加载消息的用户信息
	private void bindMessageInfo(ViewStub stub) {
		stub.setLayoutResource(R.layout.layout_double_people_editor_message_info);
		View parent = stub.inflate();
		avatarView = (UserAvatarView) parent.findViewById(R.id.id_avatar);
		nameText = (TextView) parent.findViewById(R.id.id_name);
		dateText = (TextView) parent.findViewById(R.id.id_date);
		contentText = (TextView) parent.findViewById(R.id.id_message_content);
		audioPlayer = (PkAudioPlayerView) parent.findViewById(R.id.id_music_group);
		audioPlayer.setFramePadding(0);
		audioPlayer.applyCompactStyle();
	}

	/*
	 * 绑定左右侧的信息.
	 */
	@Override
	public void bindMessage(CacheSpaceMessage cacheSpaceMessage) {
		// With no content, the photo, date, text and audio are skipped, but the publisher is still
		// bound below.
		if (cacheSpaceMessage.getMessage_content() != null) {
			leftPhoto.loadUrl(((SpaceContent) cacheSpaceMessage.getMessage_content()).thumb_1_url);

			String dateTime = "";
			// If formatting fails, the date falls back to an empty string.
			try {
				dateTime = DateUtil.formatTimeAgo(this, cacheSpaceMessage.getCreate_time());
			} catch (Exception e) {
			}
			dateText.setText(dateTime);

			String text = ((SpaceContent) cacheSpaceMessage.getMessage_content()).text_message;
			// Empty text leaves contentText as it was.
			if (!TextUtils.isEmpty(text)) {
				SpannableString spanText = TextFormatUtil.format(text, this, true);
				contentText.setText(spanText);
			}
			// Looks for an audio file of type 6.
			bindAudio(cacheSpaceMessage, audioPlayer, 6);
		}

		CachePublisher cachePublisher = cacheSpaceMessage.getPublisher();

		if (cachePublisher != null) {
			avatarView.setCacheUser(new CacheUser(cachePublisher.publisher_id, cachePublisher.publisher_name, cachePublisher.publisher_avatar));
			nameText.setText(cachePublisher.publisher_name);

		}
	}

	/**
	 * 绑定双人播放器的信息 设置播放的地址.
	 * 
	 * @param cacheSpaceMessage
	 * @param view
	 * @param audioType
	 */
	private void bindAudio(CacheSpaceMessage cacheSpaceMessage, AudioPlayerView view, int audioType) {
		SpaceContent content = cacheSpaceMessage.getMessage_content();
		// Without content or its item list, the player is left in its current visibility.
		if (content != null && content.getContents() != null) {
			SyncFile syncfile = findSyncFile(content.getContents(), audioType);
			if (syncfile != null) {
				view.setVisibility(View.VISIBLE);
				// The player id is "uuid" plus the message id, e.g. message 42 gives "uuid42".
				view.setPlayerUUID("uuid" + cacheSpaceMessage.getMessage_id());
				view.getPresenter().setAudioSource(cacheSpaceMessage.getMessage_id(), syncfile);
				FileMetaData metadata = JsonUtil.getObject(syncfile.meta_data, FileMetaData.class);
				if (metadata != null) {
					// The duration is scaled by 1000 before formatting, e.g. 12 becomes 12000.
					String duration = DateUtil.formatDuration(metadata.duration * 1000);
					view.setAudioName(duration);
				}
				// The state is refreshed only after the source is set, so it reflects this file.
				view.getPresenter().refreshState();
			}
		}
	}

	/**
	 * Returns the first item of type "7" whose parsed SyncFile type equals audioType. An item that
	 * fails to parse is logged and skipped, and the search goes on. A null or empty list returns
	 * null.
	 */
	private SyncFile findSyncFile(List<MContent> list, int audioType) {
		if (list != null && !list.isEmpty()) {
			for (MContent mContent : list) {
				if (TextUtils.equals(mContent.getType(), String.valueOf(7))) {
					try {
						SyncFile syncfile = JsonUtil.getObject(mContent.getObject_data(), SyncFile.class);
						if (syncfile != null && TextUtils.equals(syncfile.type, String.valueOf(audioType))) {
							return syncfile;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	private TextView contentText;
	private PkAudioPlayerView audioPlayer;
	private TextView addPhotoText;
	private LoadableImageView leftPhoto;
	private LoadableImageView rightPhoto;
	private UserAvatarView avatarView;
	private TextView nameText;
	private TextView dateText;

	@Override
	public void onImageAdded(CacheFile cacheFile) {
	}

	@Override
	public void onImageUpdated(CacheFile cacheFile) {
	}

	@Override
	public void onImagesSelected(List<CacheFile> cacheFiles) {
		// Only the first chosen file is used; a null or empty list changes nothing.
		if (cacheFiles != null && !cacheFiles.isEmpty()) {
			CacheFile cacheFile = cacheFiles.get(0);
			addPhotoText.setVisibility(View.GONE);
			rightPhoto.setVisibility(View.VISIBLE);
			rightPhoto.loadUrl(cacheFile.getLocalUrl()); // 替换 + 图标为选择的文件.
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_double_people_add_photo:
			case R.id.id_double_people_photo_right:
				getPresenter().pickImage();
				break;
			default:
				// Any other id goes to the base class handler.
				super.onClick(v);
				break;
		}
	}

	/**
	 * 添加内容和图片内容不能空.
	 */
	@Override
	public void onSendClick(int displayType) {
		// The checks run in this order: image, voice if required, non-empty trimmed text, then
		// length. Each failure shows its own toast and stops.
		if (checkPublishable()) {
			String contentString = contentEdit.getText().toString();
			if (contentString == null || TextUtils.isEmpty(contentString.trim())) {
				ToastUtil.show(this, R.string.double_space_no_text, Toast.LENGTH_SHORT, 1);
			} else {
				// The length counts the untrimmed text, so "abc" followed by five spaces (8 chars)
				// passes.
				if (contentString.length() < 8) {
					ToastUtil.show(this, R.string.pair_boll_text_unenough, Toast.LENGTH_SHORT, 1);
				} else {
					super.onSendClick(displayType);
				}
			}
		}
	}

	protected boolean checkPublishable() {
		// Raw cast to reach getSelectedImages; an empty or null selection blocks sending.
		List cacheFiles = ((EditorPresenter) getPresenter()).getSelectedImages();
		if (cacheFiles == null || cacheFiles.isEmpty()) {
			ToastUtil.show(this, R.string.double_space_no_image, Toast.LENGTH_SHORT, 1);
			return false;
		}

		// A missing voice file only blocks sending when the presenter requires a voice.
		if (getPresenter().isVoiceRequired() && getPresenter().getVoiceFile() == null) {
			ToastUtil.show(this, R.string.double_space_no_voice_2, Toast.LENGTH_SHORT, 1);
			return false;
		}
		return true;
	}

	@Override
	public void onEditorScrollChanged(int currentX, int currentY, int oldX, int oldY) {
		// When the editor scrolls upward (Y decreasing), the outer scroll view pages down.
		if (currentY < oldY) {
			scrollView.pageScroll(View.FOCUS_DOWN);
		}
	}
}
