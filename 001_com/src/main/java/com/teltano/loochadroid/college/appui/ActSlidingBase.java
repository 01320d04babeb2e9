package com.teltano.loochadroid.college.appui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.college.appui.view.SlidingBackgroundContentView;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.ui.view.listener.MediaBarCallback;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;

/**
 * Base for sliding-panel screens. It finishes on the app-wide exit broadcast, sends users who are
 * not logged in to login, and changes back handling when the screen was opened from a
 * notification.
 */
public class ActSlidingBase<P extends IPresenter<? extends android.content.Context, ? extends IViewDataLoading>> extends ActSlidingFrame <P>{
	private BroadcastReceiver exitReceiver;
    protected boolean fromNotice = false;
    SlidingBackgroundContentView contentView;
    private boolean fullScreen = false;
    /** The foreground pane that holds the head and the pages. */
    protected ViewGroup bodyContainer;
    /** A layer kept above the pages, when the layout has one. */
    protected View overlayView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getThemeId() != 0) {
			setTheme(getThemeId());
		}
		super.onCreate(savedInstanceState);
        if(exitReceiver==null) {
            exitReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    finish();
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            // The action is the package name plus ".ExitApplication", so one broadcast closes
            // every open activity derived from this class.
            intentFilter.addAction(getApplicationContext().getPackageName() + ".ExitApplication");
            registerReceiver(exitReceiver, intentFilter);
        }
        Intent intent = getIntent();
        if(intent!=null){
            fromNotice = intent.getBooleanExtra("is_from_notice",false);
        }
        setBackgroundPaneEnabled(isSlidingEnabled());
        bodyContainer = foregroundPane;
        overlayView = findViewById(R.id.overlay);
        if (getContentLayoutId() != 0) {
            setBodyLayout(getContentLayoutId());
        }
        int[] padding = getPadding();
        if (padding != null && body != null) {
            body.setPadding(padding[0], body.getPaddingTop(), padding[1], body.getPaddingBottom());
        }
        int[] margins = getMargins();
        if (margins != null && foregroundPane != null && foregroundPane.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) foregroundPane.getLayoutParams();
            params.leftMargin = margins[0];
            params.rightMargin = margins[1];
        }
	}

	/**
	 * The college and the app share layout names: on a college screen, a view of the app's package
	 * that has a college twin of the same name is built as that twin, the class the college code
	 * casts it to; inside a view of the app's package the app's view stays.
	 */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		String app = "com.teltano.loochadroid.campuscloud.";
		boolean inApp = false;
		for (Object p = parent; p instanceof View; p = ((View) p).getParent()) {
			inApp |= p.getClass().getName().startsWith(app);
		}
		if (name.startsWith(app) && !inApp) {
			try {
				return (View) Class.forName("com.teltano.loochadroid.college." + name.substring(app.length()))
						.getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
			} catch (ClassNotFoundException e) {
				// no college twin: the app's view serves
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(name, e);
			}
		}
		return super.onCreateView(parent, name, context, attrs);
	}

	/**
	 * An editor's send action in the head's menu goes to the editor.
	 */
	@Override
	public void onItemSelected(int resId) {
		if (this instanceof MediaBarCallback) {
			((MediaBarCallback) this).submit(resId);
		}
	}

	/**
	 * A theme set before the screen is built; 0 keeps the manifest's.
	 */
	protected int getThemeId() {
		return 0;
	}

	/**
	 * The body's left and right padding; null keeps the layout's.
	 */
	protected int[] getPadding() {
		return null;
	}

	/**
	 * The foreground's left and right margins; null keeps the layout's.
	 */
	protected int[] getMargins() {
		return null;
	}

	/**
	 * A layout for the body, set when the screen is created; 0 for none.
	 */
	protected int getContentLayoutId() {
		return 0;
	}

	/**
	 * Whether the body is padded for the status bar while the panel slides.
	 */
	public boolean supportsPanelSlide() {
		return false;
	}

	/**
	 * Adjusts the body for the status bar once the screen has set it up.
	 */
	protected void onCreateFinished() {
		ensureBodyAdjusted();
	}

	@Override
	public void reload() {
		super.reload();
		refreshCurrentPage();
	}

	/**
	 * Reloads what the screen shows; called when the screen is asked to reload.
	 */
	protected void refreshCurrentPage() {
	}

	public void refreshLayout() {
		if (bodyContainer != null) {
			bodyContainer.requestLayout();
		}
	}

	public void setTitleBarColor(int color) {
		setHeadBackgroundColor(color);
	}

	/**
	 * A transparent title bar keeps its place over the body but shows nothing.
	 */
	public void setTitleBarTransparent(boolean transparent) {
		if (transparent) {
			hideHeadTransparent();
		} else {
			showHead();
		}
	}

	public void setTitleBarHidden(boolean hidden) {
		if (hidden) {
			hideHead();
		} else {
			showHead();
		}
	}

	/**
	 * Whether the user's panel lies behind the sliding foreground; screens without it return false.
	 */
	protected boolean isSlidingEnabled() {
		return true;
	}

	/**
	 * Whether the screen is drawn over the one below it, as a translucent window.
	 */
	public boolean isTranslucent() {
		return false;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	@Override
	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Opens the login page over this screen.
	 */
	protected void navigateToLogin() {
		CampusActivityManager.startLoginPage(this);
	}

	public void setPresenter(P presenter) {
		attachPresenter(presenter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(contentView==null){
			// The login check runs only while contentView is still null.
			if(!AccountManager.isLoggedIn()) {//not login
				navigateToLogin();
			}
		}
	}

	@Override
	protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the registration in onCreate.
        if (exitReceiver != null)
            unregisterReceiver(exitReceiver);
        super.onDestroy();
	}

    @Override
	protected View createBackgroundContentView() {
		if(contentView==null){
			contentView = new SlidingBackgroundContentView(this);
            // Status bar padding is applied only from KITKAT on, and only when the panel slides.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && supportsPanelSlide()) {
                contentView.setContentPadding(true, ApplicationUtil.getStatusBarHeight(this));
            }
		}
		return contentView;
	}

    @Override
    public void onBackPressed() {
        if (isTaskRoot() && !fromNotice) {
            super.onBackPressed();
        } else {
            // When opened from a notification, back restarts the main screen with CLEAR_TOP
            // instead of leaving the app or returning to what lies below.
            if (fromNotice) {
                Intent intent = new Intent(this, ActNewMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

	public void attachPresenter(P presenter) {
		setPresenter2(presenter);
		// contentView's presenter is bound as a child of each attached presenter, but only once
		// contentView exists.
		if(contentView!=null){
			getPresenter().addSubPresenter(contentView.getPresenter());
		}
	}
    public void bindNavigation(final NavigationImageButton.NavigationType navigationListener) {
        setNavigationType(navigationListener);
        if(CollegeConfig.getCurrentUser()!=null){
            setNavigationAvatar(CollegeConfig.getCurrentUser().avatar);
        }
    }
    /** Shows the fragment's page as this screen's body, with the back navigation. */
    public void bindNavigation(android.support.v4.app.Fragment fragment) {
        android.widget.FrameLayout container = new android.widget.FrameLayout(this);
        container.setId(R.id.id_container);
        setBody(container);
        getSupportFragmentManager().beginTransaction().replace(R.id.id_container, fragment).commitNow();
        bindNavigation(NavigationImageButton.NavigationType.BACK);
    }
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        super.onPanelSlide(panel, slideOffset);
        if(contentView!=null){
            // The background content is visible while sliding and hidden again when the panel
            // closes.
            contentView.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onPanelClosed(View panel) {
        super.onPanelClosed(panel);
        if(contentView!=null){
            contentView.setVisibility(View.GONE);
        }
    }
}
