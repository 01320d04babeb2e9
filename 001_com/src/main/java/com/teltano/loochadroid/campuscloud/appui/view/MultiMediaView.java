/*
 * A compose bar that inflates its own layout of toolbar buttons over a switchable panel area
 * holding an emoji pager and a voice-record panel. The photo, video and music buttons, emoji picks
 * and voice-button touches go to a MultiMediaPresenterImpl. The emoji and voice checkboxes open
 * their panels and keep each other exclusive. Opening a panel hides the soft keyboard. Closing the
 * last open one hides the panel area and asks for the keyboard again on the field registered
 * through setSoftInputView or setSoftInputAdapter. An optional ShowPanelListener hears each panel
 * visibility change.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MappingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MultiMediaPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.view.PlainView;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.ui.adapter.AdapterEditNote;
import com.teltano.loochadroid.ui.controls.sends.EmotionViewPagerPanel;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.listener.EmoSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class MultiMediaView extends BaseLayout<MappingPresenter> implements View.OnClickListener, View.OnTouchListener, CheckBox.OnCheckedChangeListener, PlainView, EmoSelectedListener {
	EmotionViewPagerPanel emojiPanel;
	RelativeLayout voicePanel;
	/**
	 * Called from showPanel once per entry in panels: true for the panel being shown and false for
	 * every other one.
	 */
	public static  interface ShowPanelListener {
		public void onPanelVisibilityChanged(boolean isVisible);
	}

	protected ShowPanelListener showPanelListener;

	protected InputMethodManager inputMethodManager;
	private View titleRadioBar;
	private CheckBox emojiCheckBox;
	private ImageView photoButton;
	private ImageView videoButton;
	private ImageView musicButton;
	private CheckBox voiceCheckBox;
	private TextView completeButton;
	private FrameLayout commentPanel;

	/**
	 * Holds the emoji panel first and the voice panel second; that order decides the order of the
	 * ShowPanelListener calls in showPanel.
	 */
	private List<View> panels;

	private ViewStub emojiStub = null;
	private ImageView voiceRecordButton;
	private EditText softInputView;
	private AdapterEditNote softInputAdapter;

	public MultiMediaView(Context context) {
		super(context);
		initView(context, null);
	}

	public MultiMediaView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, null);
	}

	public MultiMediaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, null);
	}

	private void initView(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.layout_multi_comment_view, this);
		titleRadioBar = findViewById(R.id.id_title_radio_bar);
		emojiCheckBox = (CheckBox) findViewById(R.id.id_add_emoji_cb);
		photoButton = (ImageView) findViewById(R.id.id_add_image);
		videoButton = (ImageView) findViewById(R.id.id_add_video);
		musicButton = (ImageView) findViewById(R.id.id_add_music);
		voiceCheckBox = (CheckBox) findViewById(R.id.id_add_voice_cb);
		completeButton = (TextView) findViewById(R.id.id_add_complete);

		View[] buttons = {photoButton, videoButton, musicButton, completeButton};
		for (View button : buttons) {
			button.setOnClickListener(this);
		}

		CheckBox[] checkBoxes = {emojiCheckBox, voiceCheckBox};
		for (CheckBox checkBox : checkBoxes) {
			checkBox.setOnCheckedChangeListener(this);
		}

		commentPanel = (FrameLayout) findViewById(R.id.multi_comment_panel);

		emojiStub = (ViewStub) findViewById(R.id.multi_comment_emoji_stub);
		// The stub is inflated at construction, so emojiPanel is never null afterwards and can be
		// listed in panels and wired to the presenter below.
		emojiPanel = (EmotionViewPagerPanel) emojiStub.inflate();
		emojiPanel.setEmoSelectedListener(this);

		voicePanel = (RelativeLayout) findViewById(R.id.multi_comment_voice_panel);
		voiceRecordButton = (ImageView) findViewById(R.id.btn_voice_record);
		voiceRecordButton.setOnTouchListener(this);
		panels = new ArrayList<View>();
		panels.add(emojiPanel);
		panels.add(voicePanel);


		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 设置单独的设计器
		setPresenter(new MultiMediaPresenterImpl<>());
		// 设置单独的设计器来控制表情组件。
		getPresenter().addSubPresenter(emojiPanel.getPresenter());
		// Registering the sub-presenter has to come after setPresenter, so that getPresenter
		// returns the new presenter; the emoji presenter is then started here directly.
		emojiPanel.getPresenter().onStart();
	}

	public void setShowPanelListener(ShowPanelListener showPanelListener) {
		this.showPanelListener = showPanelListener;
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		// Every click on these buttons, the complete button included, dismisses the keyboard
		// before acting.
		hideSoftInput();
		switch (viewId) {
			case R.id.id_add_complete:
				commentPanel.setVisibility(View.GONE);
				break;

			case R.id.id_add_image:
				getPresenter().pickImages();
				break;

			case R.id.id_add_music:
				getPresenter().pickMusic();
				break;
			case R.id.id_add_video:
				getPresenter().pickVideo();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		switch (checkBox.getId()) {
			case R.id.id_add_emoji_cb:
				if (isChecked) {
					hideSoftInput();
					// The panel is shown in a post delayed by 50 ms rather than at once, so it
					// appears after the keyboard hide request has been made.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							showPanel(emojiPanel);
						}
					}, 50);
					// Unchecking the voice box re-enters this method for it; because the emoji box
					// is already checked, that call does not hide the panel area or reopen the
					// keyboard.
					if (voiceCheckBox.isChecked()) {
						voiceCheckBox.setChecked(false);
					}
				} else {
					// The panel area closes only when neither box is checked, and onCancel then
					// asks for the keyboard back.
					if (!voiceCheckBox.isChecked()) {
						commentPanel.setVisibility(GONE);
						onCancel();
					}
				}
				break;
			case R.id.id_add_voice_cb:
				if (isChecked) {
					hideSoftInput();
					postDelayed(new Runnable() {
						@Override
						public void run() {
							showPanel(voicePanel);
						}
					}, 50);
					// Same exclusion as the emoji case: unchecking emoji re-enters here, sees
					// voice still checked and leaves the panel area open.
					if (emojiCheckBox.isChecked()) {
						emojiCheckBox.setChecked(false);
					}
				} else {
					if (!emojiCheckBox.isChecked()) {
						commentPanel.setVisibility(GONE);
						onCancel();
					}
				}
				break;
		}
	}

	@Override
	public void setAnimationEmojiEnabled(boolean enabled) {
		emojiPanel.setNeedAnimationEmoji(enabled);
	}

	@Override
	public void setAnonymousEnabled(boolean enabled) {

	}

	public void setAudioEnabled(boolean enabled) {
		if (enabled) {
			voiceCheckBox.setVisibility(View.VISIBLE);
		} else {
			voiceCheckBox.setVisibility(View.GONE);
		}
	}

	public void setMusicEnabled(boolean enabled) {
		if (enabled) {
			musicButton.setVisibility(View.VISIBLE);
		} else {
			musicButton.setVisibility(View.GONE);
		}
	}

	public void setPhotoEnabled(boolean enabled) {
		if (enabled) {
			photoButton.setVisibility(View.VISIBLE);
		} else {
			photoButton.setVisibility(View.GONE);
		}
	}

	public void setVideoEnabled(boolean enabled) {
		if (enabled) {
			videoButton.setVisibility(View.VISIBLE);
		} else {
			videoButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Disabling also collapses any open panel area; enabling only shows the toolbar again and
	 * leaves the panel area as it is.
	 */
	public void setMultimediaEnabled(boolean enabled) {
		if (enabled) {
			titleRadioBar.setVisibility(View.VISIBLE);
		} else {
			titleRadioBar.setVisibility(View.GONE);
			commentPanel.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean isAnonymous(){
		return false;
	}
	public void hideSoftInput() {
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Requests the keyboard for the registered EditText and also for the adapter's focused view;
	 * if both are set, both requests are made in that order.
	 */
	private void onCancel() {
		if (softInputView != null) {
			inputMethodManager.showSoftInput(softInputView, InputMethodManager.SHOW_FORCED);
		}
		if (softInputAdapter != null) {
			View mEditText = softInputAdapter.getFocusedView();
			if (mEditText != null) {
				inputMethodManager.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
			}
		}
	}

	/**
	 * With panels holding emoji then voice, showing voice makes emoji INVISIBLE and calls the
	 * listener with false, then makes voice VISIBLE and calls it with true; showing emoji gives
	 * true then false.
	 */
	protected void showPanel(View showPanel) {
		if (showPanel == null) {
			return;
		}

		commentPanel.setVisibility(View.VISIBLE);
		for (View panel : panels) {
			if (panel == showPanel) {
				showPanel.setVisibility(View.VISIBLE);
				if (showPanelListener != null) {
					showPanelListener.onPanelVisibilityChanged(true);
				}
			} else {
				panel.setVisibility(View.INVISIBLE);
				if (showPanelListener != null) {
					showPanelListener.onPanelVisibilityChanged(false);
				}
			}
		}
	}

	/**
	 * At most one box is checked because of the exclusion in onCheckedChanged. Unchecking it runs
	 * onCheckedChanged, which hides the panel area and reopens the keyboard.
	 */
	public void uncheckPanelBoxes() {
		if (emojiCheckBox.isChecked()) {
			emojiCheckBox.setChecked(false);
		} else if (voiceCheckBox.isChecked()) {
			voiceCheckBox.setChecked(false);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		boolean result = false;
		switch (view.getId()) {
			case R.id.btn_voice_record:
				int action = motionEvent.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						getPresenter().showRecordDialog();
						view.setBackgroundResource(R.drawable.ic_multi_voice_btn_press);
						break;

					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						getPresenter().cancelRecording();
						view.setBackgroundResource(R.drawable.ic_multi_voice_btn_normal);
						break;
				}
				result = true;
				break;
		}
		return result;
	}

	@Override
	public void onEmoSelected(FaceObject selectedFace) {
		getPresenter().addFace(selectedFace);
	}

	public void setSoftInputView(EditText softInputView) {
		this.softInputView = softInputView;
		// Tapping the text field closes whichever panel is open; this replaces any click listener
		// the field had.
		this.softInputView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				uncheckPanelBoxes();
			}
		});
	}

	public void setSoftInputAdapter(AdapterEditNote softInputAdapter) {
		this.softInputAdapter = softInputAdapter;
	}

	public void setEmojiEnabled(boolean enabled) {
		if(enabled) {
			emojiCheckBox.setVisibility(View.VISIBLE);
		} else {
			emojiCheckBox.setVisibility(View.GONE);
		}
	}

	public void setVoiceImageRes(int resId) {
		voiceCheckBox.setButtonDrawable(getResources().getDrawable(resId));
	}

	/**
	 * Listeners are detached while unchecking so onCheckedChanged does not run for either box; the
	 * panel area is then hidden and onCancel is called exactly once here.
	 */
	public void hideLoading3() {
		voiceCheckBox.setOnCheckedChangeListener(null);
		voiceCheckBox.setChecked(false);
		voiceCheckBox.setOnCheckedChangeListener(this);

		emojiCheckBox.setOnCheckedChangeListener(null);
		emojiCheckBox.setChecked(false);
		emojiCheckBox.setOnCheckedChangeListener(this);

		commentPanel.setVisibility(GONE);
		onCancel();
	}
}
