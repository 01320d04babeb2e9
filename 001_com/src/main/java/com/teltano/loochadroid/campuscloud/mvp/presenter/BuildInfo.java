/*
 * Marker contract that adds nothing to ContextUserPresenter.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

public interface BuildInfo extends ContextUserPresenter{

}
