/*
 * Loading view with one boolean setter for its toggled state.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface ToggleView extends IViewDataLoading {

    void setToggled(boolean resetToggle);
}
