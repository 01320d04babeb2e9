/*
 * A single-field text editor. The caller passes the title, initial text, tips, length limit and
 * input options as intent extras. On confirm it gets the trimmed text back under "data" with
 * RESULT_OK. When a Friend extra is given, the screen edits that friend's alias instead, writes
 * the new alias into the friend object and returns the friend too. The soft keyboard is toggled on
 * a timer after opening and hidden again in finish.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusThirdParent;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.LengthInputFilter;
import com.teltano.loochadroid.util.NoSpaceFilter;
import com.teltano.loochadroid.util.SpecialCharInputFilter;
import com.teltano.loochadroid.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ActCampusEdit extends ActCampusThirdParent {
	private View bodyView;
	EditText contentEdit;
	private View confirmView;
	private String title;
	private String tips;
	private String data;
	/**
	 * Maximum length passed to LengthInputFilter; it is 12 unless the "editLimit" extra overrides
	 * it.
	 */
	private int editLimit = 12;
	private boolean isMobile = false;
	private boolean noSpace = false;
	private TextView tipsView;
	Friend friend;
	protected InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate, and both createTitleView and initContent depend
		// on these fields.
		Intent intent = getIntent();
		if (intent != null) {
			title = intent.getStringExtra("title");
			editLimit = intent.getIntExtra("editLimit", editLimit);
			tips = intent.getStringExtra("tips");
			data = intent.getStringExtra("data");
			isMobile = intent.getBooleanExtra("isMobile", false);
			// A friend extra overrides the title and data extras: the field starts with the alias,
			// or with the friend's name when the alias is empty.
			if (intent.hasExtra("friend")) {
				friend = (Friend) intent.getSerializableExtra("friend");
				title = getString(R.string.menu_friends_alias);
				data = friend.alias;
				if (StringUtils.isEmpty(data)) {
					data = friend.name;
				}
			}
			if (intent.hasExtra("nospace")) {
				noSpace = intent.getBooleanExtra("nospace", false);
			}
		}
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);
		showSoftInputDelayed();
	}

	private void showSoftInputDelayed() {
		// Runs once, after 1000 ms, on the Timer's own thread rather than the UI thread.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 1000);
	}

	@Override
	protected View createTitleView() {
		if (!StringUtils.isEmpty(title)) {
			getTitleBar().setTitleText(title);
		} else {
			getTitleBar().setTitleText(R.string.profile_edit_name_titled);
		}
		return null;
	}

	@Override
	protected void initContent() {
		if (bodyView == null) {
			bodyView = getLayoutInflater().inflate(
					R.layout.layout_campus_edit_body, null);
			contentEdit = (EditText) bodyView
					.findViewById(R.id.id_campus_edit_content);
			// All three filters are applied, in this order, to every change to the text.
			contentEdit.setFilters(new InputFilter[]{
					new LengthInputFilter(editLimit),
					new NoSpaceFilter(noSpace),
					new SpecialCharInputFilter()
			});
			if (isMobile) {
				contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			if (!StringUtils.isEmpty(data)) {
				contentEdit.setText(data);
				// Puts the cursor after the prefilled text.
				contentEdit.setSelection(contentEdit.length());
			}
			tipsView = (TextView) bodyView
					.findViewById(R.id.id_campus_content_tips);
			if (StringUtils.isEmpty(tips)) {
				tipsView.setVisibility(View.GONE);
			} else {
				tipsView.setText(tips);
				tipsView.setVisibility(View.VISIBLE);
			}
			confirmView = bodyView.findViewById(R.id.id_campus_confirm);
			confirmView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					String data = "";
					// Leading and trailing whitespace is dropped; an empty field still returns
					// RESULT_OK with an empty string.
					data = contentEdit.getText().toString().trim();
					Intent intent = new Intent();
					intent.putExtra("data", data);
					if (friend != null) {
						friend.alias = data;
						intent.putExtra("friend", friend);
					}
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
		}
		setBodyContent(bodyView);
	}

	@Override
	public void finish() {
		// Hides the keyboard tied to the edit field's window before leaving, whether the user
		// confirmed or not.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		super.finish();
	}

}
