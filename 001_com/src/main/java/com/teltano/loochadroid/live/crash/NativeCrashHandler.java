/*
 * Loads the native "nativeCrash" library when the class initializes and exposes one lazily created
 * instance that asks native code to register for crash notification. The context passed in is held
 * only through a weak reference. makeCrashReport logs and shows a short toast built from the
 * application's string resource.
 */
package com.teltano.loochadroid.live.crash;

import android.content.Context;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.utils.LogUtil;
import com.teltano.loochadroid.utils.SystemUtil;

import java.lang.ref.WeakReference;

public class NativeCrashHandler {
	private static NativeCrashHandler instance;
	WeakReference<Context> reference;
	Context ctx;
	private  NativeCrashHandler() {
	};
	
	private void makeCrashReport(){
		LogUtil.d("NativeCrashHandler", "native error oucer");
		SystemUtil.showShortToast(LoochaApplication.getInstance().getString(R.string.video_live_fail));
	}
	/**
	 * The second null check inside the class lock stops two threads that both passed the first
	 * check from each creating an instance.
	 */
	public static NativeCrashHandler getInstance() {
		if (instance == null) {
			synchronized (NativeCrashHandler.class) {
				if (instance == null) {
					instance = new NativeCrashHandler();
				}
			}
		}
		return instance;
	}

	private native void nUnregisterForNativeCrash();
	private native boolean nRegisterForNativeCrash();

	public void unregisterForNativeCrash() {
	}
	
	public void registerForNativeCrash(Context context) {
		// Stored weakly so this handler does not keep the caller's context alive.
		reference = new WeakReference<Context>(context);
		// A false result from the native side becomes a RuntimeException, so a caller never
		// continues unregistered.
		if (nRegisterForNativeCrash() != true) {
			throw new RuntimeException("Could not register for native crash as nativeCrashHandler_onLoad was not called in JNI context");
		}
	}

	static {
		// Runs once on first use of the class, before any native method can be called; a missing
		// library throws UnsatisfiedLinkError there.
		System.loadLibrary("nativeCrash");
	}
}
