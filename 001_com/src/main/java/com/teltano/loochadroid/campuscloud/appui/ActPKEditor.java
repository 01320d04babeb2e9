/*
 * Runs the editor for a PK post. The user picks a bet, arranges media notes in a reorderable list
 * and tags friends, then sends everything through the activity presenter. The media bar's
 * presenter reports picked or recorded files through the listener callbacks. Each callback wraps
 * the file in a CacheEditNote whose type code depends on the callback: 1 from addPhotoNote and
 * onFilesAdded, 2 from onFileChosen, 3 from addVoiceNote and 4 from addMusicNote. Sending is
 * blocked while selectedBetButton is null, and each bet change forwards the button text to the
 * presenter's loadKeyword.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheEditNote;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AtFriendsView;
import com.teltano.loochadroid.campuscloud.appui.view.MultiMediaView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MappingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpacePublishPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TimelineView;
import com.teltano.loochadroid.ui.adapter.AdapterEditNote;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.ui.dialog.DialogAudioRecord;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the media bar presenter in several roles, which is why it implements this
 * many listener interfaces.
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActPKEditor extends ActSlidingBase<IdListPresenter2<TimelineView>> implements
		DialogInterface.OnClickListener,
		View.OnClickListener,
		TimelineView,
		MappingPresenter.ValueMapper,
		AdapterEditNote.OnNoteActionListener,
		DialogAudioRecord.RecordListener,
		BasePresenter2.FileRemoveListener,
        BasePresenter2.FileListListener,
		BasePresenter2.FileChooseListener {

	RecyclerView recyclerView;
	AdapterEditNote editNoteAdapter;
	MultiMediaView mediaBar;
	CustomDialog exitDialog;
	/**
	 * The note whose photo is being replaced. onChangePhoto sets it before opening the picker with
	 * request 89, and onActivityResult writes the first picked file into it.
	 */
	CacheEditNote pendingNote;
	AtFriendsView friendsView;
	TextView betButton1;
	TextView betButton2;
	TextView betButton3;
	TextView customBetButton;
	/**
	 * Built together with customBetInput on the first showCustomBetDialog call and reused after
	 * that. Both stay null until then, hence the null check in resetCustomBet.
	 */
	CustomDialog customBetDialog;
	EditText customBetInput;
	/**
	 * The highlighted bet. It is null only before the first selection, which onCreate makes by
	 * clicking betButton1, and onItemSelected refuses every popup item while it is null.
	 */
	TextView selectedBetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_pk_editor);
		friendsView = (AtFriendsView) findViewById(R.id.id_at_friend_editor);
		betButton1 = (TextView) findViewById(R.id.id_bet_btn_1);
		betButton2 = (TextView) findViewById(R.id.id_bet_btn_2);
		betButton3 = (TextView) findViewById(R.id.id_bet_btn_3);
		customBetButton = (TextView) findViewById(R.id.id_bet_btn_custom);
		recyclerView = (RecyclerView) findViewById(R.id.id_list);
		mediaBar = (MultiMediaView) findViewById(R.id.id_media_bar);
		betButton1.setOnClickListener(this);
		betButton2.setOnClickListener(this);
		betButton3.setOnClickListener(this);
		customBetButton.setOnClickListener(this);
		editNoteAdapter = new AdapterEditNote(this, 1);
		editNoteAdapter.setListener(this);
		mediaBar.setSoftInputAdapter(editNoteAdapter);
		setupRecyclerView();
		mediaBar.setEmojiEnabled(false);
		// a video PK (PublishDialog's send_selection) takes a video, the others none
		mediaBar.setVideoEnabled("selection_video".equals(getIntent().getStringExtra("send_selection")));
		mediaBar.getPresenter().setBasicListener(this);
        mediaBar.getPresenter().setCallback(this);
		mediaBar.getPresenter().setSender(this);
		// The casts pick between two setRecordListener overloads, registering this activity once
		// as the recording listener and once as the ValueMapper. Through mapValue, the presenter
		// can count notes of a given type.
		mediaBar.getPresenter().setRecordListener((DialogAudioRecord.RecordListener) this);
		mediaBar.getPresenter().setRecordListener((MappingPresenter.ValueMapper) this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The presenter must be set before the sub-presenters are added and before
		// onClick(betButton1), because selectBetButton calls getPresenter().loadKeyword.
		setPresenter(new SpacePublishPresenter());
		getPresenter().addSubPresenter(friendsView.getPresenter());
		getPresenter().addSubPresenter(mediaBar.getPresenter());
        // Preselects the first preset bet, so selectedBetButton is set once onCreate ends and
        // resetCustomBet puts the custom button back to its label.
        onClick(betButton1);
		addPopupTextItem(R.id.id_send, getString(R.string.top_ten_sign_up_publish));
	}

	private void setupRecyclerView() {
		recyclerView.setHasFixedSize(true);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		final RecyclerView.LayoutManager layoutManager = new WrapLinearLayoutManager(this, LinearLayoutManager.VERTICAL,
				false);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(editNoteAdapter);
		// All four directions are drag directions and the swipe directions are 0. Dragging a note
		// calls moveItem, and returning true tells ItemTouchHelper the move was applied.
		ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP
				| ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {

			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
					RecyclerView.ViewHolder target) {
				editNoteAdapter.moveItem(source, target);
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
				editNoteAdapter.removeItem(viewHolder, swipeDir);
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
					float dY, int actionState, boolean isCurrentlyActive) {
				super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
				if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && Build.VERSION.SDK_INT >= 11) {
					final float alpha = 1.0f - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
					viewHolder.itemView.setAlpha(alpha);
					viewHolder.itemView.setTranslationX(dX);
				}
			}

			@Override
			public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
				super.onSelectedChanged(viewHolder, actionState);
			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				super.clearView(recyclerView, viewHolder);
			}
		};
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		// Measures press length: ACTION_DOWN stores the time, and an ACTION_UP less than 100 ms
		// later counts as a tap. Returning false leaves the event to the RecyclerView and the
		// ItemTouchHelper.
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			long lastTouchTime;

			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				if (ev.getAction() == MotionEvent.ACTION_UP) {
					// a short tap on the list focuses the current text note
					if (System.currentTimeMillis() - lastTouchTime < 100) {
						// Posted so the focus change runs after the current touch dispatch. For
						// example, a 60 ms press focuses the adapter's focused view and calls
						// hideLoading3, while a 300 ms press does nothing.
						mediaBar.post(new Runnable() {
							@Override
							public void run() {
								if (editNoteAdapter.getFocusedView() != null) {
									editNoteAdapter.getFocusedView().setFocusable(true);
									editNoteAdapter.getFocusedView().setFocusableInTouchMode(true);
									editNoteAdapter.getFocusedView().requestFocus();
									mediaBar.hideLoading3();
								}
							}
						});
					}
				} else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					lastTouchTime = System.currentTimeMillis();
				}
				return false;
			}
		});
	}

	@Override
	public void onItemSelected(int resId) {
		// The bet check comes first, so without a bet even items other than send only show the
		// please_bet toast. Only send reaches submitIds, with the notes from collectContents(null)
		// and the friends view's list and at info.
		if(selectedBetButton == null) {
			ToastHelper.showToastWithDuration(this, R.string.please_bet, Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL);
		} else if (resId == R.id.id_send) {
            ((IdListPresenter2)getPresenter()).submitIds(editNoteAdapter.collectContents(null), friendsView.getFriendList(), friendsView.getAtInfo());
        } else {
			super.onItemSelected(resId);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Serves the positive button of both dialogs, the only buttons registered with this
		// listener; their cancel buttons have a null listener.
		if(dialog == customBetDialog) {
			// Accepts only a whole number from 1000 to 50000 inclusive. "2000" becomes the custom
			// button text and is selected. "500", an empty field, or text Integer.valueOf rejects
			// (such as a value past the int range) falls through to the wrong-hint toast.
			if(!TextUtils.isEmpty(customBetInput.getText().toString())) {
				try {
					int newAmount = Integer.valueOf(customBetInput.getText().toString());
					if(newAmount >= 1000 && newAmount <= 50000) {
						customBetButton.setText(String.valueOf(newAmount));
						selectBetButton(customBetButton);
						// Returning here skips the toast, which is reached by every rejected
						// input.
						return;
					}
				} catch (Exception ex) {
				}
			}
			ToastHelper.showTextToastWithDuration(this,getResources().getString(R.string.string_custom_bet_wrong_hint),Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL);
		} else if (dialog == exitDialog) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_content:{
				mediaBar.uncheckPanelBoxes();
			}
			break;
			// A preset bet selects itself, then the custom button goes back to its label and its
			// input is cleared, so only one amount shows at a time.
			case R.id.id_bet_btn_1:
			case R.id.id_bet_btn_2:
			case R.id.id_bet_btn_3: {
				if (v instanceof TextView) {
					selectBetButton((TextView)v);
					resetCustomBet();
				}
			} break;
			case R.id.id_bet_btn_custom: {
				// The custom button is only selected once onClick(DialogInterface, int) accepts a
				// value from this dialog.
				showCustomBetDialog();
			} break;
			default:
				break;
		}
	}

	/**
	 * Builds the dialog lazily on first use and reuses the same EditText, so a previous entry
	 * stays until resetCustomBet clears it.
	 */
	public void showCustomBetDialog() {
		if (customBetDialog == null) {
			customBetInput = new EditText(ActPKEditor.this);
			customBetInput.setBackgroundColor(getResources()
					.getColor(R.color.color_online_time_stroke));
			customBetInput.setTextColor(getResources().getColor(
					R.color.color_space_message_editor_base_text));
			customBetInput
					.setHintTextColor(getResources()
							.getColor(R.color.color_space_message_editor_base_text_hint));
			customBetInput.setTextSize(13);
			int padding = CommonTextUtils.dpToPx(ActPKEditor.this, 5);
			customBetInput.setPadding(padding, padding, padding, padding);
			// Gives a number keyboard; setMaxEms limits the field width, not the digits typed, so
			// the range is checked in the dialog click.
			customBetInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			customBetInput.setMaxEms(5);
			customBetInput.setHint(R.string.string_custom_bet_hint);
			RelativeLayout layout = new RelativeLayout(ActPKEditor.this);
			padding = CommonTextUtils.dpToPx(ActPKEditor.this, 20);
			layout.setPadding(padding, padding, padding, 0);
			layout.addView(customBetInput, new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			customBetDialog = new CustomDialog.Builder(ActPKEditor.this)
					.setTitle(R.string.string_custom_bet_title)
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.setPositiveButton(getResources().getString(R.string.confirm), this).setCustomView(layout)
					.build();
		}
		customBetDialog.show();
	}

	private void selectBetButton(TextView betButton) {
		// Reselecting the same preset is skipped. The custom button always passes, so a changed
		// custom amount is applied and sent to loadKeyword even when that button was already
		// selected.
		if (selectedBetButton != betButton
				|| betButton.getId() == R.id.id_bet_btn_custom) {
			if (selectedBetButton != null) {
				selectedBetButton
						.setTextColor(getResources()
								.getColorStateList(R.color.bg_bet_button_text));
				selectedBetButton
						.setBackgroundResource(R.drawable.bg_bet_button);
				selectedBetButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.bg_bet_button_score, 0, 0, 0);
			}
			selectedBetButton = betButton;
			if (selectedBetButton != null) {
				selectedBetButton.setTextColor(getResources().getColor(
						R.color.white));
				selectedBetButton
						.setBackgroundResource(R.drawable.bg_bet_button_checked);
				selectedBetButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ic_score_white, 0, 0, 0);
				getPresenter().loadKeyword(selectedBetButton.getText().toString());
			}
		}
	}

	public void resetCustomBet() {
		customBetButton.setText(R.string.string_custom);
		if (customBetInput != null) {
			customBetInput.setText("");
		}
	}

	@Override
	public int mapValue(int itemType) {
		// Answers the presenter's ValueMapper query with the number of notes of the given type in
		// the adapter.
		return editNoteAdapter.countItemsOfType(itemType);
	}

	@Override
	public void onEditTouched() {
		mediaBar.hideLoading3();
	}

	public void addMusicNote(CacheFile cacheFile) {
		// At most one music note: while the adapter's first media flag is set, the file is refused
		// with a toast and no note is added.
		if(editNoteAdapter.getMediaFlags().first) {
			ToastHelper.showToastWithDuration(this,R.string.str_pick_one_pk_music,Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL);
			return;
		}
		CacheEditNote addNote = new CacheEditNote(cacheFile, 4);
		editNoteAdapter.addNote(addNote);
	}
	public void addPhotoNote(CacheFile cacheFile) {
		CacheEditNote addNote = new CacheEditNote(cacheFile, 1);
		editNoteAdapter.addNote(addNote);
	}
	public void addVoiceNote(CacheFile cacheFile) {
		// Likewise allows at most one voice note, checked against the second media flag.
		if(editNoteAdapter.getMediaFlags().second) {
			ToastHelper.showToastWithDuration(this,R.string.str_pick_one_pk_voice,Toast.LENGTH_SHORT,Gravity.CENTER_HORIZONTAL);
			return;
		}
		CacheEditNote addNote = new CacheEditNote(cacheFile, 3);
		editNoteAdapter.addNote(addNote);
	}

	@Override
	public void showTimeline() {
		// the PK's kind (PublishDialog's send_selection) picks the first picker: music, video or pictures
		String selection = getIntent().getStringExtra("send_selection");
		// Any send_selection other than music or video, including a missing extra, opens the image
		// picker.
		if ("selection_music".equals(selection)) {
			mediaBar.getPresenter().pickMusic();
		} else if ("selection_video".equals(selection)) {
			mediaBar.getPresenter().pickVideo();
		} else {
			mediaBar.getPresenter().pickImages();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
        if(editNoteAdapter != null) {
            editNoteAdapter.notifyDataSetChanged();
        }
	}

	@Override
	public void onChangePhoto(CacheEditNote note) {
		// Kept before the picker opens so onActivityResult knows which note to update. Without
		// storage, only the no_sdcard toast shows and no picker opens.
		pendingNote = note;
		if (!FileUtils.hasStorage(true)) {
			ToastHelper.showTextToastWithDuration(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL);
		} else {
			MediaPicker.openImageSelectWithoutSnap(this, 89);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first file picked for request 89 replaces the photo of the note onChangePhoto kept.
		if (requestCode == 89 && data != null) {
			ArrayList<CacheFile> cacheFiles = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
			// A missing or empty list leaves the note as it was. Results for other requests, or
			// with no data, go to the base class.
			if (cacheFiles != null && !cacheFiles.isEmpty()) {
				pendingNote.cacheFile = cacheFiles.get(0);
				editNoteAdapter.notifyNoteChanged(pendingNote);
			}
		} else super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNoteRemoved() {
		// Re-derives which media buttons are on from the notes that remain. With the first flag
		// set, music stays on and audio goes off; with only the second set, it is the reverse;
		// with neither, both are on.
		Pair<Boolean,Boolean> flags = editNoteAdapter.getMediaFlags();
		if(flags.first) {
			mediaBar.setMusicEnabled(true);
			mediaBar.setAudioEnabled(false);
		} else if(flags.second) {
			mediaBar.setMusicEnabled(false);
			mediaBar.setAudioEnabled(true);
		} else {
			mediaBar.setMusicEnabled(true);
			mediaBar.setAudioEnabled(true);
		}
	}

	@Override
	public void onRecordFinished(CacheFile voiceFile, int duration) {
		// The voice file goes through addVoiceNote, which may refuse it, and music is turned off
		// afterwards in either case.
		addVoiceNote(voiceFile);
        mediaBar.setMusicEnabled(false);
	}

	@Override
	public void onRecordError(int errorCode) {

	}

	@Override
	public void onFileRemoved(CacheFile cacheFile) {
		// Adds the file as a music note through addMusicNote, which may refuse it, then turns
		// audio off.
		addMusicNote(cacheFile);
		mediaBar.setAudioEnabled(false);
	}

	@Override
	public void onFilesAdded(List<CacheFile> cacheFiles) {
		// Wraps every file as a type-1 note, in list order, and adds them in one addNotes call; an
		// empty list adds nothing.
		List<CacheEditNote> addNotes = new ArrayList<CacheEditNote>();
		for(CacheFile cacheFile:cacheFiles) {
			addNotes.add(new CacheEditNote(cacheFile, 1));
		}
		editNoteAdapter.addNotes(addNotes);
	}

	@Override
	public void onFileAdded(CacheFile cacheFile) {
		addPhotoNote(cacheFile);
	}

	@Override
	public void onFileChosen(CacheFile cacheFile) {
		// the picked video, a note of the type the rich editor gives videos
		editNoteAdapter.addNote(new CacheEditNote(cacheFile, 2));
	}

	@Override
	public void onBackPressed() {
		// Back never closes the editor directly; only the exit dialog's confirm reaches finish
		// through onClick(DialogInterface, int).
		showExitDialog();
	}

	public void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new CustomDialog.Builder(this)
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.setPositiveButton(getResources().getString(R.string.confirm), this)
					.setTitle(R.string.string_sure_to_quite_message_editor)
					.build();
		}
		// Hides the keyboard before the dialog appears, on every call and not only the first.
		hideKeyboard();
		exitDialog.show();
	}
}
