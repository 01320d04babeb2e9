/*
 * Builds an intent carrying a message text, a priority and a type, and broadcasts it with the
 * campus toast action 850 ms later on the shared background executor. The resource and message
 * entry points all end in sendDelayedBroadcast, with the type set to 0 unless given.
 */
package com.teltano.loochadroid.util;

import android.content.Context;
import android.content.Intent;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.util.concurrent.TimeUnit;

/**
 * Sends a toast request broadcast after a short delay.
 */
public class BroadcastScheduler {
	public static void sendDelayedResource(final Context context, final int resId, final int priority) {
		sendDelayedResourceWithExtra(context, resId, priority, 0);
	}

	public static void sendDelayedMessage(final Context context, final String message, final int priority) {
		sendDelayedBroadcast(context, message, priority, 0);
	}

	public static void sendDelayedResourceWithExtra(final Context context, final int resId, final int priority, final int type) {
		// The string resource is resolved now, on the caller's thread, before the delay starts.
		sendDelayedBroadcast(context, context.getString(resId), priority, type);
	}

	/**
	 * The context is captured by the task and used only when it runs, 850 ms after this call
	 * returns.
	 */
	public static void sendDelayedBroadcast(final Context context, final String message, final int priority, final int type) {
		BackgroundExecutor.getInstance().schedule(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra(BroadcastActions.extraMakeText, message);
				intent.putExtra(BroadcastActions.extraMakePriority, priority);
				intent.putExtra(BroadcastActions.extraMakeType, type);
				intent.setAction(BroadcastActions.campusToastAction);
				context.sendBroadcast(intent);
			}
		}, 850, TimeUnit.MILLISECONDS);
	}
}
