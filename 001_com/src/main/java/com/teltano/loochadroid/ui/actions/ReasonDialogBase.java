/*
 * Base class for actions that ask for confirmation or for reasons. The object is itself the click
 * listener for its confirm dialog and the checked-change listener for every reason checkbox it
 * builds. Subclasses react by overriding the empty hooks onConfirm, onCancel and
 * onReasonsSelected. showHandleDetailDialog fills the layout fields with a fresh list of
 * checkboxes built from forbid_reason_array. Its confirm listener then reads the checked labels
 * back from those fields and passes them on as one comma-joined string.
 */
package com.teltano.loochadroid.ui.actions;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.NetworkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class ReasonDialogBase implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener, IntentHandler {

	/**
	 * This is computed from the runtime class, so it holds the subclass's simple name and not
	 * ReasonDialogBase.
	 */
	protected final String simpleName = getClass().getSimpleName();

	/**
	 * Both buttons use this object as their listener, so clicks arrive in onClick below. titleId
	 * is not passed to the builder.
	 */
	protected void showDialog(Context context, int titleId, int messageId, int positiveId, int negativeId) {
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTextContentRes(messageId);
		builder.setPositiveButtonRes(positiveId, this);
		builder.setNegativeButtonRes(negativeId, this);
		builder.build().show();
	}

	/**
	 * BUTTON_POSITIVE runs onConfirm and BUTTON_NEGATIVE runs onCancel. Any other button id is
	 * ignored.
	 */
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		if (i == DialogInterface.BUTTON_POSITIVE) {
			onConfirm();
		} else if (i == DialogInterface.BUTTON_NEGATIVE) {
			onCancel();
		}
	}

	protected void onConfirm() {
	}

	protected void onCancel() {
	}

	/**
	 * Inflates one checkbox row for each label into reasonListView, in array order. A null array
	 * adds no rows.
	 */
	public void addReasonItems(Context context, String[] values, LinearLayout reasonListView) {
		if (values != null) {
			List<String> labelList = new ArrayList<String>();
			for (String label : values) {
				labelList.add(label);
			}
			for (int i = 0; i < labelList.size(); i++) {
				String label = labelList.get(i);
				View convertView = LayoutInflater.from((context)).inflate(R.layout.layout_complain_item, null);
				CheckBox complain_reason = (CheckBox) convertView.findViewById(R.id.id_complain_reason);
				complain_reason.setText(label);
				complain_reason.setOnCheckedChangeListener(this);
				// Only the first and last rows get special backgrounds. A single row gets the
				// rounded item background and no divider. With several rows, the first gets the
				// head background and the last gets the foot background with no divider. For
				// example, three labels give head, default and foot.
				if (1 == labelList.size()) {
					complain_reason.setBackgroundResource(R.drawable.image_setting_item);
					convertView.findViewById(com.teltano.loochadroid.R.id.id_divider).setVisibility(View.GONE);
				} else if (i == 0) {
					complain_reason.setBackgroundResource(R.drawable.bg_my_group_item_head);
				} else if (labelList.size() - 1 == i) {
					complain_reason.setBackgroundResource(R.drawable.bg_my_group_item_foot);
					convertView.findViewById(com.teltano.loochadroid.R.id.id_divider).setVisibility(View.GONE);
				}
				complain_reason.setPadding(CommonTextUtils.dpToPx(context, 17), 0, CommonTextUtils.dpToPx(context, 6), 0);
				// The label is stored as the checkbox's tag and the checkbox as the row's tag. The
				// confirm listener follows that chain from row to checkbox to label.
				complain_reason.setTag(label);
				convertView.setTag(complain_reason);
				reasonListView.addView(convertView);
			}
		}
	}

	/**
	 * Only swaps the right-hand drawable between the checked and the normal image. Checked reasons
	 * are collected later by the confirm listener, not here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
		if (checked) {
			String reason = (String) compoundButton.getTag();
			compoundButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.teltano.loochadroid.R.drawable.bg_check_buzzing_checked, 0);
		} else {
			compoundButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.teltano.loochadroid.R.drawable.bg_check_buzzing_normal, 0);
		}
	}

	/**
	 * These fields are set by showHandleDetailDialog and read by its confirm listener. Each call
	 * replaces them, so a listener always sees the rows of the most recent dialog.
	 */
	LinearLayout reasonList;
	TextView groupNameView;
	View detailView;

	/**
	 * object is shown as the text of the group name view above the reason list.
	 */
	public void showHandleDetailDialog(final Context context, String object) {
		detailView = LayoutInflater.from(context).inflate(R.layout.layout_handle_detail_dlg, null);
		reasonList = (LinearLayout) detailView.findViewById(R.id.id_reason_list);
		groupNameView = (TextView) detailView.findViewById(R.id.id_operate_group);
		groupNameView.setText(object);
		addReasonItems(context, context.getResources().getStringArray(R.array.forbid_reason_array), reasonList);
		CustomDialog.Builder builder = new CustomDialog.Builder(context).setCustomView(detailView);
		builder.setPositiveButtonRes(com.teltano.loochadroid.vr.R.string.string_campus_confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {

				// When there is no network, only a toast is shown. The dialog stays open and
				// onReasonsSelected is not called.
				if (!NetworkUtils.isNetworkConnected(context)) {
					ToastHelper.showTextToast(context, context.getString(com.teltano.loochadroid.vr.R.string.network_error_try_later), Toast.LENGTH_SHORT);
					return;
				}
				StringBuffer value = new StringBuffer();
				// Each checked label is appended followed by a comma. For example, checking "A"
				// and "C" gives "A,C," with a trailing comma.
				for (int j = 0; j < reasonList.getChildCount(); j++) {
					CheckBox complain_reason = (CheckBox) reasonList.getChildAt(j).getTag();
					if (complain_reason.isChecked()) {
						value.append((String) complain_reason.getTag());
						value.append(",");
					}
				}
				String reason = value.toString();
				// When nothing is checked the string is empty, so a prompt toast is shown and the
				// dialog is not dismissed.
				if (TextUtils.isEmpty(reason)) {
					ToastHelper.showTextToastWithDuration(context, context.getString(R.string.choose_complain_reason),
							Toast.LENGTH_SHORT,Toast.LENGTH_LONG);
					return;
				} else {
					onReasonsSelected(reason);
					// Mark the dialog as showing again so that dismiss() really closes it
					try {
						// The field is looked up on the dialog's direct superclass. If it is not
						// found there, the exception is printed and dismiss is skipped, so the
						// dialog stays open.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Cancel sets the same flag and dismisses, but calls no hook, so subclasses are not told
		// of a cancel from this dialog.
		builder.setNegativeButtonRes(R.string.string_campus_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog, true);
					dialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).build().show();
	}

	/**
	 * Receives the comma-joined checked labels, trailing comma included. It is called only when at
	 * least one label is checked.
	 */
	protected void onReasonsSelected(String reasons) {
	}
}
