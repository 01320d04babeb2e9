/*
 * Callback pair with one method for confirm and one for cancel.
 */
package com.teltano.loochadroid.campuscloud.appui.view.callback;

public interface ActionListener {
	void onConfirm();
    void onCancel();
}
