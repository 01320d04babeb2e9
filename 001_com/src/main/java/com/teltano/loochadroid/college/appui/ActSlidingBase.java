package com.teltano.loochadroid.college.appui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.EntertainmentCenterView;
import com.teltano.loochadroid.college.appui.view.SlidingBackgroundContentView;
import com.teltano.loochadroid.college.CollegeConfig;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.view.NavigationImageButton;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;

/**
 * Base for sliding-panel screens. It finishes on the app-wide exit broadcast, sends users who are
 * not logged in to login, and changes back handling when the screen was opened from a
 * notification.
 */
public class ActSlidingBase<P extends IPresenter<? extends android.content.Context, ? extends EntertainmentCenterView>> extends ActSlidingFrame <P>{
	private BroadcastReceiver exitReceiver;
    protected boolean fromNotice = false;
    SlidingBackgroundContentView contentView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
	protected View createContentView() {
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
        if (CampusActivityManager.isRootActivity()) {
            super.onBackPressed();
        } else {
            // When opened from a notification and not at the root, back restarts the main screen
            // with CLEAR_TOP instead of returning to what lies below.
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

	@Override
	public void attachPresenter(P presenter) {
		super.attachPresenter(presenter);
		// contentView's presenter is bound as a child of each attached presenter, but only once
		// contentView exists.
		if(contentView!=null){
			getPresenter().bindChildPresenter(contentView.getPresenter());
		}
	}
    @Override
    public void bindNavigation(final NavigationImageButton.NavigationType navigationListener) {
        super.bindNavigation(navigationListener);
        if(CollegeConfig.getCurrentUser()!=null){
            loadAvatar(CollegeConfig.getCurrentUser().avatar);
        }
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
