/*
 * Declares a view whose single added call sets an integer view state.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IView;

public interface PositionView extends IView {
    public void setViewState(int state);
}
