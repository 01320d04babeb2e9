/*
 * Screen for composing a task. The user types content, adds photos (video is turned off), sets a
 * part count that starts at 1, and enters a pay amount trimmed to two decimal places. Confirm
 * checks content first and pay second, showing a toast for the first empty one. Only when both are
 * filled does it log an event and hand content, picked files, part count and pay to the
 * presenter's publishTask.
 */
package com.teltano.loochadroid.circle;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.presenter.EditTaskPresenter;
import com.teltano.loochadroid.circle.presenter2.TaskPublishPresenter;
import com.teltano.loochadroid.circle.view.EditTaskView;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.view.PhotoVideoGalleryPickerView;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.SystemUtil;

import java.util.List;

public class ActEditTask extends ActSlidingFrame<EditTaskPresenter<EditTaskView>> implements View.OnClickListener, EditTaskView {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_edit_mission);
		setPresenter2(new TaskPublishPresenter());
		setTitleResource(R.string.str_edit_task);
		contentInput = (EditText) findViewById(R.id.id_edit_content);
		photoPicker = (PhotoVideoGalleryPickerView) findViewById(R.id.id_red_package_add_img);
		photoPicker.setVideoEnabled(false);
		addPartButton = (ImageView) findViewById(R.id.id_add_part);
		reducePartButton = (ImageView) findViewById(R.id.id_reduce_part);
		partCountView = (TextView) findViewById(R.id.id_part_count);
		payInput = (EditText) findViewById(R.id.id_input_pay);
		confirmButton = (TextView) findViewById(R.id.id_confirm_mission);
		// The counter view must show the initial count before any tap, because afterwards it is
		// only updated inside onClick.
		partCountView.setText(String.valueOf(partCount));
		addPartButton.setOnClickListener(this);
		reducePartButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
		getPresenter().addSubPresenter(photoPicker.getPresenter());
		payInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keep at most two digits after the decimal point
				String content = s.toString();
				// For example, with "12.345" pos is 2 and 6 - 2 - 1 = 3 decimals, so the character
				// at index 5 is deleted, giving "12.34". Only one character goes per call, but the
				// deletion edits the Editable and runs this watcher again, so a longer pasted tail
				// is trimmed step by step. A point in the first position (pos 0) is not checked.
				int pos = content.indexOf(".");
				if (pos > 0 && (content.length() - pos - 1) > 2) {
					s.delete(pos + 1 + 2, pos + 1 + 2 + 1);
				}
			}
		});
	}

	@Override
	public String getPageName() {
		return "P_35_6";
	}

    @Override
    public void onClick(View v) {
		if(v.getId() == R.id.id_confirm_mission){
			String content = contentInput.getText().toString();
			// pay stays a string and is handed to the presenter exactly as typed.
			String pay = payInput.getText().toString();
			if(TextUtils.isEmpty(content)){
				SystemUtil.scheduleToast(getString(R.string.str_task_content_null), 0, 1);
			}else if(TextUtils.isEmpty(pay)){
				SystemUtil.scheduleToast(getString(R.string.str_task_pay_null), 0, 1);
			}else{
				StatisticsAgentUtil.onEvent(this, "E_35_6_2");
				List<CacheFile> files = photoPicker.getFiles();
				getPresenter().publishTask(content, files, partCount, pay);
			}
		}else if(v.getId() == R.id.id_add_part){
			// No upper limit is applied when adding.
			partCount++;
			partCountView.setText(String.valueOf(partCount));
		}else if(v.getId() == R.id.id_reduce_part){
			// The count never drops below 1; at 1 the tap is ignored and the view is left
			// unchanged.
			if(partCount != 1){
				partCount--;
				partCountView.setText(String.valueOf(partCount));
			}
		}

    }

	EditText contentInput;
	PhotoVideoGalleryPickerView photoPicker;
	ImageView addPartButton;
	ImageView reducePartButton;
	TextView partCountView;
	EditText payInput;
	TextView confirmButton;
    /**
     * Shared by the counter buttons and publishTask; it starts at 1, the lowest value the reduce
     * button allows.
     */
    int partCount = 1;
}
