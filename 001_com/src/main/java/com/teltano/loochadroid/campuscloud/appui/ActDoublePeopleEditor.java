/*
 * An editor for answering a pair space message: the user must pick a cover image, may attach one
 * voice recording, and writes 8 to 140 characters before publishing through the presenter's upload
 * together with the @-friend list. The picked cover and voice CacheFiles are stored as view tags
 * under R.id.cache_element; media bar callbacks (onFileAdded, onRecordFinished) set them and
 * onItemSelected reads them back. showSpaceMessageEdit fills the "origin" views with the message
 * being answered. Back presses go through a confirmation dialog before finishing.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CachePublisher;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AtFriendsView;
import com.teltano.loochadroid.campuscloud.appui.view.MultiMediaView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FileUploadPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PublishMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.SpaceMessageEditView;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.view.EditNoteVoiceView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.mvp.presenter.BasePresenter2;

import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActDoublePeopleEditor extends ActSlidingBase<FileUploadPresenter<SpaceMessageEditView>> implements DialogInterface.OnClickListener,
		TextWatcher,View.OnClickListener,SpaceMessageEditView, DialogAudioRecord.RecordListener,BasePresenter2.FileListListener {
	AtFriendsView friendsView;
	SimpleLoadableImageView coverImage;

	View coverAddView;
	EditNoteVoiceView voiceView;
	View deleteView;
	EditText contentEdit;
	TextView countText;

	/**
	 * The origin views show the message being answered, filled by showSpaceMessageEdit; the views
	 * above hold the user's own reply.
	 */
	SimpleLoadableImageView originCoverImage;
	EditNoteVoiceView originVoiceView;
	UserAvatarView avatarView;
	TextView nameText;
	TextView dateText;
	TextView descText;
	MultiMediaView mediaBar;

	/**
	 * Built lazily on the first back press and reused afterwards.
	 */
	CustomDialog quitDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_double_people_editor);
		friendsView = (AtFriendsView) findViewById(R.id.id_at_friend_editor);
		coverImage = (SimpleLoadableImageView) findViewById(R.id.id_pair_ball_cover);

		coverAddView = findViewById(R.id.id_pair_ball_cover_add);
		voiceView = (EditNoteVoiceView) findViewById(R.id.id_voice);
		deleteView = findViewById(R.id.id_delete);
		contentEdit = (EditText) findViewById(R.id.id_text_content);
		countText = (TextView) findViewById(R.id.id_count);

		originCoverImage = (SimpleLoadableImageView) findViewById(R.id.id_pair_ball_cover_orgin);
		originVoiceView = (EditNoteVoiceView) findViewById(R.id.id_voice_orgin);
		avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
		nameText = (TextView) findViewById(R.id.id_name);
		dateText = (TextView) findViewById(R.id.id_date);
		descText = (TextView) findViewById(R.id.id_desc);

		mediaBar = (MultiMediaView) findViewById(R.id.id_media_bar);

		coverImage.setOnClickListener(this);
		coverAddView.setOnClickListener(this);
		deleteView.setOnClickListener(this);
		// maxLength is assigned by its field initializer during construction, before onCreate
		// runs, so the filter caps input at 140 characters.
		InputFilter[] filters = new InputFilter[] {new InputFilter.LengthFilter(maxLength)};
		contentEdit.setFilters(filters);
		contentEdit.addTextChangedListener(this);
		countText.setText("0/"+maxLength);

		// Emoji, video, music and photo entries are turned off; the media bar presenter still
		// reports picked files and finished recordings to this activity through the callback and
		// record listener set below.
		mediaBar.setEmojiEnabled(false);
		mediaBar.setVideoEnabled(false);
		mediaBar.setMusicEnabled(false);
		mediaBar.setPhotoEnabled(false);
		mediaBar.setSoftInputView(contentEdit);
		mediaBar.getPresenter().setCallback(this);
		mediaBar.getPresenter().setRecordListener(this);


		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The presenter must be set before the friends view and media bar presenters can be
		// attached to it as sub-presenters.
		setPresenter2(new PublishMessagePresenter());
		getPresenter().addSubPresenter(friendsView.getPresenter());
		getPresenter().addSubPresenter(mediaBar.getPresenter());

		addPopupTextItem(R.id.id_send, getString(R.string.top_ten_sign_up_publish));
	}

	/**
	 * Checks run in order (cover, voice, blank text, length) and stop at the first failure with a
	 * toast. The length check uses the untrimmed text, so seven spaces followed by "a" passes,
	 * while "abc" is rejected as too short.
	 */
	@Override
	public void onItemSelected(int id) {
		if(id == R.id.id_send) {
			CacheFile coverFile = (CacheFile) coverImage.getTag(R.id.cache_element);
			if(coverFile == null) {
				ToastHelper.showToastWithDuration(this,R.string.double_space_no_image,Toast.LENGTH_SHORT,1);
				return;
			} else {

				// A missing voice only blocks publishing while the presenter reports uploads in
				// progress; otherwise a null voiceFile is passed to upload.
				boolean hasUploadingFiles = getPresenter().isUploading();
				CacheFile voiceFile = (CacheFile) voiceView.getTag(R.id.cache_element);
				if(hasUploadingFiles && voiceFile == null) {
					ToastHelper.showToastWithDuration(this,R.string.double_space_no_voice_2,Toast.LENGTH_SHORT,1);
					return;
				} else {
					String text = contentEdit.getText().toString();
					if(CommonTextUtils.isBlank(text.trim())){
						ToastHelper.showToastWithDuration(this,R.string.pair_boll_no_text,Toast.LENGTH_SHORT,1);
						return;
					} else if(text.length()<8) {
						ToastHelper.showToastWithDuration(this,R.string.pair_boll_text_unenough,Toast.LENGTH_SHORT,1);
						return;
					}
					getPresenter().upload(coverFile,voiceFile,text,friendsView.getFriendList(),friendsView.getAtInfo());
				}
			}
		}else {
			super.onItemSelected(id);
		}
	}
	/**
	 * Starts a storage check and single-file pick on the media bar presenter; the picked file
	 * comes back through onFileAdded.
	 */
	@Override
	public void onEditComplete() {
		mediaBar.getPresenter().checkStorageAndPickOne();
	}

	/**
	 * A null message leaves the origin views untouched; if time formatting throws, the date shows
	 * as empty.
	 */
	@Override
	public void showSpaceMessageEdit(CacheSpaceMessage message) {
		if(message != null) {
			CachePublisher publisher = message.getPublisher();
			if(publisher != null) {
				avatarView.setCacheUser(new CacheUser(publisher.publisher_id,publisher.publisher_name,publisher.publisher_avatar));
				nameText.setText(publisher.publisher_name);
			}

			if(message.getMessage_content() != null) {
				SpaceContent content = message.getMessage_content();
				originCoverImage.load(content.thumb_1_url);
				String time = "";
				try{
					time = DateUtil.formatTimeAgo(this,message.getCreate_time());
				}catch (Exception ex){
					//warn: do nothing
				}
				dateText.setText(time);

				String desc = content.text_message;
				if(!TextUtils.isEmpty(desc)) {
					SpannableString str = TextFormatUtil.format(desc,this,true);
					descText.setText(str);
				}
				if(content.getContents() != null) {
					List<MContent> contentList = content.getContents();
					if(contentList == null || contentList.isEmpty()) {
						return;
					}
					// Only entries of type "7" are parsed, and the loop stops at the first parsed
					// file of type "6", so at most one original voice is shown; a parse failure
					// skips that entry only.
					for (MContent mContent : contentList) {
						if(TextUtils.equals(mContent.getType(),String.valueOf(7))) {
							try{
								SyncFile file = JsonUtil.toObject(mContent.getObject_data(),SyncFile.class);
								if(file != null && TextUtils.equals(file.type,String.valueOf(6))) {
									originVoiceView.setVisibility(View.VISIBLE);
									originVoiceView.setVoiceFile(file);
									break;
								}
							}catch (Exception ex){
								ex.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onFilesAdded(List<CacheFile> files) {

	}

	@Override
	public void onFileAdded(CacheFile file) {
		coverAddView.setVisibility(View.GONE);
		// The placeholder is hidden and the bitmap is decoded from the local path, sampled down
		// towards the view or screen size. The tag keeps the file for publishing.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getLocalUrl(), opts);
		// Before layout the view reports zero size, so the screen size is used as the target
		// instead.
		int reqWidth = coverImage.getWidth() > 0 ? coverImage.getWidth() : getResources().getDisplayMetrics().widthPixels;
		int reqHeight = coverImage.getHeight() > 0 ? coverImage.getHeight() : getResources().getDisplayMetrics().heightPixels;
		opts.inSampleSize = 1;
		// Sampling doubles while both halved sides still reach the target: a 4000x3000 image for a
		// 500x400 view goes 1 to 2 to 4, stops because 3000/8 = 375 < 400, and decodes at
		// 1000x750.
		while (opts.outWidth / (opts.inSampleSize * 2) >= reqWidth && opts.outHeight / (opts.inSampleSize * 2) >= reqHeight) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		coverImage.setImageBitmap(BitmapFactory.decodeFile(file.getLocalUrl(), opts));
		coverImage.setTag(R.id.cache_element,file);

	}

	@Override
	public void onRecordFinished(CacheFile voice, int timeStamp) {
		// Only one voice is allowed: a second recording is rejected while the first is visible,
		// until the delete button hides it.
		if(voiceView.getVisibility() == View.VISIBLE) {
			ToastHelper.showToastWithDuration(this,R.string.str_pick_one_pairball_voice,Toast.LENGTH_SHORT,1);
			return;
		}
		voiceView.setVoiceFile(voice.syncFile);
		voiceView.setTag(R.id.cache_element,voice);

		voiceView.setVisibility(View.VISIBLE);
		deleteView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRecordError(int errorCode) {

	}

	@Override
	public void onClick(View v) {
		// Tapping the cover or its placeholder both start a new pick; delete hides the voice and
		// clears its tag, so publishing then sees no voice file.
		switch (v.getId()) {
			case R.id.id_pair_ball_cover:
			case R.id.id_pair_ball_cover_add: onEditComplete();break;
			case R.id.id_delete: {
				voiceView.setVisibility(View.GONE);
				deleteView.setVisibility(View.GONE);
				voiceView.setTag(R.id.cache_element,null);
				break;
			}
		}
	}
	int maxLength = 140;
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// The count shows the current length against the limit; the length filter keeps it at most
		// 140.
		countText.setText(s.toString().length()+"/"+maxLength);

	}

	/**
	 * Back never finishes directly; only the dialog's confirm button does.
	 */
	@Override
	public void onBackPressed() {
		showQuitDialog();
	}

	public void showQuitDialog(){
		if(quitDialog==null){
			quitDialog = new CustomDialog.Builder(this)
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.setPositiveButton(getResources().getString(R.string.confirm), this)
					.setTextContentRes(R.string.string_sure_to_quite_message_editor)
					.build();
		}
		quitDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The cancel button has no listener, so only confirm on the quit dialog reaches this
		// method and closes the editor.
		if(dialog == quitDialog) {
			finish();
		}
	}

}
