/*
 * Lets the user edit a piece of text and returns it to the caller as the "input_text" result
 * extra. The starting text, limit, title and page name come from intent extras. The limit counts
 * any character that takes more than one byte in the platform default charset as two. A watcher
 * enforces that weighted limit on every edit by deleting excess characters and updating the
 * remaining-count label. Tapping send ends the screen with RESULT_OK.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.view.MonitorEditText;
import com.teltano.loochadroid.util.SpecialCharInputFilter;

public class ActTextSend extends ActSlidingBase implements View.OnClickListener {
	TextView limitText;
	View sendButton;
	/** The widget for input */
	private MonitorEditText editText;
	private boolean forOther = true;
	CharSequence content;
	int limit;
	String pageName;

	@Override
	protected void onCreate(Bundle bundle) {
		String title=null;
		if (getIntent() != null) {
			content = getIntent().getCharSequenceExtra("content_text");
			forOther = getIntent().getBooleanExtra("for_other", false);
			limit = getIntent().getIntExtra("input_limit",-1);
			title = getIntent().getStringExtra("title");
			pageName = getIntent().getStringExtra("page_name");
		}
		// A value of -1 means no limit was passed. The fallback comes from an integer resource
		// chosen by the "for_other" extra, which defaults to false whenever an intent exists.
		if(limit == -1){
			limit = LoochaApplication.getInstance().getResources().getInteger(forOther?R.integer.announce_count_limit:R.integer.signature_count_limit);
		}
		super.onCreate(bundle);
		setBodyLayout(R.layout.layout_text_send);
		if(!TextUtils.isEmpty(title)){
			setTitleText((CharSequence) title);
		}
		initViews();
		// Shows the keyboard on entry and resizes the window around it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

	}

	@Override
	public String getPageName()
	{
		// Uses the "page_name" extra when it is non-empty, otherwise the base class name.
		return TextUtils.isEmpty(pageName)?super.getPageName():pageName;
	}

	/**
	 * Init views
	 */
	private void initViews() {
		editText = (MonitorEditText)findViewById(R.id.id_loocha_widget_message_edit_controls_content);
		limitText = (TextView) findViewById(R.id.id_edit_content_limit);
		sendButton = findViewById(R.id.id_loocha_widget_message_edit_controls_send);
		editText.setText(content);
		// The label shows the remaining weighted characters out of the limit; for example, limit
		// 30 with initial content "ab" gives "28/30".
		limitText.setText(String.valueOf(limit - (TextUtils.isEmpty(content)?0:countChars(content.toString()))) + "/" + String.valueOf(limit));
		// LengthFilter caps the raw character count at limit; the watcher below enforces the
		// tighter weighted count.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(limit),new SpecialCharInputFilter()});
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Multi-byte characters count as two toward the limit
				int count = 0;
				// The bound is re-read on each pass, and i steps back after a delete so the next
				// character is checked at the same index. For example, limit 5 with "ab" plus two
				// two-weight characters gives counts 1, 2, 4, then 6, which exceeds 5. The last
				// character is removed, leaving 4 and the label "1/5".
				for (int i = 0; i < s.toString().length(); i++) {
					if (s.subSequence(i, i + 1).toString().getBytes().length > 1) {
						count += 2;
						if (count > limit) {
							count -= 2;
							// Deleting from the Editable inside afterTextChanged runs the watchers
							// again; that pass finds nothing over the limit.
							s.delete(i, i + 1);
							i--;
						}
					} else {
						count++;
						if (count > limit) {
							count--;
							s.delete(i, i + 1);
							i--;
						}
					}
				}
				limitText.setText(String.valueOf(limit - count) + "/" + String.valueOf(limit));
				// Any edit turns the send button on.
				if(!sendButton.isEnabled()){
					sendButton.setEnabled(true);
				}
			}
		});
		sendButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		intent.putExtra("input_text",editText.getText().toString());
		setResult(Activity.RESULT_OK,intent);
		finish();
	}

	protected void initSendButton() {
		if (editText != null && sendButton != null) {
			TextWatcher textWatcher = new SendButtonWatcher();
			sendButton.setEnabled(false);
			editText.addTextChangedListener(textWatcher);
		}
	}


	/**
	 * The watcher to monitor whether the send button needs to set as clicked status
	 */
	class SendButtonWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Disables send while the text equals the original content and enables it after any
			// change.
			if(TextUtils.equals(s.toString(),content)){
				sendButton.setEnabled(false);
			}else {
				sendButton.setEnabled(true);
			}
		}

	}

	/**
	 * Uses the same two-or-one weighting as the watcher but deletes nothing; it supplies the
	 * initial label. For example, "ab" plus one multi-byte character counts as 4.
	 */
	public int countChars(String text) {
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			count += text.substring(i, i + 1).getBytes().length > 1 ? 2 : 1;
		}
		return count;
	}


}
