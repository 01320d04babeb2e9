/*
 * Adds nothing to IViewDataLoading, giving screens that need only loading callbacks their own
 * named type.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

public interface LoadingOnlyView extends IViewDataLoading {

}
