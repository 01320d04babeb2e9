/*
 * Avatar image view that also serves as the view side of a presenter and opens an image picker
 * when tapped. setDefaultData sets the face placeholders and makes the view its own click
 * listener. onClickAvatar opens the picker through MediaPicker on the hosting Activity. The host
 * must forward its onActivityResult here, where the first returned file's local path is kept as
 * changePath and loaded. The lifecycle callbacks do nothing.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.LifecycleView;

import java.util.ArrayList;

/**
 * 编辑头像
 */
public class AvatarEditableControl<P extends IPresenter> extends CropLoadableImageView implements
		View.OnClickListener, LifecycleView {
	private P presenter;

	public AvatarEditableControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AvatarEditableControl(Context context) {
		super(context);
	}

	@Override
	public P getPresenter() {
		return presenter;
	}

	/**
	 * The presenter must not be null, since it is used at once; it receives this view's context
	 * and the view itself.
	 */
	public void setPresenter(P presenter) {
		this.presenter = presenter;
		this.presenter.setContext(getContext());
		this.presenter.setView(this);
	}

	@Override
	protected void setDefaultData(Context context) {
		setDefaultImage(R.drawable.ic_face_avatar);
		setBrokenImage(R.drawable.ic_face_avatar);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		onClickAvatar(v);
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that are RESULT_OK, carry request code 5 or 1 and have data are taken; the
		// picker is opened with 5 as its last argument.
		if (resultCode == Activity.RESULT_OK && (requestCode == 5 || requestCode == 1)
				&& data != null) {
			// The cast is unchecked; an absent or empty list leaves both the image and changePath
			// as they were.
			ArrayList<CacheFile> cacheFiles = (ArrayList<CacheFile>) data
					.getSerializableExtra("_result_file_list");
			if (cacheFiles != null && !cacheFiles.isEmpty()) {
				CacheFile file = cacheFiles.get(0);
				changePath = file.localPath;
				load(changePath);
			}

		}
	}

	/**
	 * Null until a picked image arrives; read back through getChangePath.
	 */
	private String changePath;

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	public void onClickAvatar(View v) {
		// The context is cast to Activity, so this control must be built with an Activity context
		// or the cast throws.
		MediaPicker.openImageSelectAspect((Activity)getContext(), 1, 1, 1, 5);
	}

	public String getChangePath() {
		return changePath;
	}
}
