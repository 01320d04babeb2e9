/*
 * Observer for MessageNoticeManager that reports the notice type ids held in ids. It records the
 * enabled flag pushed by onStatusChanged, which is read back through the synchronized isEnabled.
 */
package com.teltano.loochadroid.campuscloud.appui.view.callback;

import com.teltano.loochadroid.service.MessageNoticeManager;

public class NoticeSubscriber implements MessageNoticeManager.NoticeObserver {
	public int[] ids;
	private boolean enabled=false;
	@Override
	public int[] getObserverTypes() {
		return ids;
	}
	@Override
	public synchronized void onStatusChanged(boolean enabled) {
		this.enabled=enabled;
	}
	public synchronized boolean isEnabled() {
		return enabled;
	}
}
