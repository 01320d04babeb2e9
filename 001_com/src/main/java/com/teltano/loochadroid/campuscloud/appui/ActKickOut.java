/*
 * Shows a translucent, title-less screen whose only content is a dialog with the text from the
 * "content" extra; pressing OK hands control to the CampusRegisterPresenter's refresh.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.teltano.loochadroid.ActFragmentBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.RefreshPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusRegisterPresenter;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.mvp.view.IView;

public class ActKickOut extends ActFragmentBase<RefreshPresenter2<IView>> implements IView{
	@Override
	public int getThemeResId() {
		return android.R.style.Theme_Translucent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The presenter is set before the dialog is built, so getPresenter() is non-null when the
		// OK button fires.
		setPresenter2(new  CampusRegisterPresenter());
		String content = getIntent().getStringExtra("content");
		CustomDialog dialog = new CustomDialog.Builder(ActKickOut.this).setTextContent((CharSequence) content).setPositiveButtonRes(R.string.ok,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				getPresenter().refresh();
			}
		}).build();

		// Back presses and outside touches are both blocked, so OK is the only way to leave the
		// dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
}
