package com.teltano.loochadroid.ui.view.pickview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Picker for one column of options, shown as a list dialog with a title. a(String) sets the
 * title, a(ArrayList) the options, a(boolean) whether the wheel loops (a list does not), a(a_2)
 * the listener, and d() shows it. A pick reports its index as options1; the other two columns are
 * always 0.
 */
public class OptionsPickerView {

	/** Told which options were picked. */
	public interface a_2 {
		void a(int options1, int option2, int options3);
	}

	private final Context context;
	private String title;
	private ArrayList<String> options = new ArrayList<String>();
	private boolean cyclic;
	private a_2 listener;

	public OptionsPickerView(Context context) {
		this.context = context;
	}

	public void a(String title) {
		this.title = title;
	}

	public void a(ArrayList<String> options) {
		this.options = options != null ? options : new ArrayList<String>();
	}

	public void a(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void a(a_2 listener) {
		this.listener = listener;
	}

	public void d() {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setItems(options.toArray(new CharSequence[0]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.a(which, 0, 0);
						}
					}
				})
				.show();
	}
}
