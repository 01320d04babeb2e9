/*
 * View contract for an action: its label text, int state, and trigger callback.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IView;

public interface ActionView extends IView {

    void showActionText(String text);

    void setActionState(int state);

    void onAction();
}
