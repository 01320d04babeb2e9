/*
 * Shows emoji images from a local copy when one exists. Before handing the two addresses to the
 * parent loader, each non-empty address is placed under the emoji directory from LoochaCookie. If
 * a file exists at that path, the local path replaces the address; otherwise the address is kept
 * as given. The defaults make the placeholder transparent, turn thumbnails on and skip the fade.
 */
package com.teltano.loochadroid.ui.controls.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;

import java.io.File;

public class AnimationEmojiLoadableImageView extends LoadableImageView{

	public AnimationEmojiLoadableImageView(Context context) {
		super(context);
	}
	
	public AnimationEmojiLoadableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationEmojiLoadableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void setDefaultData(Context context) {
		setDefaultImage(R.drawable.transparent);
		setBrokenImage(0);
		setShowThumbnail(true);
	}

	@Override
	protected boolean noFade() {
		return true;
	}

	@Override
	public void load(String url, String cacheUrl) {
		if (!TextUtils.isEmpty(url)) {
			// The slash check keeps exactly one separator, so "a/b.gif" and "/a/b.gif" both become
			// emojiDir + "/a/b.gif".
			String localPath = LoochaCookie.getEmojiDir() + (url.startsWith("/") ? url : ("/" + url));
			if (new File(localPath).exists()) {
				url = localPath;
			}
		}
		// The cache address gets the same local-file check, independent of whether the main
		// address was replaced.
		if (!TextUtils.isEmpty(cacheUrl)) {
			String localPath = LoochaCookie.getEmojiDir() + (cacheUrl.startsWith("/") ? cacheUrl : ("/" + cacheUrl));
			if (new File(localPath).exists()) {
				cacheUrl = localPath;
			}
		}
		super.load(url, cacheUrl);
	}
}
