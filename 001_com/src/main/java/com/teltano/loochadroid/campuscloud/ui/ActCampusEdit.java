/*
 * A single-field text editor that returns the trimmed input to its caller. onCreate reads the
 * title, length limit, tips, starting text, phone-keyboard flag and no-space flag from the intent,
 * along with an optional Friend whose alias is edited instead, and then schedules the soft
 * keyboard to open. initContent builds the body once with input filters and hides empty tips. The
 * confirm button refuses empty input; otherwise it returns the text as the data extra, plus the
 * updated friend, with RESULT_OK. finish cancels the timer and hides the keyboard.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.util.LengthInputFilter;
import com.teltano.loochadroid.util.NoSpaceFilter;
import com.teltano.loochadroid.util.SpecialCharInputFilter;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ActCampusEdit extends ActCampusThirdParent {

	private View bodyView;

	private String titleText;
	private String tipsText;
	private String initialText;
	private boolean mobileInput = false;
	private TextView tipsView;
	EditText contentEdit;
	private View confirmView;
	/**
	 * Maximum length passed to LengthInputFilter; it is 12 unless the intent supplies editLimit.
	 */
	private int editLimit = 12;
	private boolean noSpace = false;
	Friend friend;
	Timer timer;
	protected InputMethodManager inputMethodManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate so the fields are already set if the base class
		// builds the title and body during it.
		Intent intent = getIntent();
		if (null != intent) {
			titleText = intent.getStringExtra("title");
			editLimit = intent.getIntExtra("editLimit", editLimit);
			tipsText = intent.getStringExtra("tips");
			initialText = intent.getStringExtra("data");
			mobileInput = intent.getBooleanExtra("isMobile", false);
			if (intent.hasExtra("friend")) {
				// A friend overrides any title or data extra: the title becomes the alias label,
				// and the text starts at the alias, or at the name when the alias is blank.
				friend = (Friend)intent.getSerializableExtra("friend");
				titleText=getString(R.string.menu_friends_alias);
				initialText=friend.alias;
				if (CommonTextUtils.isBlank(initialText)) {
					initialText = friend.name;
				}
			}
			if (intent.hasExtra("nospace")) {
				noSpace = intent.getBooleanExtra("nospace", false);
			}
		}
		// Fetched before super.onCreate because the timer task below uses it.
		inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		super.onCreate(savedInstanceState);
		scheduleKeyboardShow();
	}

	private void scheduleKeyboardShow() {
		timer = new Timer();
		// Runs once, 500 ms later, on the Timer's background thread; finish cancels it if it has
		// not fired yet.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 500);
	}

	@Override
	protected View createTitleView() {
		if (!CommonTextUtils.isBlank(titleText)) {
			getTitleBar().setTitleText(titleText);
		} else {
			getTitleBar().setTitleText(R.string.profile_edit_name_titled);
		}
		return null;
	}

	@Override
	protected void initContent() {
		if (null == bodyView) {
            bodyView = getLayoutInflater().inflate(R.layout.layout_campus_edit_body, null);
            contentEdit = (EditText) bodyView.findViewById(R.id.id_campus_edit_content);
            // Three filters run on every edit: the length cap, a no-space filter that blocks
            // spaces only when noSpace is true, and the special-character filter.
            contentEdit.setFilters(new InputFilter[]{new LengthInputFilter(editLimit),
                    new NoSpaceFilter(noSpace), new SpecialCharInputFilter()});
            if (mobileInput) {
                contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            }
            if (!CommonTextUtils.isBlank(initialText)) {
                contentEdit.setText(initialText);
                // Puts the cursor after the preset text.
                contentEdit.setSelection(contentEdit.length());
            }
            tipsView = (TextView) bodyView.findViewById(R.id.id_campus_content_tips);
            if (CommonTextUtils.isBlank(tipsText)) {
                tipsView.setVisibility(View.GONE);
            } else {
                tipsView.setText(tipsText);
                tipsView.setVisibility(View.VISIBLE);
            }
            confirmView = bodyView.findViewById(R.id.id_campus_confirm);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Input is trimmed, so all-space text counts as empty and is refused with a
                    // toast, leaving the screen open.
                    String input = contentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(input)) {
                        ToastHelper.showToast(ActCampusEdit.this, R.string.str_input_can_not_empty, Toast.LENGTH_SHORT);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("data", input);
						if(friend!=null){
							// The Friend read from the intent is changed in place and sent back
							// alongside the plain data extra.
							friend.alias=input;
							intent.putExtra("friend",friend);
						}
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
        setBodyContent(bodyView);
	}


	@Override
	public void finish() {
		// Cancelling keeps a keyboard toggle that has not fired yet from running after the screen
		// closes.
		if (timer!=null) {
			timer.cancel();
		}
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses contentEdit, which exists only after initContent has run, to hide the keyboard
		// before the activity closes.
		imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		super.finish();
	}
}
