/*
 * An activity for composing a topic as a list of notes in a RecyclerView that can be reordered by
 * drag, with a media bar below for emoji and picking files. The media bar's presenter calls back
 * into this activity for emoji, added files and item counts, and each is forwarded to the edit
 * adapter. That presenter is registered as a sub-presenter of the TopicPublishPresenter. The send
 * menu item hands the adapter's title and collected contents to the presenter. Replacing a note's
 * photo keeps the note in editNote between the picker request (code 89) and onActivityResult.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheEditNote;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.MultiMediaView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListDataPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MappingPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.TopicPublishPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RefreshableView3;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.ui.adapter.AdapterEditNote;
import com.teltano.loochadroid.ui.view.emoji.EmoSelectedListener;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.MediaPicker;
import com.teltano.mvp.presenter.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActTopicEditor extends ActSlidingBase<ListDataPresenter<RefreshableView3>> implements RefreshableView3,
		MappingPresenter.ValueMapper, AdapterEditNote.OnNoteActionListener, EmoSelectedListener, BasePresenter2.FileListListener {
	AdapterEditNote editAdapter;
	RecyclerView topicList;
	MultiMediaView mediaBar;
	CacheEditNote editNote;
	/**
	 * Time of the last ACTION_DOWN on the list, used to tell a short tap from a longer press.
	 */
	long lastTouchTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_topic_editor);
		// A missing edit_type extra defaults to 2 and selects the adapter's mode.
		int topicType = getIntent().getIntExtra("edit_type", 2);
		topicList = (RecyclerView) findViewById(R.id.id_list);
		mediaBar = (MultiMediaView) findViewById(R.id.id_media_bar);
		editAdapter = new AdapterEditNote(this, topicType);
		editAdapter.setListener(this);
		mediaBar.setSoftInputAdapter(editAdapter);
		setupList();
		// ADJUST_RESIZE shrinks the window above the soft keyboard, and STATE_HIDDEN keeps the
		// keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mediaBar.setMusicEnabled(false);
		mediaBar.setVideoEnabled(false);
		mediaBar.setAudioEnabled(false);
		mediaBar.getPresenter().setEmoSelectedListener((EmoSelectedListener) this);
		mediaBar.getPresenter().setCallback((BasePresenter2.FileListListener) this);
		mediaBar.getPresenter().setRecordListener((MappingPresenter.ValueMapper) this);
		// The presenter must exist before the media bar's presenter can be added to it on the next
		// line.
		setPresenter(new TopicPublishPresenter());
		getPresenter().addSubPresenter(mediaBar.getPresenter());
		addPopupTextItem(R.id.id_send, getString(R.string.str_submit));
	}

	private void setupList() {
		topicList.setHasFixedSize(true);
		topicList.setItemAnimator(new DefaultItemAnimator());
		topicList.setLayoutManager(new WrapLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		topicList.setAdapter(editAdapter);
		// Drag is allowed in all four directions, since the grid of notes can move sideways as
		// well as up and down.
		ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(
				ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0) {
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
				// Returning true tells ItemTouchHelper that the adapter has already moved the
				// item.
				editAdapter.moveItem(viewHolder, target);
				return true;
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder holder, int i) {
				editAdapter.removeItem(holder, i);
			}

			@Override
			public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float deltaX, float deltaY,
									int actionState, boolean isCurrentlyActive) {
				super.onChildDraw(c, recyclerView, viewHolder, deltaX, deltaY, actionState, isCurrentlyActive);
				if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						// Fades the row as it slides: with deltaX 150 on a 600px row, alpha is 1 -
						// 150/600 = 0.75.
						float alpha = 1 - (Math.abs(deltaX) / viewHolder.itemView.getWidth());
						viewHolder.itemView.setAlpha(alpha);
						viewHolder.itemView.setTranslationX(deltaX);
					}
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
		itemTouchHelper.attachToRecyclerView(topicList);
		topicList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: a down at t and an up at t+60 ms focuses the adapter's focused editor;
				// an up at t+150 ms does nothing. Posting to mediaBar defers the focus change
				// until after the current touch is handled.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// A short tap on the list focuses the current editor
					if (System.currentTimeMillis() - lastTouchTime < 100) {
						mediaBar.post(new Runnable() {
							@Override
							public void run() {
								if (editAdapter.getFocusedView() != null) {
									editAdapter.getFocusedView().setFocusable(true);
									editAdapter.getFocusedView().setFocusableInTouchMode(true);
									editAdapter.getFocusedView().requestFocus();
									mediaBar.hideLoading3();
								}
							}
						});

					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastTouchTime = System.currentTimeMillis();
				}

				// Returning false lets the RecyclerView and ItemTouchHelper still scroll and drag.
				return false;
			}
		});
	}

	@Override
	public void onItemSelected(int command) {
		switch (command) {
			case R.id.id_send:
				// The null argument is passed through to the adapter's collectContents. Commands
				// other than send fall through to the superclass.
				getPresenter().setItems(editAdapter.getTitle(), editAdapter.collectContents((String) null));
				break;
			default:
				super.onItemSelected(command);
				break;
		}
	}

	@Override
	protected int[] getEnterAnimations() {
		return new int[] { R.anim.anim_window_bottom_in, R.anim.anim_window_bottom_out };
	}

	@Override
	protected int[] getExitAnimations() {
		// 0 for the incoming screen means only the closing slide-out animation is given.
		return new int[] { 0, R.anim.anim_window_close_bottom_out };
	}

	@Override
	public void refreshView() {
		// Reloads the media bar presenter's UI data whenever the view is asked to refresh.
		mediaBar.getPresenter().reInitUIData();
	}

	@Override
	public void onEditTouched() {
		mediaBar.hideLoading3();
	}

	@Override
	public void onChangePhoto(CacheEditNote note) {
		this.editNote = note;
		// Without storage, only a short toast is shown and the picker does not open.
		if (!FileUtils.hasStorage(true)) {
			ToastHelper.showTextToastWithDuration(this, getString(R.string.no_sdcard), Toast.LENGTH_SHORT, 1);
		} else {
			MediaPicker.openImageSelectWithoutSnap(this, 89);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The first file picked for request 89 replaces the photo of the note onChangePhoto kept.
		if (requestCode == 89 && data != null) {
			ArrayList<CacheFile> cacheFiles = (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
			// A null or empty result list leaves the note unchanged. A null data for request 89
			// goes to the superclass.
			if (cacheFiles != null && !cacheFiles.isEmpty()) {
				editNote.cacheFile = cacheFiles.get(0);
				editAdapter.notifyNoteChanged(editNote);
			}
		} else super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onNoteRemoved() {

	}

	@Override
	public void addFace(FaceObject faceObject) {
		editAdapter.insertFace(faceObject);
	}

	@Override
	public int mapValue(int type) {
		return editAdapter.countItemsOfType(type);
	}

	@Override
	public void onFilesAdded(List<CacheFile> files) {
		// Each file becomes a note of type 1, and all are added in one batch.
		List<CacheEditNote> notes = new ArrayList<>();
		for (CacheFile file : files) {
			notes.add(new CacheEditNote(file, 1));
		}
		editAdapter.addNotes(notes);
	}

	@Override
	public void onFileAdded(CacheFile file) {
		editAdapter.addNote(new CacheEditNote(file, 1));
	}
}
