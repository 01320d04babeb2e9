/*
 * Drives the bottom control bar of a live-stream screen. It inflates its layout, routes every
 * button to one click handler, and passes user actions either to a LiveActionListener set by the
 * host screen or to the presenter it takes from LivePresenterProvider. Three areas swap in place:
 * the default action row (tempLine), a text-input row and a paged gift panel, and hidePanels puts
 * the default row back. A "more" button expands or collapses extra actions with a 300 ms
 * animation, and the expanded flag tracks that state. setHost picks which buttons each role sees,
 * and setGifts feeds the gift adapter.
 */
package com.teltano.loochadroid.live.mvp.view.impl;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheLiveGift;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.live.helper.LivePresenterProvider;
import com.teltano.loochadroid.live.mvp.presenter.LiveListPresenter;
import com.teltano.loochadroid.live.mvp.view.LiveGiftView;
import com.teltano.loochadroid.ui.adapter.LiveGiftsAdapter;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.LengthInputFilter;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

/**
 * Acts as its own click, page-change and gift-view callback, so all wiring happens in initViews
 * against this one instance.
 */
public class LiveCommentView extends BaseLayout<LiveListPresenter<LiveGiftView>> implements ViewPager.OnPageChangeListener, View.OnClickListener, LiveGiftView {

	EditText inputText;
	Button inputButton;
	ViewPager giftsPager;
	View giftsPagerBuy;
	TextView giftsBalance;
	PagerNumberView giftsPagerNumber;
	LiveGiftsAdapter giftsAdapter;

	ImageView giftButton, lipsButton, moreButton, backButton, shareButton, flashButton, captureButton,reportButton;
	ImageView settingButton;
	ImageView beautyButton,mirrorButton;
	RelativeLayout tempLine, inputLayout;

	TextView inputEntry;
	/**
	 * Kept here as well as in the adapter because the lips button sends its gift through this
	 * listener directly, not through the pager.
	 */
	LiveGiftsAdapter.GiftsAdapterListener sendGiftListener;
	/**
	 * Starts true and flips only when an action listener is set, so the icon and the reported
	 * state stay in step.
	 */
	private boolean beautyOn = true;

	/**
	 * The defStyle argument is dropped; construction goes through the two-argument constructor and
	 * so through initViews.
	 */
	public LiveCommentView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	public LiveCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public LiveCommentView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * giftsAdapter is created in initViews, so this works any time after construction.
	 */
	public void setSendGiftListener(LiveGiftsAdapter.GiftsAdapterListener l) {
		sendGiftListener = l;
		giftsAdapter.setSendGiftListener(l);
	}

	@Override
	public void onClick(View v) {
		// Ids come from three different R classes, because some buttons are declared in other
		// modules' resources.
		switch (v.getId()) {
			case R.id.id_gifts_buy:
				CampusActivityManager.openWeexPage(getContext(), "/m/wxlc/js/buybean.js", true);
				break;
			case R.id.id_setting:
				if(actionListener != null){
					actionListener.onSetting();
				}
				hidePanels();
				break;
			case R.id.id_share:
				// A share by a logged-out user opens the login page and leaves the more panel
				// expanded.
				if(!LoochaCookie.isLoggedIn()){
					CampusActivityManager.startLoginPage(getContext());
					break;
				}
				if (actionListener != null) {
					actionListener.onShare();
				}
				onCancel();
				break;
			case com.teltano.loochashareutil.R.id.id_back:
				StatisticsAgentUtil.onEvent(getContext(), "E_39_2_10");
				if (actionListener != null) {
					actionListener.onBack();
				}
				break;
			case R.id.id_gift:
				StatisticsAgentUtil.onEvent(getContext(), "E_39_2_8");
				// The panel opens only when the adapter has pages; otherwise the click only
				// records the statistics event.
				if (giftsAdapter.getCount() > 0) {
					tempLine.setVisibility(View.GONE);
					if (actionListener != null) {
						actionListener.onGiftPanelShow();
					}
					giftsPager.setVisibility(VISIBLE);
					giftsPagerBuy.setVisibility(VISIBLE);
					// Refreshes the balance text each time the panel opens, so a purchase made in
					// the meantime shows up.
					clearGifts();
					if (giftViewShowListener != null) {
						giftViewShowListener.onGiftPanelVisibilityChanged(true);
					}
				}
				break;
			case com.teltano.loochadroid.vr.R.id.id_more:
				// Cannot fire mid-animation, because both animation paths set the more button
				// unclickable until onAnimationEnd.
				if (!expanded) {
					showMoreActions();
				} else {
					onCancel();
				}
				break;
			case R.id.id_live_lips:
				StatisticsAgentUtil.onEvent(getContext(), "E_39_2_7");
				// The gift was stored by setKissTag under R.id.cache_element and is sent with one
				// tap, with no panel shown.
				CacheLiveGift element = (CacheLiveGift) lipsButton.getTag(R.id.cache_element);
				sendGiftListener.onSendGift(element);
				if (expanded) {
					onCancel();
				}
				break;
			case R.id.id_live_mirror://镜像
				if(actionListener != null){
					actionListener.onMirror();
				}
				break;
			case R.id.id_live_beauty://美颜
				if(actionListener != null){
					// The icon shows the state being entered, and then the new value is reported:
					// with beautyOn true, the disable icon is shown, the flag becomes false and
					// onBeautyToggle(false) is called.
					if (beautyOn) {
						beautyButton.setImageResource(R.drawable.ic_live_beauty_disable);
					} else {
						beautyButton.setImageResource(R.drawable.ic_live_beauty_enable);
					}
					beautyOn = !beautyOn;
					actionListener.onBeautyToggle(beautyOn);
				}
				break;
			case R.id.id_live_flash://闪光灯
				if(actionListener != null){
					actionListener.onFlashToggle();
				}
				break;
			case R.id.id_live_capture://截图
				if(actionListener != null){
					actionListener.onCapture();
				}
				break;
			case R.id.id_live_report:
				// Report asks the presenter to load its list and then collapses the more panel.
				getPresenter().loadList();
				onCancel();//将more展开状态设置成初始状态
				break;
			case R.id.id_input:
				StatisticsAgentUtil.onEvent(getContext(), "E_39_2_9");
				if(!LoochaCookie.isLoggedIn()){
					CampusActivityManager.startLoginPage(getContext());
					break;
				}
				// The tag is set by setInputDisable. If it was never set it is null and input
				// stays allowed; if it is true, a toast shows and the default row stays.
				Boolean disableInput = (Boolean) v.getTag(R.id.id_verify_tip);
				if(disableInput != null && disableInput){
					ToastHelper.showToast(getContext(),R.string.pk_accept_error_gag, 0, 1);
					break;
				}
				// Swaps the default row for the input row and brings up the keyboard on the
				// EditText.
				tempLine.setVisibility(View.GONE);
				inputLayout.setVisibility(View.VISIBLE);
				showKeyboard(inputText);
				inputText.requestFocus();
				break;
			case R.id.id_live_input_button:
				// Same path as the IME send action in initViews: the raw text, even when empty,
				// goes to the presenter, and then the field is cleared.
				String text = inputText.getText().toString();
				getPresenter().onItemSelected(text);
				clearInput();
				break;
		}
	}

	@Override
	public void clearGifts() {
		// Formats str_jd_balance with goldCoin from the cached self profile.
		giftsBalance.setText(getContext().getString(R.string.str_jd_balance, CampusSettings.getSelfProfile().realtimeInfo.goldCoin));
	}

	/**
	 * Mirror is hidden while the flash is enabled. When the flash is disabled, mirror shows unless
	 * onlyHost is true: open=false with onlyHost=true leaves mirror as it was. showMoreActions
	 * also reads flashButton.isEnabled() to decide on mirror.
	 */
	public void setFlashState(boolean open, boolean onlyHost) {
		flashButton.setEnabled(open);
		if (open) {
			mirrorButton.setVisibility(GONE);
			return;
		}

		if (!onlyHost) {
			mirrorButton.setVisibility(VISIBLE);
		}

	}

	/**
	 * Only empties the field and hides the keyboard; the input row stays visible until hidePanels.
	 */
	private void clearInput() {
		inputText.setText("");
		inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(),0);
	}

	/**
	 * Drops a typed or pasted chunk only when it is exactly one newline, so the Enter key adds no
	 * line break. A paste holding newlines among other text passes unchanged.
	 */
	class NewlineFilter implements InputFilter {

		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (TextUtils.equals(source.toString(),"\n")) {
				return "";
			}
			return source;
		}
	}

	/**
	 * True if any of the input row, the gift pager or the expanded more actions is showing.
	 */
	public boolean isPanelShown() {
		return inputLayout.getVisibility() == VISIBLE || giftsPager.getVisibility() == VISIBLE || expanded;
	}

	public void hideKissAndGift() {
		lipsButton.setVisibility(GONE);
		giftButton.setVisibility(GONE);
	}

	public void setInputClose(boolean close) {
		inputEntry.setVisibility(close?GONE:VISIBLE);
	}

	/**
	 * Hosts lose lips, gift and report and gain settings. Viewers get lips and gift back and lose
	 * settings, flash, capture and mirror. isHost is also read later by showMoreActions and
	 * setKissTag.
	 */
	public void setHost(boolean host){
		isHost = host;
		if(isHost){
			lipsButton.setVisibility(GONE);
			giftButton.setVisibility(GONE);
			reportButton.setVisibility(View.GONE);
			settingButton.setVisibility(View.VISIBLE);
		}else{
			lipsButton.setVisibility(VISIBLE);
			giftButton.setVisibility(VISIBLE);
			settingButton.setVisibility(View.GONE);
			flashButton.setVisibility(View.GONE);
			captureButton.setVisibility(View.GONE);
			mirrorButton.setVisibility(View.GONE);
		}
	}

    /**
     * Collapses the more actions first, then notifies both listeners that the gift panel is hidden
     * even if it was not open, and restores the default row.
     */
    public void hidePanels() {
		if (expanded) {
			onCancel();
		}
		if (actionListener != null) {
			actionListener.onGiftPanelHide();
		}
        giftsPager.setVisibility(GONE);
		giftsPagerBuy.setVisibility(GONE);
        tempLine.setVisibility(View.VISIBLE);
		inputLayout.setVisibility(GONE);
		if (giftViewShowListener != null) {
			giftViewShowListener.onGiftPanelVisibilityChanged(false);
		}
    }

	/**
	 * One AnimationSet is shared by every button it animates. Each button starts one of its own
	 * heights lower and slides up while fading in. The more button stays unclickable until the set
	 * ends.
	 */
	private void showMoreActions() {
		expanded = true;
		moreButton.setImageResource(R.drawable.ic_live_downarrow);
		moreButton.setClickable(false);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
		set.setDuration(300);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				moreButton.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		// Hosts get share, flash, capture and beauty, plus mirror only while the flash is
		// disabled. Viewers get share and report.
		if(isHost){
			shareButton.setVisibility(VISIBLE);
			shareButton.clearAnimation();
			shareButton.startAnimation(set);

			flashButton.setVisibility(VISIBLE);
			flashButton.clearAnimation();
			flashButton.startAnimation(set);

			captureButton.setVisibility(VISIBLE);
			captureButton.clearAnimation();
			captureButton.startAnimation(set);

			beautyButton.setVisibility(VISIBLE);
			beautyButton.clearAnimation();
			beautyButton.startAnimation(set);

			if(!flashButton.isEnabled()) {
				mirrorButton.setVisibility(VISIBLE);
				mirrorButton.clearAnimation();
				mirrorButton.startAnimation(set);
			}

		}else{
			shareButton.setVisibility(VISIBLE);
			shareButton.clearAnimation();
			shareButton.startAnimation(set);

			reportButton.setVisibility(VISIBLE);
			reportButton.clearAnimation();
			reportButton.startAnimation(set);
		}
	}
	/**
	 * False until setHost is called, so the viewer button set applies by default.
	 */
	boolean isHost = false;

	/**
	 * The buttons stay visible while they fade out and become GONE only in onAnimationEnd. All six
	 * are hidden there whatever the role, which also undoes any mirror shown by setFlashState.
	 */
	public void onCancel() {
		expanded = false;
		moreButton.setImageResource(R.drawable.ic_live_uparrow);
		moreButton.setClickable(false);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(1f, 0f));
		// Absolute pixels, not RELATIVE_TO_SELF: every button slides down by the share button's
		// height rather than its own.
		set.addAnimation(new TranslateAnimation(0f, 0f, 0f, shareButton.getHeight()));
		set.setDuration(300);
		set.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shareButton.setVisibility(GONE);
				captureButton.setVisibility(GONE);
				flashButton.setVisibility(GONE);
				reportButton.setVisibility(View.GONE);
				beautyButton.setVisibility(GONE);
				mirrorButton.setVisibility(GONE);
				moreButton.setClickable(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		shareButton.clearAnimation();
		shareButton.startAnimation(set);

		captureButton.clearAnimation();
		captureButton.startAnimation(set);

		flashButton.clearAnimation();
		flashButton.startAnimation(set);

		reportButton.clearAnimation();
		reportButton.startAnimation(set);

		beautyButton.clearAnimation();
		beautyButton.startAnimation(set);

		mirrorButton.clearAnimation();
		mirrorButton.startAnimation(set);
	}

    /**
     * Told true when the gift panel opens and false on every hidePanels call.
     */
    GiftPanelListener giftViewShowListener;

    public void setGiftViewShowListener(GiftPanelListener listener) {
        giftViewShowListener = listener;
    }

	public void refreshGifts() {
		giftsAdapter.refresh();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if(giftsPagerNumber.getVisibility() == View.VISIBLE) {
			giftsPagerNumber.setCurrentPager(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Makes the view focusable first, because showSoftInput acts on a view that can hold focus.
	 * SHOW_FORCED shows the keyboard even without a touch on the field.
	 */
	private void showKeyboard(View edittext) {
		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(edittext, InputMethodManager.SHOW_FORCED);
	}

	public static interface GiftPanelListener {
        void onGiftPanelVisibilityChanged(boolean show);
    }

	/**
	 * A null or empty list returns early and keeps the previous gifts and pager height.
	 */
	public void setGifts(List<CacheLiveGift> gifts,boolean paidOpen) {
		if (gifts == null || gifts.isEmpty()) {
			return;
		}
		ViewGroup.LayoutParams params = giftsPager.getLayoutParams();
		// More than four gifts gives a 220 dp pager and one to four gives 110 dp. For example, 6
		// gifts gives 220 dp.
		if (gifts.size() > 4) {
			params.height = ConvertUtil.convertDpToPixel(220f);
		} else if (gifts.size() > 0) {
			params.height = ConvertUtil.convertDpToPixel(110f);
		} else {
			params.height = ConvertUtil.convertDpToPixel(0f);
		}
		giftsPager.requestLayout();
		// The page count is read from the adapter after it takes the new gifts, so the indicator
		// matches what the pager will show.
		giftsAdapter.setGifts(gifts,paidOpen);
		giftsPagerNumber.setVisibility(VISIBLE);
		giftsPagerNumber.setPageCount(giftsAdapter.getCount());
	}

	/**
	 * A null gift is ignored, and the previous tag stays.
	 */
	public void setKissTag(CacheLiveGift element) {
		if(element == null){
			return;
		}
		lipsButton.setTag(R.id.cache_element, element);
		// Visibility is changed only while the button is visible. The button hides when the price
		// is empty or the user is host, and once hidden it returns only through setHost(false).
		if(lipsButton.getVisibility() == VISIBLE) {
			lipsButton.setVisibility((!TextUtils.isEmpty(element.price)) && !isHost ? VISIBLE : GONE);
		}
	}

	public void setInputDisable(boolean disabled){
		// Read back in onClick when the input entry is tapped.
		inputEntry.setTag(R.id.id_verify_tip, disabled);
	}
	@Override
	public String getRoomId() {
		return actionListener != null ? actionListener.getLiveRoomId() : "";
	}

	@Override
	public LiveGiftsAdapter getGiftAdapter() {
		return giftsAdapter;
	}

	public static interface LiveActionListener {
		void onGiftPanelShow();
		void onShare();
		void onBack();
		public void onCapture();
		public void onFlashToggle();
		public void onGiftPanelHide();
		public String getLiveRoomId();
		public void onMirror();
		public void onBeautyToggle(boolean isOpen);//开启、关闭美颜
		public void onSetting();
	}

	public void setListener(LiveActionListener l) {
		actionListener = l;
	}

	private LiveActionListener actionListener;
	InputMethodManager inputMethodManager;
	boolean expanded = false;

	private void initViews() {
		// Software layering is applied only from Honeycomb, the first level that has setLayerType.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Attaches the inflated layout to this view, so every findViewById below searches its
		// children.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_live_comment_view, this, true);
		giftButton = (ImageView) findViewById(R.id.id_gift);
		lipsButton = (ImageView) findViewById(R.id.id_live_lips);
		moreButton = (ImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_more);
		backButton = (ImageView) findViewById(com.teltano.loochashareutil.R.id.id_back);
		shareButton = (ImageView) findViewById(R.id.id_share);
		captureButton = (ImageView) findViewById(R.id.id_live_capture);
		flashButton = (ImageView) findViewById(R.id.id_live_flash);

		reportButton = (ImageView) findViewById(R.id.id_live_report);
		settingButton = (ImageView) findViewById(R.id.id_setting);

		mirrorButton = (ImageView) findViewById(R.id.id_live_mirror);
		tempLine = (RelativeLayout) findViewById(R.id.id_temp_line2);
		inputLayout = (RelativeLayout) findViewById(R.id.id_live_input_layout);

		inputEntry = (TextView) findViewById(R.id.id_input);
		inputText = (EditText) findViewById(R.id.id_live_input_text);
		// The length filter with 50 runs before NewlineFilter, in array order, on each edit.
		inputText.setFilters(new InputFilter[] {new LengthInputFilter(50), new NewlineFilter()});
		inputButton = (Button) findViewById(R.id.id_live_input_button);
		inputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the IME send action is consumed. Other actions return false so the default
				// editor handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String text = inputText.getText().toString();
					getPresenter().onItemSelected(text);
					clearInput();
					return true;
				}
				return false;
			}
		});
		beautyButton = (ImageView) findViewById(R.id.id_live_beauty);
		moreButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);
		lipsButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		flashButton.setOnClickListener(this);
		reportButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		inputEntry.setOnClickListener(this);
		inputButton.setOnClickListener(this);
		beautyButton.setOnClickListener(this);
		mirrorButton.setOnClickListener(this);
		findViewById(R.id.id_gifts_buy).setOnClickListener(this);
		giftsPager = (ViewPager) findViewById(R.id.id_gifts_pager);
		giftsPagerBuy = findViewById(R.id.id_gifts_pager_buy);
		giftsBalance = (TextView) findViewById(R.id.id_gifts_jd_balance);
		giftsPagerNumber = (PagerNumberView) findViewById(R.id.id_gifts_pager_number);
		giftsAdapter = new LiveGiftsAdapter(getContext());
		giftsPager.setAdapter(giftsAdapter);
		// Lets onPageSelected keep the page indicator in step with swipes.
		giftsPager.setOnPageChangeListener(this);
		// Uses the provider's shared reward presenter, which the report button and the text send
		// both call.
		setPresenter(LivePresenterProvider.getInstance().getRewardPresenter());
		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
