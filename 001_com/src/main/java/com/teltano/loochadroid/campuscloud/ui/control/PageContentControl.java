/*
 * Builds a page shell: it inflates a layout with a head area and a body container, wires whichever
 * title, navigation, tab and popup views that layout contains, and hosts content views in the
 * body. Touches on the head container go to a gesture detector. A double tap is passed to the most
 * recently added content, but only if that content implements DoubleTapListener. Subclasses can
 * swap the layout through getInflateLayout and put deferred setup in onFirstShown, which
 * ensureInitialized triggers once.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.f.DoubleTapListener;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.ui.view.PopupMenu;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.ui.view.TitleTabBar;

public class PageContentControl extends RelativeLayout {
	private LinearLayout headContainer;
	protected InputMethodManager inputMethodManager;
	public View headView;
	private RelativeLayout bodyView;

	GestureDetectorCompat gestureDetector;
	/**
	 * The last view added through addContentWithDefaults or addContent; only this view receives
	 * double taps on the head.
	 */
	View currentContent;
	/**
	 * Set by the first ensureInitialized call and never cleared, so onFirstShown runs at most once
	 * per instance.
	 */
	private boolean initialized = false;

	private NavigationImageButton navigationButton;
	public TitleMenu titleMenu;
	public PopupMenu popupMenu;
	private TitleTabBar titleTabBar;

	public PageContentControl(Context context) {
		super(context);
		init();
	}

	public PageContentControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageContentControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Called from init, which runs during construction, so an override runs before any field
	 * initializers of the subclass have run.
	 */
	protected int getInflateLayout() {
		return R.layout.layout_page_content_control;
	}

	protected void init() {
		LayoutInflater.from(getContext()).inflate(getInflateLayout(), this, true);

		// gestureListener has a field initializer, and those run right after super(...) and before
		// init() is called, so the listener is already set here.
		gestureDetector = new GestureDetectorCompat(getContext(), gestureListener);

		this.headView = this.findViewById(R.id.id_page_content_control_head);
		this.bodyView = (RelativeLayout) this.findViewById(R.id.id_page_content_control_body);

		this.popupMenu = (PopupMenu) this.findViewById(R.id.popup_menu);
		this.navigationButton = (NavigationImageButton) this.findViewById(R.id.navigation_image_button);
		this.titleMenu = (TitleMenu) this.findViewById(R.id.text_image_title);
		this.titleTabBar = (TitleTabBar) this.findViewById(R.id.id_title_tab_bar);
		this.headContainer = (LinearLayout) findViewById(R.id.id_page_content_control_head_container);

		// findViewById returns null when the layout from getInflateLayout lacks an id, so the
		// touch listener is attached only when the container exists.
		if (null != headContainer) {
			this.headContainer.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					PageContentControl.this.gestureDetector.onTouchEvent(event);
					// Returning true claims the touch sequence from its first down event, so the
					// detector sees every down and up that a double tap needs.
					return true;
				}
			});
		}

		inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 确定初始化
	 */
	public void ensureInitialized() {
		if (!initialized) {
			initialized = true;
			onFirstShown();
		}
	}

	/**
	 * 首次调用 ensureInitialized 时回调
	 */
	protected void onFirstShown() {
	}

	public void setPopupMenuOnItemClickListener(PopupMenu.OnItemSelectedListener listener) {
		if (null != popupMenu) {
			popupMenu.setPopupMenuOnItemClickListener(listener);
		}
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			// Content that is not a DoubleTapListener ignores the tap, yet true is still returned,
			// so the gesture counts as handled either way.
			if (null != currentContent && currentContent instanceof DoubleTapListener) {
				((DoubleTapListener) currentContent).onDoubleTap();
			}
			return true;
		}
	};

	public void setTitleMenuOnItemClickListener(TitleMenu.TitleMenuListener listener) {
		if (null != titleMenu) {
			titleMenu.setTitleMenuOnItemClickListener(listener);
		}
	}

	public void setTitleTabBarOnItemClickListener(TitleTabBar.TitleTabBarOnItemClickListener listener) {
		if (null != titleTabBar) {
			this.titleTabBar.setTitleTabBarOnItemClickListener(listener);
		}
	}

	public void setHeadBackground(int resID) {
		this.headView.setBackgroundResource(resID);
	}

	public void onContentAttached(View content) {

	}

	/**
	 * showContent, replaceContent and attachContent all add through addContentWithDefaults. None
	 * of them removes earlier children, so the body can stack several views with the newest drawn
	 * on top.
	 */
	public void showContent(View content) {
		this.addContentWithDefaults(content);
	}

	public void replaceContent(View content) {
		this.addContentWithDefaults(content);
	}

	public void attachContent(View content) {
		this.addContentWithDefaults(content);
	}


	/**
	 * 添加内容.
	 * 
	 * @param content
	 *            -- 主体
	 */
	public void addContentWithDefaults(View content) {
		// Null content is ignored, and a view that is already in the body is neither added twice
		// nor made current again.
		if (content == null) {
			return;
		}

		if (this.bodyView.indexOfChild(content) > -1) {
			return;
		}

		this.currentContent = content;
		// Each new content fills the whole body; addContent takes caller-supplied layout params
		// instead.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.bodyView.addView(content, lp);
	}

	public void addContent(View content, RelativeLayout.LayoutParams lp) {
		if (content == null) {
			return;
		}
		if (this.bodyView.indexOfChild(content) > -1) {
			return;
		}
		this.currentContent = content;
		this.bodyView.addView(content, lp);
	}

	public void addPopupItem(int itemId, String label) {
		if (null != popupMenu) {
			this.popupMenu.addTextItem(itemId, label);
		}
	}

	public void clearPopupItems() {
		if (null != popupMenu) {
			popupMenu.clearItems();
		}
	}

	public void setNavigationType(NavigationImageButton.NavigationType navigationTypeId) {
		if (null != navigationButton) {
			this.navigationButton.setNavigationType(navigationTypeId);
		}
	}

	public void setTitleText(int titleResId) {
		if (null != titleMenu) {
			// Resolves the string through this view's context before handing it to the title menu.
			this.titleMenu.setTitleText(this.getContext().getString(titleResId));
		}
	}

	public void setTitleText(CharSequence text) {
		if (null != titleMenu) {
			this.titleMenu.setTitleText(text);
		}
	}

	public void setHeadView(View head) {
		// Drops whatever head views were there, so afterwards the container holds only the new
		// head.
		headContainer.removeAllViews();
		headContainer.addView(head);
	}
}
