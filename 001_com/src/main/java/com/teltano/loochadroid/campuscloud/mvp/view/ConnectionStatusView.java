/*
 * Extends QRCodeView, so implementers must also supply its six QR methods. It adds setters for a
 * result, offline visibility, connection state and loading state, plus hide and cancel calls.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import java.util.Map;

public interface ConnectionStatusView extends QRCodeView {
	/**
	 * The data map holds untyped Object values, so implementations must cast each entry they read.
	 */
	public void showResult(int resultMsgId, Map<String, Object> data);

    public void setOfflineVisibility(boolean visibility);

	public void setResultIsConn(boolean isConn);

	void hideLoading();

	void onCancel();

	public void setLoading(boolean flag);
}
