/*
 * Upload listener that ignores progress and, on every result, posts a resend-speak-message
 * StatusEvent with 0 to the default EventBus.
 */
package com.teltano.loochadroid.sync;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.model.StatusEvent;

import org.greenrobot.eventbus.EventBus;

public class StatusEventListener extends EmptyStatusListener {
	@Override
	public void onProgress(int percent) {
		super.onProgress(percent);
	}

	@Override
	public void onResult(int resultCode) {
		super.onResult(resultCode);
		// The resultCode is not passed on: the event carries 0 for success and failure alike.
		EventBus.getDefault().post(new StatusEvent(BroadcastActions.resendSpeakMessageAction, 0));
	}
}
