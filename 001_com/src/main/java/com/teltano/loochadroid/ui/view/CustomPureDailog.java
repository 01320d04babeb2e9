/*
 * Shows a dialog in the CustomDialog style whose content is a RelativeLayout inflated by the
 * nested Builder; the Builder creates the dialog and sets its content view, which onCreate then
 * installs.
 */
package com.teltano.loochadroid.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.teltano.loochashareutil.R;

public class CustomPureDailog extends Dialog {
	private View contentView;

	public CustomPureDailog(Context context) {
		super(context, R.style.CustomDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on the Builder having set contentView before the dialog is first created.
		setContentView(contentView);
	}

	public static class Builder {
		private RelativeLayout layout;
		private CustomPureDailog dialog;
		private Context context;

		public Builder(Context context) {
			this.context = context;
			dialog = new CustomPureDailog(context);
			// With a null root, the inflated layout is not attached to any parent.
			layout = (RelativeLayout) LayoutInflater.from(context)
					.inflate(com.teltano.loochadroid.college.R.layout.layout_custom_pure_dialog, null);
			dialog.contentView = layout;
		}

	}
}
