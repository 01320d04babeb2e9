/*
 * Dialog form of the personal message editor that keeps at most one attachment of its own:
 * attaching a new file first removes the previous one from the shared cacheFiles list. Showing or
 * hiding the editor only refreshes the view. Sending hides the keyboard and finishes the host, so
 * the context must be an Activity.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.CacheFile;

public class PersonalMessageDialogEditControl extends PersonalMessageEditControl {

	private CacheFile cacheFile;

	public PersonalMessageDialogEditControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return R.layout.layout_loocha_dialog_message_edit_controls;
	}

	@Override
	protected void onShowEditor() {
		updateView();
	}

	@Override
	protected void onHideEditor() {
		updateView();
	}

	@Override
	public void attachCacheFile(CacheFile cacheFile, int videoType) {
		// A null file leaves the attachments as they are but still refreshes the view.
		if (cacheFile != null) {
			if (this.cacheFile != null) {
				cacheFiles.remove(this.cacheFile);
			}
			this.cacheFile = cacheFile;
			cacheFiles.add(cacheFile);
		}
		updateView();
	}

	@Override
	protected void resetState() {
	}

	@Override
	public String sendMessage() {
		super.sendMessage();
		inputMethodManager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
		((Activity)getContext()).finish();
		return null;
	}

}
