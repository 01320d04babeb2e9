package com.teltano.loochadroid;

import android.app.Application;
import android.content.Context;
import android.os.Build;

/**
 * Application base of the college flavour, and the process-wide context that the shared screens
 * reach through getInstance. Under another flavour's application it wraps that application.
 */
public class AppContext extends Application {

	private static AppContext instance;

	public final int sdkVersion = Build.VERSION.SDK_INT;
	private int recommendResultCount;

	/**
	 * The running AppContext; under the campuscloud application a wrapper around
	 * LoochaApplication.getInstance(), created on first use.
	 */
	public static synchronized AppContext getInstance() {
		if (instance == null && LoochaApplication.getInstance() != null) {
			AppContext wrapper = new AppContext();
			wrapper.attachBaseContext(LoochaApplication.getInstance());
			instance = wrapper;
		}
		return instance;
	}

	public static Context getContext() {
		return getInstance();
	}

	public static Context getAppContext() {
		return getInstance().getApplicationContext();
	}

	public static AppContext getSystemInfo() {
		return getInstance();
	}

	@Override
	public void onCreate() {
		instance = this;
		if (LoochaApplication.instance == null) {
			LoochaApplication.instance = this;
		}
		super.onCreate();
		onAppSetup();
		onAppInit();
	}

	/**
	 * Runs first in onCreate; subclasses read their settings here.
	 */
	public void onAppSetup() {
	}

	/**
	 * Runs after onAppSetup; subclasses register their components here.
	 */
	protected void onAppInit() {
	}

	public boolean isInBackground() {
		return LoochaApplication.isBackground();
	}

	public int getScreenWidth() {
		return LoochaApplication.getScreenWidth();
	}

	public int getScreenHeight() {
		return LoochaApplication.getScreenHeight();
	}

	public int getRecommendResultCount() {
		return recommendResultCount;
	}
}
