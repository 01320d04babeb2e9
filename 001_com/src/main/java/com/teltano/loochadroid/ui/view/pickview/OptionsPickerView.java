package com.teltano.loochadroid.ui.view.pickview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Picker for one column of options, shown as a list dialog with a title. setTitle sets the
 * title, setOptions the options, setCyclic whether the wheel loops (a list does not),
 * setOnOptionsSelectListener the listener, and show() shows it. A pick reports its index as
 * options1; the other two columns are always 0.
 */
public class OptionsPickerView {

	/** Told which options were picked. */
	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	private final Context context;
	private String title;
	private ArrayList<String> options = new ArrayList<String>();
	private boolean cyclic;
	private OnOptionsSelectListener listener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setOptions(ArrayList<String> options) {
		this.options = options != null ? options : new ArrayList<String>();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
		this.listener = listener;
	}

	public void show() {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(options.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onOptionsSelect(which, 0, 0);
						}
					}
				})
				.show();
	}
}
