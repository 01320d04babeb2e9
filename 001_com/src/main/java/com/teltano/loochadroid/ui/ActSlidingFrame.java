/*
 * Base activity that builds a screen from one frame layout. The layout holds a sliding pane, a
 * head region with left, centre and right areas, a title menu and navigation button, and a body.
 * Extras such as the loading view, comment view and foot bars are inflated from a ViewStub on
 * first use by the ensure methods. onCreate sets the layout, finds the views, plays the enter
 * transition and creates the observer map; between onStart and onStop, content observers on four
 * foot-bar URIs route changes to onUriChanged. dispatchTouchEvent can swallow touches and feeds a
 * gesture detector for double tap and swipe-back, while subclasses adapt the screen through the
 * protected hooks and empty callbacks.
 */
package com.teltano.loochadroid.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.ActFragmentBase;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheComment;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.model.server.RecommendUser;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.dialog.ActionMenuController;
import com.teltano.loochadroid.ui.view.CommentBase;
import com.teltano.loochadroid.ui.view.CommentView;
import com.teltano.loochadroid.ui.view.CustomerFootBar;
import com.teltano.loochadroid.ui.view.FootBar;
import com.teltano.loochadroid.ui.view.HorizontalScrollSupportSlidingPaneLayout;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.ui.view.PopupMenu;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.widget.CampusFrameLayout;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.presenter.CommentPresenter;
import com.teltano.mvp.presenter.content.SpaceCommentPresenter;
import com.teltano.mvp.view.IViewDataLoading;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;

import cn.sylenix.push.PushChannel;
import cn.sylenix.push.PushChannelFactory;
import cn.sylenix.push.PushResolvableErrorEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 支持SlidingPaneLayout的Activity框架类.
 */
public class ActSlidingFrame<P extends IPresenter<? extends Context, ? extends IViewDataLoading>> extends ActFragmentBase<P>
		implements Reloadable, ActionMenuController.ActionSelectionListener, CommentBase.SendFinishListener,
		FootBar.OnFootBarItemClickListener, HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener,
		PopupMenu.OnItemSelectedListener, TitleMenu.TitleMenuListener, IViewDataLoading {
	/**
	 * initFrameViews looks up the sliding layout, its two panes and the head views once. Any of
	 * them may stay null when the layout from getFrameLayoutResId lacks that id, which is why most
	 * setters check for null first.
	 */
	protected HorizontalScrollSupportSlidingPaneLayout slidingPaneLayout;
	protected RelativeLayout foregroundPane;
	private FrameLayout backgroundPane;
	protected RelativeLayout headRegion;
	protected LinearLayout headView;
	private RelativeLayout headLeftArea;
	private RelativeLayout headCenterArea;
	private RelativeLayout headRightArea;
	private View headDivider;
	protected View customHeadView;
	public View body;
	protected RelativeLayout customTitleBar;
	private View loadingView;
	private TextView loadingText;
	protected NavigationImageButton navigationButton;

	private TitleMenu titleMenu;
	protected PopupMenu popupMenu;
	private ActionMenuController actionMenu;

	protected CustomerFootBar customFootBar;
	private FootBar footBar;
	protected CommentView commentView;

	/**
	 * Gates the plain foot-bar reactions in onUriChanged; no code in this class changes it from
	 * true.
	 */
	private boolean backEnabled = true;
	/**
	 * Set once by ensureBodyAdjusted so the status-bar padding is added only a single time.
	 */
	private boolean bodyAdjusted = false;
	/**
	 * True after showFootBar has run without a later hideFootBar, so repeated show or hide
	 * requests do not replay the flip animation.
	 */
	private Boolean footBarShown = false;

	/**
	 * The view made by createBackgroundContentView when the background pane is enabled; the
	 * panel-slide callbacks forward to it when it implements PanelSlideListener.
	 */
	private View backgroundContentView;
	/**
	 * Content observers keyed by URI, filled in onStart and emptied in onStop. initUriObservers
	 * creates the map in onCreate, and it must exist before any registration.
	 */
	private HashMap<Uri, UriObserver> uriObservers;

	/**
	 * Built in initFrameViews from gestureListener. It is fed by touches on the head region and,
	 * while swipe-back is on, by every touch passing through dispatchTouchEvent.
	 */
	public GestureDetectorCompat gestureDetector;
    /**
     * The order of steps matters: the views must exist before anything uses them, the enter
     * transition is set while the activity starts, and the observer map must exist before onStart
     * registers into it. EventBus registration errors are swallowed so the screen still opens;
     * onDestroy unregisters.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(getFrameLayoutResId());
        initFrameViews();//设置Layout和View控件
        applyEnterTransition();//设置动画
        initUriObservers();//设置uri
		try{
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		}catch (Exception e){
		}
    }

	/**
	 * Hook for subclasses to supply another frame layout. That layout needs the ids initFrameViews
	 * looks up, and head_region must be present because it is used without a null check.
	 */
	protected int getFrameLayoutResId() {
		return R.layout.layout_sliding_frame_foregroundpane;
	}

	/**
	 * Runs adjustBodyForStatusBar at most once. Without the flag each setBody call would add the
	 * status bar height again: with a top padding of 10 and a status bar of 24, the first call
	 * gives 34 and a second would give 58.
	 */
	protected void ensureBodyAdjusted() {
		if (!bodyAdjusted) {
			bodyAdjusted = true;
			adjustBodyForStatusBar();
		}
	}

	/** 状态栏是否使用深色图标 */
	protected boolean isStatusBarTintEnabled() {
		return true;
	}

	/**
	 * Colour resource tinted behind the translucent status bar in adjustBodyForStatusBar.
	 */
	protected int getStatusBarColorRes(){
		return R.color.transparent;
	}

	/**
	 * View whose top padding grows by the status bar height; returning null skips the padding
	 * step.
	 */
	protected View getPaddingTarget() {
		return headRegion;
	}

	/**
	 * Acts only on API 19 and up and only for full-screen windows. It makes the status bar
	 * translucent so content draws under it, tints it with getStatusBarColorRes, then pushes the
	 * padding target down by the status bar height so the head is not covered.
	 */
	protected void adjustBodyForStatusBar() {
		if (Build.VERSION.SDK_INT < 19 || !isFullScreen()) {
			return;
		}

		// Skipped entirely on devices rejected by the DeviceUtils check, which leaves the window
		// as it was.
		if (DeviceUtils.isNotSamsungA5009()) {
			Window window = getWindow();
			WindowManager.LayoutParams winParams = window.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			window.setAttributes(winParams);

			com.readystatesoftware.systembartint.SystemBarTintManager statusBarManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			statusBarManager.setStatusBarTintEnabled(true);
			statusBarManager.setStatusBarTintResource(getStatusBarColorRes());

			View view = getPaddingTarget();
			if (view != null) {
				int paddingLeft = view.getPaddingLeft();
				int paddingRight = view.getPaddingRight();
				int paddingTop = view.getPaddingTop();
				int paddingBottom = view.getPaddingBottom();
				view.setPadding(paddingLeft, paddingTop + ApplicationUtil.getStatusBarHeight(this), paddingRight, paddingBottom);
			}

			// Asks for dark status bar icons, first through the two vendor-specific
			// ApplicationUtil calls. On API 23 and up it also sets the standard LIGHT_STATUS_BAR
			// flag, kept together with LAYOUT_FULLSCREEN because setSystemUiVisibility replaces
			// all flags at once.
			if (isStatusBarTintEnabled()) {
				if (ApplicationUtil.isMiui()) {
					ApplicationUtil.setMiuiStatusBarDark(getWindow(), true);
				} else if (ApplicationUtil.isFlyme()) {
					ApplicationUtil.setMeizuStatusBarDark(getWindow(), true);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			}

		}
	}

	/**
	 * Hook for setBackgroundPaneEnabled(true). A subclass that enables the background pane must
	 * return a view here, since the result is used without a null check.
	 */
	protected View createBackgroundContentView() {
		return null;
	}
	
	/**
	 * must be overridden by subclass if hasCustomHeadView() return true.
	 */
	protected View createCustomHeadView() {
		return null;
	}

	/**
	 * @return true if has custom headview
	 */
	public boolean hasCustomHeadView() {
		return false;
	}

	/**
	 * Only fills the background pane while it is empty, so the first content view set stays.
	 */
	@Deprecated
	public void setBackgroundContentView(View view) {
		if (backgroundPane != null) {
			if (backgroundPane.getChildCount() == 0) {
				replaceContent(backgroundPane, view);
			}
		}
	}

	protected void initFrameViews() {
		// Built before the head region's touch listener is set, because that listener uses it.
		gestureDetector = new GestureDetectorCompat(this, gestureListener);
		slidingPaneLayout = (HorizontalScrollSupportSlidingPaneLayout) findViewById(R.id.sliding_pane_layout);       
		backgroundPane = (CampusFrameLayout) this.findViewById(R.id.background_pane);
		foregroundPane = (RelativeLayout) this.findViewById(R.id.foreground_pane);
		if (slidingPaneLayout != null) {
			// Fade colour 0 removes the dimming of the sliding panel, and the parallax distance
			// shifts the background by 50 px while sliding. The pane starts closed.
			slidingPaneLayout.setSliderFadeColor(0); // 去掉颜色
			slidingPaneLayout.setParallaxDistance(50);
			slidingPaneLayout.setPanelSlideListener(this);
			slidingPaneLayout.closePane();
		}

		headRegion = (RelativeLayout) this.findViewById(R.id.head_region);
		// Returns true so the head consumes every touch and keeps it from reaching views
		// underneath. Those events only feed the gesture detector, which is how head double taps
		// work even when swipe-back is off.
		headRegion.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

		headView = (LinearLayout) this.findViewById(R.id.head);
		headLeftArea = (RelativeLayout) this.findViewById(R.id.head_left_area);
		headCenterArea = (RelativeLayout) this.findViewById(R.id.head_center_area);
		headRightArea = (RelativeLayout) this.findViewById(R.id.head_right_area);

		popupMenu = (PopupMenu) this.findViewById(R.id.popup_menu);
		if (popupMenu != null) {
			popupMenu.setPopupMenuOnItemClickListener(this);
		}

		headDivider = this.findViewById(R.id.id_head_divider);

		navigationButton = (NavigationImageButton) this.findViewById(R.id.navigation_image_button);

		titleMenu = (TitleMenu) this.findViewById(R.id.text_image_title);
		if (titleMenu != null) {
			titleMenu.setTitleMenuOnItemClickListener(this);
		}

		customTitleBar = (RelativeLayout) this.findViewById(R.id.id_customer_title_bar);

		if (slidingPaneLayout != null && navigationButton != null) {
			navigationButton.setSlidingPaneLayout(slidingPaneLayout);
		}

		// set initial ZORDER
		if (headView != null) {
			headView.bringToFront();
		}

		body = this.findViewById(R.id.body);

		// The custom head is added to the window's content view rather than to the frame. It fills
		// that view and is raised above the frame, so it overlays everything.
		if (hasCustomHeadView()) {
			// add customHeadView on top of the content
			customHeadView = createCustomHeadView();
			if (customHeadView != null) {
				ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
				if (contentView != null) {
					contentView.addView(customHeadView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					customHeadView.bringToFront();
				}
			}
		}

		// Built with the application context; resetMenu later replaces it with a new controller.
		actionMenu = new ActionMenuController(getApplicationContext(), this);
	}

	/**
	 * ensure loadingView.
	 */
	private void ensureLoadingView() {
		// Inflates the loading stub on the first call; a layout without the stub can provide the
		// view under its own id instead. The view starts unclickable, so touches pass through it.
		if (loadingView == null) {
			ViewStub stub = (ViewStub) findViewById(R.id.id_data_loading_stub);
			if (stub != null) {
				loadingView = stub.inflate();
			} else {
				loadingView = findViewById(R.id.id_data_loading);
			}

			if (loadingView != null) {
				loadingView.setClickable(false);
				loadingText = (TextView) loadingView.findViewById(R.id.id_loading_text);
			}
		}
	}

	/**
	 * Shows the overlay with no text and a transparent background. It is made clickable so it
	 * takes touches meant for the screen below. The layout must provide a loading view, because
	 * loadingText is used without a null check. hideLoadingView restores the translucent white
	 * background and lets touches through again.
	 */
	public void showLoadingView() {
		ensureLoadingView();
		this.loadingText.setText("");
		this.loadingView.setClickable(true);
		loadingView.setBackgroundColor(Color.TRANSPARENT);
		this.loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoadingView() {
		ensureLoadingView();
		this.loadingView.setVisibility(View.GONE);
		this.loadingView.setClickable(false);
		this.loadingView.setBackgroundColor(Color.parseColor("#8fFFFFFF"));
	}

	/**
	 * 显示读取的动画.
	 */
	@Override
	public void showDataLoading(String data) {
		// A null or empty message falls back to the default loading string; nothing happens if the
		// layout has no loading view.
		ensureLoadingView();
		if (loadingView != null) {
			if(!TextUtils.isEmpty(data)){
				loadingText.setText(data);
			}else {
				loadingText.setText(R.string.str_data_loading);
			}
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示没有数据的图.
	 */
	@Override
	public void showNoData(String data) {
		// Uses the same fallback with the no-data string and clears the text's compound drawables
		// so only the text shows.
		ensureLoadingView();
		if (loadingView != null) {
			if(!TextUtils.isEmpty(data)){
				loadingText.setText(data);
			}else {
				loadingText.setText(R.string.str_no_data);
			}
			loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏动画.
	 */
	@Override 
	public void dismissDataLoadingView() {
		// Does not create the view, so if no loading state was ever shown there is nothing to
		// hide.
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			loadingText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}


	@Override
	public void showRecommendView(RecommendUser recommendUser) {

	}

	@Override
	public boolean isShowRecommend() {
		return false;
	}
	
	/**
	 * set the sliding foreground color
	 */
	public void setForegroundColor(int color) {
		if (foregroundPane != null) {
			foregroundPane.setBackgroundColor(color);
		}
	}

	/**
	 * set the sliding foreground background
	 * 
	 * @param resId
	 */
	public void setForegroundResource(int resId) {
		if (foregroundPane != null) {
			foregroundPane.setBackgroundResource(resId);
		}
	}
	
	/**
	 * enable or disable background view
	 * 
	 * @param enabled
	 */
	public void setBackgroundPaneEnabled(boolean enabled) {
		// Enabling puts the background pane at index 0, behind the foreground, only if it is not
		// already a child. It then fills the pane and keeps the content invisible. Disabling
		// removes the pane from the layout. Both do nothing if either view is missing.
		if (slidingPaneLayout != null && backgroundPane != null) {
			if (enabled) {
				// be sure backgroundPane added once
				if (-1 == slidingPaneLayout.indexOfChild(backgroundPane)) {
					slidingPaneLayout.addView(backgroundPane, 0);
				}
				backgroundContentView = createBackgroundContentView();
				this.setBackgroundContentView(backgroundContentView);
				backgroundContentView.setVisibility(View.INVISIBLE);
				slidingPaneLayout.setEnabled(true);
			} else {
				if (-1 != slidingPaneLayout.indexOfChild(backgroundPane)) {
					slidingPaneLayout.removeView(backgroundPane);
				}
			}
		}

	}

	/**
	 * show head view
	 */
	public void showHead() {
		setHeadVisible(true);
	}

	/**
	 * Shows the head and raises it and the divider above the body; the argument only picks whether
	 * the divider is visible or invisible.
	 */
	public void setHeadVisible(boolean showDivider) {
		if (headView != null) {
			headView.setVisibility(View.VISIBLE);
			headView.bringToFront();
			if (headDivider != null) {
				headDivider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
				headDivider.bringToFront();
			}
		}
	}

	/**
	 * hide head view
	 */
	public void hideHead() {
		if (headView != null) {
			headView.setVisibility(View.GONE);
			if (headDivider != null) {
				headDivider.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Unlike hideHead, INVISIBLE keeps the head's space. The head region becomes transparent, so
	 * the content under it shows.
	 */
	public void hideHeadTransparent() {
		if (headView != null) {
			headView.setVisibility(View.INVISIBLE);
			if (headDivider != null) {
				headDivider.setVisibility(View.INVISIBLE);
			}
		}
		if (headRegion != null) {
			headRegion.setBackgroundResource(R.drawable.transparent);
		}
	}

	/**
	 * When enabled, the head region gets a shadow background and the body loses its margins. The
	 * body's BELOW rule is cleared with anchor 0, so the body extends under the head, and the head
	 * region is raised to stay drawn above it. The divider is set either way.
	 */
	public void setHeadShadow(boolean enabled, boolean showDivider) {
		if (enabled) {
			headRegion.setBackgroundResource(R.drawable.bg_anti_gradient_shadow);
			if (body != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) body.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				body.requestLayout();
				params.addRule(RelativeLayout.BELOW, 0);
			}
			headRegion.bringToFront();
		}
		if (headDivider != null) {
			headDivider.setVisibility(showDivider ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * set head background
	 */
	public void setHeadBackgroundResource(int resId) {
		if (headView != null) {
			headView.setBackgroundResource(resId);
		}
	}

	/**
	 * set head left area
	 */
	@Deprecated
	public void setHeadLeftArea(View view) {
		if (headLeftArea != null) {
			replaceContent(headLeftArea, view);
		}
	}

	/**
	 * set head center area
	 */
	@Deprecated
	public void setHeadCenterArea(View view) {
		if (headCenterArea != null) {
			replaceContent(headCenterArea, view);
		}
	}

	/**
	 * set head right area
	 */
	@Deprecated
	public void setHeadRightArea(View view) {
		if (headRightArea != null) {
			// wraps its width: the area sits beside the title, which takes the rest
			replaceContent(headRightArea, view, false, true);
		}
	}

	/**
	 * Shows text on a button with the given id in the head's right area, making the button on the
	 * first call. A click on it calls onCommitClicked(id).
	 */
	public void setTitleButtonText(final int id, String text) {
		// A view at that id that is not a TextView counts as absent. Making the button clears the
		// right area, so only one such button exists at a time. Calling with id 5 twice only
		// changes the text, while calling with id 6 after id 5 replaces the first button.
		if (headRightArea == null) {
			return;
		}
		View view = headRightArea.findViewById(id);
		if (!(view instanceof TextView)) {
			TextView button = new TextView(this);
			button.setId(id);
			button.setGravity(Gravity.CENTER);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCommitClicked(id);
				}
			});
			// wraps its width, as setHeadRightArea does, so the title keeps the rest of the head
			replaceContent(headRightArea, button, false, true);
			view = button;
		}
		((TextView) view).setText(text);
	}

	/** A click on a button that setTitleButtonText made. */
	public void onCommitClicked(int id) {
	}

	public void setNavigationType(NavigationImageButton.NavigationType type) {
		if (navigationButton != null) {
			navigationButton.setNavigationType(type);
		}
	}

	public void setNavigationButtonResource(int resId) {
		if (navigationButton != null) {
			navigationButton.setImageButtonResource(resId);
		}
	}

	public void setNavigationAvatar(String imgURL) {
		if (navigationButton != null) {
			navigationButton.setDefaultImg(0);// 去掉默认的图片
			navigationButton.setAvatar(imgURL);
		}
	}
	
	/**
	 * hide navigation button
	 */
	public void hideNavigationButton() {
		if (View.GONE != navigationButton.getVisibility()) {
			navigationButton.setVisibility(View.GONE);
		}
	}

	/**
	 * set title
	 */
	public void setTitleResource(int resId) {
		if (titleMenu != null) {
			titleMenu.setTitleText(getString(resId));
		}
	}

	public void setTitleText(CharSequence title) {
		if (titleMenu != null) {
			titleMenu.setTitleText(title);
		}
	}

	/** The activity's title (setTitle) shows in the head's title; the last title set wins. */
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		setTitleText(title);
	}

	/**
	 * set the text of a text view of the screen, found by id
	 */
	public void setViewText(int viewId, String text) {
		View view = findViewById(viewId);
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
	}

	public void setTitleWithIcons(CharSequence title, int leftImage, int rightImage) {
		if (titleMenu != null) {
			titleMenu.setTitleWithIcons(title, leftImage, rightImage);
		}
	}

	public void setHeadBackgroundColor(int resId) {
		if (headRegion != null) {
			headRegion.setBackgroundColor(resId);
		}
	}

	public TitleMenu getTitleMenu() {
		return titleMenu;
	}

	/**
	 * clear title menu items
	 */
	public void clearTitleMenuItems() {
		// Assumes the layout has a title menu; unlike the title setters it does not check for
		// null.
		titleMenu.clearItems();
	}

	@Override
	public boolean shouldInterceptItemClick(int position) {
		return false;
	}

	@Override
	public void onTitleClick(View view) {
	}

	public void showTitleMenu() {
		// Shows the menu only when it has children, so an empty menu never appears.
		if (titleMenu.getVisibility() != View.VISIBLE && titleMenu.getChildCount() > 0) {
			titleMenu.setVisibility(View.VISIBLE);
			titleMenu.bringToFront();
		}
	}

	public void hideTitleMenu() {
		if (View.GONE != titleMenu.getVisibility()) {
			titleMenu.setVisibility(View.GONE);
		}
	}

	public void setTitleMenuTextColor(int color) {
		titleMenu.setMenuButtonTextColor(color);
	}

	public void setTitleMenuTextStyle(int style) {
		titleMenu.setMenuButtonTextStyle(style);
	}

	// popup menu start
	/**
	 * add pop up menu text item
	 * 
	 * @param resId
	 * @param text
	 */
	public void addPopupTextItem(int resId, String text) {
		// The add, remove and clear popup calls are ignored when the layout has no popup menu.
		if (popupMenu != null) {
			popupMenu.addTextItem(resId, text);
		}
	}

	/**
	 * add pop up menu text icon item
	 * 
	 * @param resId
	 * @param text
	 * @param iconId
	 * @param iconPadding
	 */
	public void addPopupIconItem(int resId, String text, int iconId, int iconPadding) {
		if (popupMenu != null) {
			popupMenu.addIconTextItem(resId, text, iconId, iconPadding);
		}
	}

	/**
	 * add pop up menu styled item
	 * 
	 * @param resId
	 * @param text
	 * @param iconId
	 * @param iconPadding
	 * @param popupRectHeight
	 * @param showPopupRect
	 */
	public void addPopupStyledItem(int resId, String text, int iconId, int iconPadding, int popupRectHeight, boolean showPopupRect) {
		if (popupMenu != null) {
			popupMenu.addStyledItem(resId, text, iconId, iconPadding, popupRectHeight, showPopupRect);
		}
	}

	/**
	 * remove pop up menu item by resId
	 * 
	 * @param resId
	 */
	public void removePopupItem(int resId) {
		if (popupMenu != null) {
			popupMenu.removeItem(resId);
		}
	}

	/**
	 * clear pop up menu items
	 */
	public void clearPopupItems() {
		if (popupMenu != null) {
			popupMenu.clearItems();
		}
	}

	/**
	 * Unlike the add and remove calls, the colour and disabled setters assume the popup menu
	 * exists.
	 */
	public void setPopupItemTextColor(int color) {
		popupMenu.setItemTextColor(color);
	}

	public void setPopupDisabled(boolean disabled) {
		popupMenu.setDisable(disabled);
	}

	@Override
	public void onItemSelected(int resId) {
		// default do nothing,override it if needed
	}
	// popup menu end

	private synchronized CommentView ensureCommentView() {
		// Created once, on first use, from the stub or an existing view. Its presenter comes from
		// createCommentPresenter and joins the screen presenter as a sub-presenter. If the screen
		// presenter is set later, setPresenter2 adds it then, so either order links the two.
		if (commentView == null) {
			ViewStub stub = (ViewStub) this.findViewById(R.id.id_view_stub_comment_view);
			if (stub != null) {
				commentView = (CommentView) stub.inflate();
			} else {
				commentView = (CommentView) this.findViewById(R.id.comment_view);
			}
			if (commentView != null) {
				commentView.setOnCommentSendFinishListener(this);
				commentView.setPresenter(createCommentPresenter());
				if (getPresenter() != null) {
					getPresenter().addSubPresenter(commentView.getPresenter());
				}
			}
		}
		return commentView;
	}

	/**
	 * Hook for the comment view's presenter, called when the comment view is first created.
	 */
	protected CommentPresenter createCommentPresenter() {
		return new SpaceCommentPresenter<>();
	}

	/**
	 * ensure the foot bar
	 */
	private synchronized FootBar ensureFootBar() {
		// The foot bar starts GONE; showFootBar and hideFootBar animate it in and out.
		if (footBar == null) {
			ViewStub stub = (ViewStub) this.findViewById(R.id.id_view_stub_foot);
			if (stub != null) {
				footBar = (FootBar) stub.inflate();
			} else {
				footBar = (FootBar) this.findViewById(R.id.foot);
			}

			if (footBar != null) {
				footBar.setVisibility(View.GONE);
				footBar.setOnFootBarOnItemClickListener(this);
			}
		}
		return footBar;
	}

	/**
	 * ensure the customer foot bar
	 */
	private synchronized CustomerFootBar ensureCustomFootBar() {
		// Starts GONE; showCustomFootBar reveals it once it has content.
		if (customFootBar == null) {
			ViewStub stub = (ViewStub) this.findViewById(R.id.id_view_stub_custom_footbar);
			if (stub != null) {
				customFootBar = (CustomerFootBar) stub.inflate();
			} else {
				customFootBar = (CustomerFootBar) this.findViewById(R.id.customer_foot_bar);
			}

			if (customFootBar != null) {
				customFootBar.setVisibility(View.GONE);
			}
		}
		return customFootBar;
	}

	@Override
	public void onSendResult(boolean success) {
	}

	public void setCommentBarTouchDismissView(View view) {
		CommentView commentView = ensureCommentView();
		if (commentView != null) {
			commentView.setTouchDismissView(view);
		}
	}

	public void removeCommentBarTouchDismissView(View view) {
		CommentView commentView = ensureCommentView();
		if (commentView != null) {
			commentView.removeTouchDismissView(view);
		}
	}

	/**
	 * set up the comment bar (the comment view) before it is first shown
	 */
	protected void initCommentBar() {
		// Creates the comment view before the first show call, so it and its presenter already
		// exist.
		ensureCommentView();
	}

	/**
	 * show the comment bar for the target the screen's presenter holds
	 */
	public void showCommentBar() {
		// Raised to the end of its parent's children so the bar draws over the body.
		CommentView commentView = ensureCommentView();
		if (commentView != null) {
			commentView.setVisibility(View.VISIBLE);
			commentView.bringToFront();
			commentView.requestLayout();
		}
	}

	public void hideCommentView() {
		CommentView commentView = ensureCommentView();
		if (commentView != null) {
			commentView.setVisibility(View.GONE);
		}
	}

	/**
	 * Each show variant makes the bar visible, hands it its target and requests a new layout. The
	 * target is a space item, raw text with a record id, or a comment to reply to.
	 */
	public void showComment(CacheSpaceBase cacheSpaceBase) {
		CommentView commentView = ensureCommentView();
		if (commentView != null) {
			commentView.setVisibility(View.VISIBLE);
			commentView.show(cacheSpaceBase);
			commentView.requestLayout();
		}
	}

	public void showCommentText(String content, int recordID) {
		CommentView commentView = ensureCommentView();
		if (commentView != null) {
			commentView.setVisibility(View.VISIBLE);
			commentView.showText(content, recordID);
			commentView.requestLayout();
		}
	}

	public void showCommentReply(CacheSpaceBase cacheSpaceBase, CacheComment cacheComment) {
		CommentView commentView = ensureCommentView();
		if (commentView != null) {
			commentView.setVisibility(View.VISIBLE);
			commentView.showReply(cacheSpaceBase, cacheComment);
			commentView.requestLayout();
		}
	}

	public void showCommentTextReply(String content, int recordID, CacheComment cacheComment) {
		CommentView commentView = ensureCommentView();
		if (commentView != null) {
			commentView.setVisibility(View.VISIBLE);
			commentView.showTextReply(content, recordID, cacheComment);
			commentView.requestLayout();
		}
	}

	/**
	 * hide or show chrome: head, divider, custom title bar, custom foot bar, head region
	 */
	public void setChromeHidden(boolean hidden) {
		// Changes only views that already exist; the custom foot bar is not created here. Showing
		// the chrome makes the divider VISIBLE whatever setHeadVisible chose before.
		if (hidden) {
			if (headView != null) {
				headView.setVisibility(View.GONE);
			}
			if (headDivider != null) {
				headDivider.setVisibility(View.INVISIBLE);
			}
			if (customTitleBar != null) {
				customTitleBar.setVisibility(View.GONE);
			}
			if (customFootBar != null) {
				customFootBar.setVisibility(View.GONE);
			}
			if (headRegion != null) {
				headRegion.setVisibility(View.GONE);
			}
		} else {
			if (headView != null) {
				headView.setVisibility(View.VISIBLE);
			}
			if (headDivider != null) {
				headDivider.setVisibility(View.VISIBLE);
			}
			if (customTitleBar != null) {
				customTitleBar.setVisibility(View.VISIBLE);
			}
			if (customFootBar != null) {
				customFootBar.setVisibility(View.VISIBLE);
			}
			if (headRegion != null) {
				headRegion.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * replace the content
	 */
	public void setBody(View view) {
		// Replaces the body's children with the view, which fills the body. The body must be a
		// ViewGroup, otherwise nothing happens. The first successful call also applies the
		// status-bar adjustment.
		if (this.body != null) {
			if (this.body instanceof ViewGroup) {
				replaceContent((ViewGroup) this.body, view);
				ensureBodyAdjusted();
			}
		}
	}

	/**
	 * replace the content with layout resId
	 */
	public void setBodyLayout(int resId) {
		// Works like setBody but inflates the layout straight into the body.
		if (this.body != null) {
			if (this.body instanceof ViewGroup) {
				replaceContentWithLayout((ViewGroup) this.body, resId);
				ensureBodyAdjusted();
			}
		}
	}

	/**
	 * show footBar
	 */
	public void showFootBar() {
		// Acts only when the flag says the bar is hidden and the bar has items. The flag is set
		// before the animation starts, so a second request arriving during the animation does
		// nothing.
		FootBar footBar = ensureFootBar();
		if (footBar != null && !footBarShown && footBar.getChildCount() > 0) {
			footBarShown = true;
			footBar.startAnimation((AnimationUtils.loadAnimation(this, R.anim.anim_foot_bar_bottom_flip_in)));
			footBar.show();
		}
	}

	/**
	 * hide footBar
	 */
	public void hideFootBar() {
		FootBar footBar = ensureFootBar();
		// Mirrors showFootBar: it acts only after a show, then animates out and hides the bar.
		if (footBar != null && footBarShown) {
			footBarShown = false;
			footBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_foot_bar_bottom_flip_out));
			footBar.hide();
		}
	}

	public boolean isBackEnabled() {
		return backEnabled;
	}
	
	@Override
	public void onFootBarItemClick(int resId) {
		// default do nothing,override it if needed
	}

	public void setMenuTitle(String title) {
		actionMenu.setTitle(title);
	}

	public void setMenuTitleRes(int resId) {
		actionMenu.setTitle(resId);
	}

	public void addMenuItem(int resId, String text, Object params) {
		actionMenu.addItem(resId, text, params);
	}

	public void showMenu() {
		actionMenu.show();
	}

	/** Dismisses the action menu when it is showing. */
	public void closeMenu() {
		if (actionMenu != null && actionMenu.isShowing()) {
			actionMenu.dismiss();
		}
	}

	public void resetMenu() {
		if (actionMenu != null && actionMenu.isShowing()) {
			actionMenu.dismiss();
		}
		// Dismisses a showing menu before replacing the controller, so the old dialog is not left
		// on screen once the field points at the new one.
		actionMenu = new ActionMenuController(this.getApplicationContext(), this);
	}

	@Override
	public void onItemSelected(int resId, Object params) {
	}

	public void setCustomTitleBar(View view) {
		if (customTitleBar != null) {
			// Fills the width but wraps the height, so the bar takes only the height its content
			// needs.
			replaceContent(customTitleBar, view, true, false);
		}
	}

	public void setCustomTitleBarResource(int layoutId) {
		if (customTitleBar != null) {
			replaceContentWithLayout(customTitleBar, layoutId);
		}
	}

	public void showCustomTitleBar() {
		// Only shows a bar that has content, and raises it so it draws above the body.
		if (customTitleBar != null && customTitleBar.getVisibility() != View.VISIBLE && customTitleBar.getChildCount() > 0) {
			customTitleBar.setVisibility(View.VISIBLE);
			customTitleBar.bringToFront();
		}
	}

	public void hideCustomTitleBar() {
		if (customTitleBar != null && View.GONE != customTitleBar.getVisibility()) {
			customTitleBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces any earlier content; the new view fills the width and wraps its height.
	 */
	public void setCustomFootBar(View view) {
		CustomerFootBar customerFootBar = ensureCustomFootBar();
		if (customerFootBar != null) {
			customerFootBar.removeAllViews();
			customerFootBar.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public CustomerFootBar getCustomFootBar() {
		return ensureCustomFootBar();
	}

	public void showCustomFootBar() {
		showCustomFootBar(true);
	}

	/**
	 * When asked, sets the body's bottom margin to the foot bar's height so the bar does not cover
	 * the end of the content. This needs the body's layout params to be RelativeLayout ones.
	 * hideCustomFootBar sets the margin back to 0.
	 */
	public void showCustomFootBar(boolean needUpdateBottomMargin) {
		CustomerFootBar customerFootBar = ensureCustomFootBar();
		if (customerFootBar != null && customerFootBar.getVisibility() != View.VISIBLE && customerFootBar.getChildCount() > 0) {
			customerFootBar.setVisibility(View.VISIBLE);
			customerFootBar.bringToFront();
			if (body != null && needUpdateBottomMargin) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) body.getLayoutParams();
				params.setMargins(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dimen_main_footbar_display_height));
				body.requestLayout();
			}
		}
	}

	public boolean isCustomFootBarShown() {
		// Creates the bar if needed, so even asking can inflate the stub.
		CustomerFootBar customerFootBar = ensureCustomFootBar();
		return customerFootBar != null && customerFootBar.getVisibility() == View.VISIBLE;
	}

	public void hideCustomFootBar() {
		CustomerFootBar customerFootBar = ensureCustomFootBar();
		if (customerFootBar != null && customerFootBar.getVisibility() == View.VISIBLE) {
			customerFootBar.setVisibility(View.GONE);
			if (body != null) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) body.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				body.invalidate();
			}
		}
	}

	public void setCustomFootBarTouchDismissView(View view) {
		CustomerFootBar customerFootBar = ensureCustomFootBar();
		if (customerFootBar != null) {
			customerFootBar.setTouchDismissView(view);
		}
	}

	/**
	 * replace the content of a view group with a view
	 * 
	 * @param group
	 *            the group to be replaced whose original child views will be removed first.
	 * @param view
	 *            the new child view to be added in the group.
	 */
	private void replaceContent(ViewGroup group, View view) {
		// Fills the group in both directions.
		replaceContent(group, view, true, true);
	}

	/**
	 * A null group or view leaves the group unchanged. RelativeLayout params are used for every
	 * group, and the two booleans choose MATCH_PARENT or WRAP_CONTENT for each direction.
	 */
	private void replaceContent(ViewGroup group, View view, boolean fillHorizontal, boolean fillVertical) {
		if(group == null || view == null){
			return;
		}
		group.removeAllViews();
		group.addView(view, new RelativeLayout.LayoutParams(fillHorizontal ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, fillVertical ? ViewGroup.LayoutParams.MATCH_PARENT
				: ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * replace the content which a ViewGroup holds with layout resId
	 * 
	 * @param group
	 *            the group to be replaced whose original child views will be removed first.
	 * @param layoutId
	 *            the layout resId content to be inflated into the group.
	 */
	private void replaceContentWithLayout(ViewGroup group, int layoutId) {
		// The layout is inflated with the group as its parent, so it is attached right away and
		// keeps its root's layout params.
		if(group == null){
			return;
		}
		group.removeAllViews();
		getLayoutInflater().inflate(layoutId, group);
	}

	/**
	 * After the base stores the presenter, links the navigation button's presenter as a
	 * sub-presenter. If the comment view already exists, its presenter is linked too.
	 */
	@Override
	public void setPresenter2(P iSuperPresenter) {
		super.setPresenter2(iSuperPresenter);
		if (navigationButton != null) {
			iSuperPresenter.addSubPresenter(navigationButton.getPresenter());
		}
		if (commentView != null) {
			getPresenter().addSubPresenter(commentView.getPresenter());
		}
	}

	public boolean isSlidingPaneOpen() {
		return slidingPaneLayout == null ? false : slidingPaneLayout.isOpen();
	}

	public void openSlidingPane() {
		// Opens only when the layout can slide and is closed; the close and lock calls likewise
		// act only on an open pane.
		if (slidingPaneLayout != null && slidingPaneLayout.isSlideable() && !slidingPaneLayout.isOpen()) {
			slidingPaneLayout.openPane();
		}
	}

	public void closeSlidingPane() {
		if (slidingPaneLayout != null && slidingPaneLayout.isOpen()) {
			slidingPaneLayout.closePane();
		}
	}

	public void lockSlidingPane() {
		if (slidingPaneLayout != null && slidingPaneLayout.isOpen()) {
			slidingPaneLayout.lockPane();
		}
	}

	@Override
	public void hideKeyboard() {
		if (body != null) {
			inputMethodManager.hideSoftInputFromWindow(body.getWindowToken(), 0);
		}
	}

	/**
	 * Makes the view focusable, also in touch mode, before requesting focus, since requestFocus
	 * fails on a view that cannot take focus. SHOW_FORCED keeps the keyboard up until it is
	 * explicitly hidden.
	 */
	public void showSoftKeyboard(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}

	protected boolean shouldAnimateEnter() {
		return true;
	}

	/**
	 * Each pair holds two animation resources: the first for the activity coming in, the second
	 * for the one going out.
	 */
	protected int[] getEnterAnimations() {
		return new int[] { R.anim.anim_window_in, R.anim.anim_window_out };
	}

	protected boolean shouldAnimateExit() {
		return true;
	}

	protected int[] getExitAnimations() {
		return new int[] { R.anim.anim_window_close_in, R.anim.anim_window_close_out };
	}

	/**
	 * Called from onCreate, so the pair applies to the transition that opens this activity.
	 */
	private void applyEnterTransition() {
		if (shouldAnimateEnter()) {
			int[] animations = getEnterAnimations();
			overridePendingTransition(animations[0], animations[1]);
		}
	}

	private void applyExitTransition() {
		if (shouldAnimateExit()) {
			int[] animations = getExitAnimations();
			overridePendingTransition(animations[0], animations[1]);
		}
	}
	

	@Override
	public void finish() {
		// overridePendingTransition must come right after finish to set the closing animation, so
		// this order matters.
		super.finish();
		applyExitTransition();
	}

	@Override
	protected void onStart() {
		// Observers live only while the activity is started, so foot-bar notifications sent while
		// it is stopped are not acted on.
		super.onStart();
		registerUriObserver(ProviderUris.SHOW_FOOT_BAR_URI);
		registerUriObserver(ProviderUris.HIDE_FOOT_BAR_URI);
		registerUriObserver(ProviderUris.SHOW_CUSTOM_FOOT_BAR_URI);
		registerUriObserver(ProviderUris.HIDE_CUSTOM_FOOT_BAR_URI);
	}


	@Override
	protected void onStop() {
		// Unregisters before the base stop, and the map is cleared so the next onStart registers
		// again.
		unregisterUriObservers();
		super.onStop();
	}

	/**
	 * Holds the activity weakly, so the ContentResolver's reference to a registered observer does
	 * not keep the activity alive; once the activity is collected, changes are ignored. It reports
	 * its own stored URI rather than one from the notification.
	 */
	static class UriObserver extends ContentObserver {

		private Uri uri;
		private WeakReference<ActSlidingFrame> frameRef;

		public UriObserver(Handler handler, ActSlidingFrame frame) {
			super(handler);
			frameRef = new WeakReference<ActSlidingFrame>(frame);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			ActSlidingFrame frame = frameRef.get();
			if (frame != null) {
				frame.onUriChanged(uri);
			}
		}

		public void setUri(Uri uri) {
			this.uri = uri;
		}
	}

	void onUriChanged(Uri uri) {
		// Compares by reference. This works because the URI passed in is the same constant object
		// registered in onStart. The plain foot bar also needs isBackEnabled; the custom foot bar
		// does not.
		if (uri == ProviderUris.SHOW_FOOT_BAR_URI) {
			if (isBackEnabled()) {
				this.showFootBar();
			}
		} else if (uri == ProviderUris.HIDE_FOOT_BAR_URI) {
			if (isBackEnabled()) {
				this.hideFootBar();
			}
		} else if (uri == ProviderUris.SHOW_CUSTOM_FOOT_BAR_URI) {
			this.showCustomFootBar();
		} else if (uri == ProviderUris.HIDE_CUSTOM_FOOT_BAR_URI) {
			this.hideCustomFootBar();
		}
	}

	public void initUriObservers() {
		uriObservers = new HashMap<Uri, UriObserver>();
	}

	private void registerUriObserver(Uri uri) {
		// Skips a URI already in the map, so a second onStart without an onStop cannot register it
		// twice. The Handler is made on the calling thread, the main thread in onStart, so
		// onChange runs there. Passing false means changes to descendant URIs are not reported.
		if (!uriObservers.containsKey(uri)) {
			UriObserver uriObserver = new UriObserver(new Handler(), this);
			uriObserver.setUri(uri);
			uriObservers.put(uri, uriObserver);
			ContentResolver contentResolver = this.getContentResolver();
			contentResolver.registerContentObserver(uri, false, uriObserver);
		}
	}

	private void unregisterUriObservers() {
		Collection<UriObserver> uriObservers = this.uriObservers.values();
		ContentResolver contentResolver = this.getContentResolver();
		for (UriObserver uriObserver : uriObservers) {
			contentResolver.unregisterContentObserver(uriObserver);
		}
		// The map is cleared only after the loop, since clearing it while iterating its values
		// would break the iteration.
		this.uriObservers.clear();
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		/**
		 * @return true 触发双击事件返回true
		 */
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// With swipe-back off, only head touches reach the detector, so any double tap it sees
			// counts. With swipe-back on, every touch reaches it and only taps inside the head
			// count. It always returns true.
			if(!isSwipeBackEnabled() || isTouchInHead(e)) {
				onDoubleTapped();
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A fling closes the screen only if it moves right by at least 30% of the screen
			// width, starts within the left 20%, is more horizontal than vertical and moves right
			// at 1000 px/s or more. On a 1080 px screen, a fling from x 150 to x 600 at 1500
			// across and 400 down closes it; a fling starting at x 300 does not.
			if (isSwipeBackEnabled()) {// 横向位移需大于屏幕宽度的30%
				if (e2.getRawX() - e1.getRawX() < LoochaApplication.getScreenWidth() * 0.3f)
					return false;
				// filter touch event that start in the right area
				if (e1.getRawX() > LoochaApplication.getScreenWidth() * 0.2) {
					return false;
				}
				// 横向速度需大于纵向速度,且不小于1000
				if (Math.abs(velocityX) < Math.abs(velocityY) || velocityX < 1000) {
					return false;
				}
				finish();
				return true;
			}
			return false;
		}
	};

	/**
	 * Hook for the double taps the gesture listener accepts; empty by default.
	 */
	protected void onDoubleTapped(){
	}

	@Override
	public void reload() {
		// Only redraws the head region.
		if (headRegion != null) {
			headRegion.invalidate();
		}
	}
	
	@Override
	public void onPanelSlide(View panel, float slideOffset) {
		// While sliding, the foreground takes the theme background colour, covering the background
		// pane behind it; onPanelClosed makes it transparent again. Each event also goes on to the
		// background content when that content listens for it.
		if (slidingPaneLayout != null) {
			foregroundPane.setBackgroundColor(getResources().getColor(R.color.theme_color_background));
			if (backgroundContentView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
				((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) backgroundContentView).onPanelSlide(panel, slideOffset);
			}
		}
	}

	@Override
	public void onPanelOpened(View panel) {
		if (slidingPaneLayout != null && backgroundContentView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
			((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) backgroundContentView).onPanelOpened(panel);
		}
	}

	@Override
	public void onPanelClosed(View panel) {
		if (slidingPaneLayout != null) {
			// Resets the foreground to transparent only on API 14 and up.
			if (Build.VERSION.SDK_INT >= 14) {
				foregroundPane.setBackgroundColor(getResources().getColor(R.color.transparent));
			}
			if (backgroundContentView instanceof HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) {
				((HorizontalScrollSupportSlidingPaneLayout.PanelSlideListener) backgroundContentView).onPanelClosed(panel);
			}
		}
	}

	/** The view whose area counts as the head (double tap, swipe-back); screens with their own head give it. */
	protected View getHeadView() {
		return headRegion;
	}

	protected boolean isTouchInHead(MotionEvent ev) {
		// Counts a touch as in the head when its screen Y is at or above the head's bottom edge.
		// For a head at screen y 72 with height 144, y 216 counts and y 217 does not. A missing or
		// non-visible head never counts.
		View headRegion = getHeadView();
		if (headRegion != null && headRegion.getVisibility() == View.VISIBLE) {
			int headHeight = headRegion.getMeasuredHeight();
			int[] pos = new int[2];
			headRegion.getLocationOnScreen(pos);
			if ((int) ev.getRawY() <= headHeight + pos[1])
				return true;
		}
		return false;
	}

	/**
	 * Off by default, so swipe-back and the head-only double-tap rule need setSlidingEnabled or
	 * setSlideMode to turn them on.
	 */
	private boolean slidingEnabled = false;

	/** Lets a fling from the left edge close the screen. */
	public void setSlidingEnabled(boolean slidingEnabled) {
		this.slidingEnabled = slidingEnabled;
	}

	protected boolean isSwipeBackEnabled() {
		return slidingEnabled;
	}

	/** Mode 0 keeps the screen still: no swipe back and no side panel; any other mode allows the swipe. */
	public void setSlideMode(int mode) {
		// A non-zero mode does not add the background pane back.
		setSlidingEnabled(mode != 0);
		if (mode == 0) {
			setBackgroundPaneEnabled(false);
		}
	}

	/** Lays the title bar out again after its title, menu or head areas changed, keeping it on top. */
	public void refreshTitleBar() {
		if (headRegion != null) {
			headRegion.bringToFront();
			headRegion.requestLayout();
		}
		if (headView != null && headView.getVisibility() == View.VISIBLE) {
			headView.bringToFront();
			headView.invalidate();
		}
	}

	private boolean interactionLocked = false;

	/** Touches are swallowed until unlockInteraction, for example while a list animation runs. */
	public void lockInteraction() {
		interactionLocked = true;
	}

	public void unlockInteraction() {
		interactionLocked = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A locked screen reports every touch as consumed without passing it on. Otherwise the
		// gesture detector sees the event first, but its result does not stop normal dispatch. An
		// exception thrown while dispatching is printed, and the event is reported as not
		// consumed.
		if (interactionLocked) {
			return true;
		}
		if (isSwipeBackEnabled()) {
			gestureDetector.onTouchEvent(ev);
		}
		boolean r=false;
		try {
			r = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	public void fadeInBody() {
		// Acts only when the body is not visible: it is made visible and faded from 0 to 1 over
		// 800 ms, slowing toward the end.
		if (body != null && body.getVisibility() != View.VISIBLE) {
			// 透明度动画效果，分别是透明度0->1
			final AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(800);
			animation.setInterpolator(new DecelerateInterpolator());
			body.setVisibility(View.VISIBLE);
			body.startAnimation(animation);

		}
	}

	public void addGlobalView(View globalView) {
		// Appended after the pane's other children, so it draws on top; assumes the foreground
		// pane exists.
		foregroundPane.addView(globalView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	@Override
	protected void onDestroy() {
		// Unregisters before the base destroy, so no event reaches a destroyed activity.
		if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
			org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread. Only events whose vendorCode matches the one vendor constant
	 * checked here are handled. The sticky copy is removed so it is not delivered again, then the
	 * push factory resolves the error code with this activity.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(PushResolvableErrorEvent event){
		if (TextUtils.equals(event.vendorCode, PushChannel.VENDOR_HUAWEI)){
			org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
			PushChannelFactory.getInstance().resolveError2(ActSlidingFrame.this, event.errorCode);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles request code 1000 with an OK result by reading the RESULT extra, which is 0 when
		// missing. Values 0 and 8 initialise the push channel again with this activity, 13 does
		// nothing, and other values are ignored.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			int rst = data.getIntExtra("intent.extra.RESULT", 0);
			if (rst == 0) {
				PushChannelFactory.getInstance().initialize(ActSlidingFrame.this);
			} else if (rst == 13) {

			} else if (rst == 8) {
				PushChannelFactory.getInstance().initialize(ActSlidingFrame.this);
			}
		}
	}
}
