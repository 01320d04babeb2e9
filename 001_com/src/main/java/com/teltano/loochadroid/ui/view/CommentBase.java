/*
 * A comment composer view: a text editor with an emotion tab, a function tab that trades places
 * with a send button as the text empties or fills, and a panel container that shows one of four
 * panels (function pager, photos, voice, emotion) at a time. Most clicks and touches are routed to
 * the EmojiPresenter returned by getPresenter, which picks media, records and sends, so these
 * handlers depend on setPresenter having run. Buttons gathered by showButtons are cut into pages
 * of eight by showFunctionPanel and shown through a ViewPager whose grids are cached per page.
 * Notice types carried by the buttons are registered with MessageNoticeManager, and
 * onStatusChanged refreshes the badges on the tab and on grid items.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.model.PropsFaceObject;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.model.server.GoodsItem;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.controls.sends.EmotionViewPagerPanel;
import com.teltano.loochadroid.ui.view.listener.EmoSelectedListener;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.mvp.presenter.EmojiPresenter;
import com.teltano.mvp.view.CommentPanelView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentBase<P extends EmojiPresenter> extends BaseLayout<P> implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, MessageNoticeManager.NoticeObserver, EmotionViewPagerPanel.OnAnimationEmojiClickListener, CommentViewPhoto.OnPhotoDeleteListener, EmoSelectedListener, CommentPanelView {

	/**
	 * Optional extra editor touch listener set by setOnEditTextTouchListener. editorTouchListener
	 * calls it after its own handling, and its return value is ignored.
	 */
	View.OnTouchListener editTouchListener;

	public CommentBase(Context context) {
		super(context);
		initView(context,null);
	}
	

	public CommentBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context,null);
	}

	public CommentBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context,null);
	}
	
	/**
	 * Inflates the layout into this view, finds the children and wires their listeners. It also
	 * fills panelViews, the list that showPanel and hidePanels walk. The emotion panel is inflated
	 * from its ViewStub here, so it exists from construction on.
	 */
	private void initView(Context context, AttributeSet attrs) {

		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.layout_comment_base_view, this);

		emotionTab = (NoticeRadioButton) findViewById(R.id.comment_view_tab_emotion);
		functionTab = (NoticeRadioButton) findViewById(R.id.comment_view_tab_function);
		editor = (EditText) findViewById(R.id.comment_view_editor_text_field);
		sendButton = (TextView) findViewById(R.id.comment_view_send);
		anonymousCheckBox = (CheckBox) findViewById(R.id.id_comment_view_anony_checkbox);
		anonymousBar = findViewById(R.id.id_comment_view_anony_bar);
		headView = findViewById(R.id.id_comment_head_view);

		emotionTab.setOnClickListener(this);
		functionTab.setOnClickListener(this);
		// editorTouchListener and editorTextWatcher are already set here because instance field
		// initializers run after super(...) and before the constructor body that calls initView.
		editor.setOnTouchListener(editorTouchListener);
		editor.addTextChangedListener(editorTextWatcher);
		sendButton.setOnClickListener(this);

		panelContainer = (FrameLayout) findViewById(R.id.comment_view_panel);
		functionPager = (ViewPager) findViewById(R.id.comment_view_function_panel_viewpager);
		functionAdapter = new FunctionPagerAdapter();
		functionPager.setAdapter(functionAdapter);

		functionGridViews = new SparseArray<>();
		functionAdapters = new SparseArray<>();

		photosPanel = (RelativeLayout) findViewById(R.id.comment_view_photos_panel);
		voicePanel = (RelativeLayout) findViewById(R.id.comment_view_voice_panel);


		// ViewStub.inflate replaces the stub with the inflated view and returns that view, cast
		// here to EmotionViewPagerPanel.
		emotionPanel = (EmotionViewPagerPanel) ((ViewStub) findViewById(R.id.editor_emoflipper_stub)).inflate();
		emotionPanel.setEmoSelectedListener(this);
		emotionPanel.setOnAnimationEmojiItemClickListener(this);

		// All four panels sit in panelContainer. showPanel makes the one it is given VISIBLE and
		// the rest INVISIBLE.
		panelViews = new ArrayList<>();

		panelViews.add(functionPager);
		panelViews.add(photosPanel);
		panelViews.add(voicePanel);
		panelViews.add(emotionPanel);

		// The add button is created in code and is the first child of photosContainer. Its id
		// R.id.add_photo sends its clicks to showPickerIfRoom in onClick.
		addPhotoButton = new ImageView(getContext());
		addPhotoButton.setId(R.id.add_photo);
		addPhotoButton.setScaleType(ImageView.ScaleType.FIT_XY);
		addPhotoButton.setImageResource(R.drawable.ic_comment_view_photo_add_button);
		int margin = CommonTextUtils.dpToPx(getContext(), 10);
		addPhotoButton.setPadding(margin, margin, margin, margin);
		addPhotoButton.setOnClickListener(this);

		photosHint = (TextView) findViewById(R.id.comment_view_photos_hint);

		photoScrollView = (CommentViewPhotoHorizontalScrollView) findViewById(R.id.comment_scroll_view);

		photosContainer = (LinearLayout) findViewById(R.id.comment_view_photos);
		photosContainer.addView(addPhotoButton);

		voiceRecordButton = (ImageView) findViewById(R.id.btn_voice_record);
		voiceRecordButton.setOnTouchListener(this);

		voicePlayer = (AudioPlayerView) findViewById(R.id.audio_player);

		voiceDeleteButton = (ImageView) findViewById(R.id.id_voice_delete);
		voiceDeleteButton.setOnClickListener(this);

		inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void setPresenter(P p) {
		// super.setPresenter runs first so that getPresenter returns p. The voice player's and
		// emotion panel's presenters are then attached as sub-presenters, and emoji data is
		// loaded.
		super.setPresenter(p);

		((EmojiPresenter) getPresenter()).addSubPresenter(voicePlayer.getPresenter());
		((EmojiPresenter) getPresenter()).addSubPresenter(emotionPanel.getPresenter());
		((EmojiPresenter) getPresenter()).refreshEmojis();
	}

	/**
	 * Goods from prop emojis inserted by onEmoSelected. trySend receives this set together with
	 * the text.
	 */
	protected Set<GoodsItem> goodsItems = new HashSet<GoodsItem>();

	LayoutInflater inflater;

	protected EditText editor;

	// 发送和功能按钮
	protected TextView sendButton;

	protected CheckBox anonymousCheckBox;
	protected View anonymousBar;

	protected InputMethodManager inputMethodManager;

	View headView;

	/**
	 * Panel容器
	 */
	FrameLayout panelContainer;

	// 大工具按钮界面
	protected ViewPager functionPager;

	/**
	 * Per-page caches filled by FunctionPagerAdapter.instantiateItem and keyed by page index.
	 * onStatusChanged walks functionAdapters to redraw the badges.
	 */
	SparseArray<GridView> functionGridViews;
	SparseArray<FunctionGridAdapter> functionAdapters;

	private FunctionPagerAdapter functionAdapter;
	/**
	 * Page slices of commentFunctions, taken as subList views by showFunctionPanel. Null until
	 * that method first runs.
	 */
	List<PanelButton>[] functionPages;

	/**
	 * Page count for FunctionPagerAdapter.getCount. It is 0 until showFunctionPanel computes it.
	 */
	int pageCount;

	private List<View> panelViews;

	// 图片界面
	protected RelativeLayout photosPanel;
	// 语音界面
	protected RelativeLayout voicePanel;

	// 表情界面
	EmotionViewPagerPanel emotionPanel;

	// 图片滚动横条
	protected CommentViewPhotoHorizontalScrollView photoScrollView;

	// 图片内容
	protected LinearLayout photosContainer;
	protected ImageView addPhotoButton;
	protected TextView photosHint;

	protected ImageView voiceRecordButton;
	protected AudioPlayerView voicePlayer;
	protected ImageView voiceDeleteButton;

	private SendFinishListener sendFinishListener;

	/**
	 * Buttons added by showButtons across calls. showEmotionPanel clears it, and showFunctionPanel
	 * pages it.
	 */
	private final List<PanelButton> commentFunctions = new ArrayList<>();
	private PanelCallback panelShowListener;

	/**
	 * Returned by onCancel. When true, resetState ends by setting the whole view to GONE.
	 */
	private boolean needInvisibleAtFirst = true;

	/**
	 * Read by showFunctionButton: when false, an empty editor leaves the function tab GONE rather
	 * than VISIBLE.
	 */
	private boolean multimediaEnabled = true;

	/**
	 * On ACTION_DOWN it closes any open panel and unchecks both tabs, so tapping the editor goes
	 * back to plain typing. It returns false so the EditText still handles the touch itself
	 * (cursor placement, keyboard).
	 */
	View.OnTouchListener editorTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hidePanels();
				emotionTab.setChecked(false);
				functionTab.setChecked(false);
			}
			if (editTouchListener != null) {
				editTouchListener.onTouch(v, event);
			}

			return false;
		}
	};

	TextWatcher editorTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		// The function tab and send button swap. Empty text shows the function tab, and any other
		// text shows send. resetState's setText("") passes through here as well.
		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s.toString())) {
				showFunctionButton();
			} else {
				showSendButton();
			}
		}
	};

	protected void showSendButton() {
		// INVISIBLE rather than GONE, so the tab keeps its layout space while hidden.
		functionTab.setVisibility(View.INVISIBLE);
		sendButton.setVisibility(View.VISIBLE);
	}

	protected void showFunctionButton() {
		functionTab.setVisibility(multimediaEnabled ? View.VISIBLE : View.GONE);
		sendButton.setVisibility(View.INVISIBLE);
	}


	@Override
	public void onClick(View v) {

		// Grid items from FunctionGridAdapter carry their PanelButton under R.id.id_content and
		// are handled by the switch below. All other views are handled by their id.
		Object tag = v.getTag(R.id.id_content);
		if (tag != null && tag instanceof PanelButton) {
			switch ((PanelButton)tag) {
				case PHOTO:
					// With files already cached, the photos panel opens to show them. With none,
					// the image picker opens directly.
					if(((EmojiPresenter) getPresenter()).getCachedFiles().size() > 0)
						showPanel(photosPanel);
					else
						((EmojiPresenter) getPresenter()).pickImages();
					break;
				case VIDEO:
					((EmojiPresenter) getPresenter()).pickVideo();
					break;
				case VOICE:
					showPanel(voicePanel);
					break;
				case POSITION:
					((EmojiPresenter) getPresenter()).selectPosition();
					break;
				case MUSIC:
					((EmojiPresenter) getPresenter()).pickMusic();
					break;
				case VCARD:
					((EmojiPresenter) getPresenter()).selectVcard();
					break;
				case SNAPIMG:
					MessageNoticeManager.getInstance().disableTypes(new int[]{16});
					((EmojiPresenter) getPresenter()).checkStorageAndPickOne();
					break;
				case REDPACKAGE:
					MessageNoticeManager.getInstance().disableTypes(new int[]{21});
					((EmojiPresenter) getPresenter()).sendRedPackage();
					break;
				case SENDVIRTUALGIFT:
					((EmojiPresenter) getPresenter()).sendVirtualGift();
					break;
			}
		} else {
			int id = v.getId();
			if (id == R.id.add_photo) {
				((EmojiPresenter) getPresenter()).showPickerIfRoom();
			} else if (id == R.id.id_voice_delete) {
				((EmojiPresenter) getPresenter()).clearPendingFile();
				hideVoicePlayer();
			} else if (id == R.id.comment_view_send) {
				((EmojiPresenter) getPresenter()).trySend(editor.getText()
						.toString(), goodsItems);
			} else if (id == R.id.id_image_delete) {
				// This always removes the attachment at position 0.
				onPhotoDelete(0);
			} else if (id == R.id.comment_view_tab_emotion) {
				// Checked: the function tab is unchecked and the keyboard hidden, and the emotion
				// panel is shown 50 ms later, after the keyboard hide request has been made.
				if(emotionTab.isChecked()){
					if(functionTab.isChecked())
						functionTab.setChecked(false);
					hideKeyboard();
					postDelayed(new Runnable() {
						@Override
						public void run() {
							showPanel(emotionPanel);
						}
					},50);
				}
				else {
					// Unchecked: panels close and the keyboard is requested at once. The
					// function-tab branch below waits 50 ms before the same request.
					hidePanels();
					showKeyboard();
				}
			} else if (id == R.id.comment_view_tab_function) {
				if(functionTab.isChecked()){
					if(emotionTab.isChecked())
						emotionTab.setChecked(false);
					showFunctionPanel2();
				}
				else{
					hidePanels();
					postDelayed(new Runnable() {
						@Override
						public void run() {
							showKeyboard();
						}
					},50);
				}
			}
		}
	}

	/**
	 * Sets the flag that onCancel returns by default.
	 */
	public void setNeedInVisiblieAtFirstTime(boolean needInvisibleAtFirst) {
		this.needInvisibleAtFirst = needInvisibleAtFirst;
	}

	/**
	 * 状态恢复
	 */
	@Override
	public void resetState() {

		// Returns the composer to its empty state: text, goods, anonymity, subclass state
		// (onReset), voice player, panels and keyboard. setText("") also brings back the function
		// tab through editorTextWatcher.
		editor.setText("");
		goodsItems.clear();
		anonymousCheckBox.setChecked(false);
		onReset();

		hideVoicePlayer();


		hidePanels();
		hideKeyboard();

		// Subclasses can override onCancel to decide whether a reset also hides the view.
		if (onCancel()) {
			setVisibility(View.GONE);
		}

	}

	/**
	 * 设置文本编辑框中的值
	 *
	 * @param string
	 */
	public void setEditText(CharSequence string) {
		editor.setText(string);
	}

	/**
	 * 取得文本编辑框中的值
	 */
	public String getEditText() {
		Editable editable = editor.getText();
		if (editable != null) {
			return editable.toString();
		} else {
			return "";
		}
	}

	/**
	 * 隐藏
	 */
	protected boolean onCancel() {
		// Hook read by resetState. This base version returns needInvisibleAtFirst.
		return needInvisibleAtFirst;
	}


	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard() {
		// Uses this view's window token, so the keyboard is hidden whichever child holds focus.
		inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private void showKeyboard() {
		// The editor gets focus first so the forced keyboard attaches to it.
		if (editor != null) {
			editor.requestFocus();
			inputMethodManager.showSoftInput(editor, InputMethodManager.SHOW_FORCED);
		}
	}

	public void hidePanels() {
		// No-op while the presenter reports the record dialog as showing, so the open panel and
		// the tab states stay as they are during recording.
		if (!((EmojiPresenter) getPresenter()).isRecordDialogShowing()) {
			panelContainer.setVisibility(View.GONE);
			functionTab.setChecked(false);
			emotionTab.setChecked(false);
			for (View v : panelViews) {
				v.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 显示Panel
	 *
	 * @param panel
	 */
	protected void showPanel(View panel) {

		// Null is ignored. The container is shown and panelShowListener is told before the panel
		// is switched.
		if (panel != null) {
			panelContainer.setVisibility(View.VISIBLE);
			if (panelShowListener != null) {
				panelShowListener.onItemSelected();
			}

			for (View v : panelViews) {
				if (v == panel) {
					// Moving the cursor to the end means later emoji insertion in onEmoSelected,
					// which works at the selection, appends to the text.
					editor.setSelection(editor.getText().length());
					editor.requestFocus();
					v.setVisibility(View.VISIBLE);

				} else {
					v.setVisibility(View.INVISIBLE);
				}
			}
			// Y goes from 1 to 0 relative to headView's own height, so headView slides up into
			// place. If it is 300 px tall, it starts 300 px lower and reaches 0 after 200 ms.
			TranslateAnimation animation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(200);
			headView.startAnimation(animation);
		}
	}

	/**
	 * Empty hook that resetState calls after clearing the text, goods and anonymity.
	 */
	protected void onReset() {

	}

	protected void hideVoicePlayer() {

		// Moves back to the recording state: the player and its delete button are removed,
		// playback is stopped through the player's presenter, and the record button is shown
		// again.
		voicePlayer.setVisibility(GONE);
		voiceDeleteButton.setVisibility(GONE);
		voicePlayer.getPresenter().onStop();
		voiceRecordButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 图片删除时被回调
	 */
	@Override
	public void onPhotoDelete(int position) {
		((EmojiPresenter) getPresenter()).removeAttachment(position);
	}

	@Override
	public void setAnimationEmojiEnabled(boolean enabled) {
		emotionPanel.setNeedAnimationEmoji(enabled);
	}

	public void setMultimediaEnabled(boolean enabled) {
		// Applies the visibility at once and also keeps the flag, so later calls to
		// showFunctionButton follow it.
		multimediaEnabled = enabled;
		if (enabled) {
			functionTab.setVisibility(View.VISIBLE);
		} else {
			functionTab.setVisibility(View.GONE);
		}
	}

	@Override
	public void setAnonymousEnabled(boolean enabled) {

		// Disabling also unchecks the box, so isAnonymous returns false afterwards.
		if (enabled) {
			anonymousBar.setVisibility(View.VISIBLE);
		} else {
			anonymousBar.setVisibility(View.GONE);
			anonymousCheckBox.setChecked(false);
		}
	}

	@Override
	public boolean isAnonymous() {
		return anonymousCheckBox.isChecked();
	}

	@Override
	public void onEmoSelected(FaceObject faceObject) {

		// The image span covers the face's whole text, so the text is drawn as the image.
		// newDrawable gives each insertion its own drawable from the shared constant state.
		SpannableStringBuilder spannableString = new SpannableStringBuilder(faceObject.getText());
		spannableString.setSpan(TextFormatUtil.getImageSpan(getContext(), faceObject.getDrawable().getConstantState().newDrawable(), false), 0, faceObject.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		int idx1 = editor.getSelectionStart();
		int idx2 = editor.getSelectionEnd();

		Editable edit = editor.getText();
		// Selection ends can come in either order. Start 5 and end 2 replace chars 2 to 5. With no
		// selection both are the cursor, and the emoji is inserted there.
		edit.replace(Math.min(idx1, idx2), Math.max(idx1, idx2),
				spannableString, 0, spannableString.length());

		if (faceObject instanceof PropsFaceObject) {
			GoodsItem gi = ((PropsFaceObject) faceObject).getGoodsItem();
			// goodsItems is a set, so inserting the same item twice keeps it once, as judged by
			// GoodsItem's equals and hashCode. The set is sent with the text and cleared in
			// resetState.
			goodsItems.add(gi);
		}
	}

	@Override
	public void setPanelVisible(boolean showPanels) {
		// Changes no panel itself. It only passes the flag to sendFinishListener.onSendResult when
		// a listener is set.
		if (sendFinishListener != null) {
			sendFinishListener.onSendResult(showPanels);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Serves the record button and any view passed to setTouchDismissView. The record button
		// consumes every event (returns true) so it also receives the UP or CANCEL that stops
		// recording.
		int id = v.getId();
		if (id == R.id.btn_voice_record) {
			switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					((EmojiPresenter) getPresenter()).cancelRecording();
					v.setBackgroundResource(R.drawable.bg_comment_view_voice_record_normal);
					break;
				case MotionEvent.ACTION_DOWN:
					((EmojiPresenter) getPresenter()).showRecordDialog();
					v.setBackgroundResource(R.drawable.bg_comment_view_voice_record_click);
					break;
			}
			return true;
		}
		// For other views it only refreshes emojis while this view is visible, and returns false
		// so the touched view keeps the event.
		if (getVisibility() == View.VISIBLE) {
			((EmojiPresenter) getPresenter()).refreshEmojis();
		}
		return false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		buttonView.getId();
	}

	@Override
	public void onEmojiClick(Emoji emoji) {
		((EmojiPresenter) getPresenter()).addEmoji(emoji);
	}

	@Override
	public void onCustomEmojiClick(CacheCustomEmoji customEmoji) {
		((EmojiPresenter) getPresenter()).addCustomEmoji(customEmoji);
	}

	//---------------------------------------------------------------------------------------------

	@Override
	public synchronized int[] getObserverTypes() {

		// Joins the function tab's notice types with the extras of every accumulated button,
		// keeping duplicates. After showButtons(A) with A.extras = {3}, the result is {3, 3}.
		List<Integer> types = new ArrayList<>();
		if (functionTab.noticeTypes != null) {
			for (int type : functionTab.noticeTypes) {
				types.add(type);
			}
		}
		for (PanelButton button : commentFunctions) {
			if (button.extras != null) {
				for (int type : button.extras) {
					types.add(type);
				}
			}
		}

		int[] array = new int[types.size()];
		for (int i = 0; i < types.size(); i++) {
			array[i] = types.get(i);
		}

		return array;
	}

	@Override
	public void onStatusChanged(boolean hasNew) {
		// hasNew is not used. The tab badge is recomputed from MessageNoticeManager, and every
		// cached grid is redrawn so getView reads each button's status again.
		if (functionTab.noticeTypes != null) {
			functionTab.onStatusChanged(MessageNoticeManager.getInstance().containsAnyType(functionTab.noticeTypes));
		}
		for (int i = 0; i < functionAdapters.size(); i++) {
			functionAdapters.valueAt(i).notifyDataSetChanged();
		}
	}

	//---------------------------------------------------------------------------------------------
	public SendFinishListener getOnCommentSendFinishListener() {
		return sendFinishListener;
	}

	public void setOnCommentSendFinishListener(SendFinishListener onCommentSendFinishListener) {
		sendFinishListener = onCommentSendFinishListener;
	}

	public void setTouchDismissView(View touchDismissView) {
		// Touches on that view go to onTouch, which refreshes emojis while this view is visible.
		if (touchDismissView != null) {
			touchDismissView.setOnTouchListener(this);
		}
	}

	public void removeTouchDismissView(View touchDismissView) {
		if (touchDismissView != null) {
			touchDismissView.setOnTouchListener(null);
		}
	}

	public void setOnEditTextTouchListener(View.OnTouchListener listener) {
		editTouchListener = listener;
	}

	public void setOnPanelShowListener(PanelCallback listener) {
		panelShowListener = listener;
	}

	/**
	 * onSendResult receives the flag given to setPanelVisible.
	 */
	public interface SendFinishListener {
		void onSendResult(boolean sendFinished);
	}

	// 大工具界面
	class FunctionPagerAdapter extends PagerAdapter {

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the ViewPager rebuild every page on notifyDataSetChanged, so new
			// slices from showFunctionPanel are picked up.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so the view and its key object are the
			// same.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A grid is built once per position and kept in functionGridViews and
			// functionAdapters, and later calls reuse it. Items are set again on every call.
			GridView gridView = functionGridViews.get(position);
			if (gridView == null) {
				gridView = (GridView) inflater.inflate(R.layout.layout_comment_view_function_grid_view, container, false);
				FunctionGridAdapter adapter = new FunctionGridAdapter(getContext());

				gridView.setAdapter(adapter);

				functionAdapters.put(position, adapter);
				functionGridViews.put(position, gridView);
			}
			if (functionPages != null) {
				functionAdapters.get(position).setItems(functionPages[position]);
			}

			// Each position's grid is tagged. Any view already in the container with that tag is
			// removed first, so the cached grid is never added while it still has a parent.
			String tag = "android:commentfunction:switcher:" + position;
			View v = container.findViewWithTag(tag);

			if (v != null) {
				container.removeView(v);
			}
			gridView.setTag(tag);

			container.addView(gridView);
			return gridView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by tag, not by the object. The grid stays cached for the next
			// instantiateItem.
			View v = container.findViewWithTag("android:commentfunction:switcher:" + position);
			if (v != null) {
				container.removeView(v);
			}
		}
	}

	/**
	 * Adapter for one page of function buttons. It keeps its own copy of the page's buttons.
	 */
	class FunctionGridAdapter extends BaseAdapter {

		private Context context;
		private final List<PanelButton> items;

		public FunctionGridAdapter(Context context) {
			items = new ArrayList<>();
			this.context = context;
		}

		/**
		 * Copies the given list instead of keeping it, so later changes to commentFunctions do not
		 * reach this list directly.
		 */
		public synchronized void setItems(List<PanelButton> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public synchronized int getCount() {
			return items.size();
		}

		@Override
		public synchronized Object getItem(int position) {
			return items != null ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Only new views get the click listener. Recycled views keep the one they were given.
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.layout_function_item, parent, false);
				view.setOnClickListener(CommentBase.this);
			}

			// The root of layout_function_item must be a FunctionPanelButton, or this cast throws.
			FunctionPanelButton fpb = (FunctionPanelButton) view;
			PanelButton button = (PanelButton) getItem(position);

			if (button != null) {
				fpb.setImageResId(button.iconRes);
				fpb.setText(context.getString(button.titleRes));
				// A button with extras shows a badge when any of its notice types is pending.
				if (button.extras != null) {
					fpb.onStatusChanged(MessageNoticeManager.getInstance().containsAnyType(button.extras));
				}
			}
			// onClick reads this tag to tell grid items apart from other views. It is set even
			// when the button is null.
			fpb.setTag(R.id.id_content, button);

			return view;
		}
	}

	/**
	 * NoticeRadioButton exposes a public noticeTypes array. showButtons writes it, and
	 * getObserverTypes, onStatusChanged and showFunctionPanel read it.
	 */
	private NoticeRadioButton functionTab;
	private NoticeRadioButton emotionTab;

	public void showFunctionPanel2() {
		// Hides the keyboard, then shows the function pager 50 ms later, the same order the
		// emotion tab uses.
		hideKeyboard();

		postDelayed(new Runnable() {
			@Override
			public void run() {
				showPanel(functionPager);
			}
		},50);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the observer that showFunctionPanel may have registered.
		MessageNoticeManager.getInstance().unregisterObserver(this);
	}

	@Override
	public synchronized void showEmotionPanel() {
		// Only clears the accumulated buttons. The pages and the tab's notice types stay until the
		// next showButtons and showFunctionPanel.
		commentFunctions.clear();
	}

	@Override
	public synchronized void showButtons(PanelButton... buttons) {
		// A null array is ignored. Buttons are appended, so repeated calls accumulate, duplicates
		// included. The tab's notice types, however, are replaced by the extras from this call's
		// buttons only.
		if (buttons == null)
			return;
		List<Integer> types = new ArrayList<>();

		for (PanelButton button : buttons) {
			commentFunctions.add(button);

			if (button.extras != null) {
				for (int type : button.extras) {
					types.add(type);
				}
			}
		}

		int[] array = new int[types.size()];
		for (int i = 0; i < types.size(); i++) {
			array[i] = types.get(i);
		}
		functionTab.noticeTypes = array;
	}

	@Override
	public synchronized void showFunctionPanel() {
		// 1.0 forces floating division. Ten buttons give ceil(1.25) = 2 pages, [0,8) and [8,10).
		// Zero buttons give no pages.
		pageCount = (int) Math.ceil(1.0 * (commentFunctions.size()) / 8);
		functionPages = new List[pageCount];
		for (int i = 0; i < pageCount; i++) {
			int sIdx = i * 8;
			int eIdx = Math.min(sIdx + 8, commentFunctions.size());
			if (eIdx <= commentFunctions.size()) {
				functionPages[i] = commentFunctions.subList(sIdx, eIdx);
			}
		}

		// Rebuilds the pages through getItemPosition returning POSITION_NONE.
		functionAdapter.notifyDataSetChanged();

		// The view observes notices only while the tab has notice types. Otherwise it unregisters.
		if (functionTab.noticeTypes != null && functionTab.noticeTypes.length > 0) {
			MessageNoticeManager.getInstance().registerObserver(this);
		} else {
			MessageNoticeManager.getInstance().unregisterObserver(this);
		}
	}

}
