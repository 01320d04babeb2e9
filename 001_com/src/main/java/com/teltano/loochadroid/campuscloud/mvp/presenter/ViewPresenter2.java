/*
 * Extends LifecyclePresenter in its raw form, adding no members and fixing no view type.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

public interface ViewPresenter2 extends LifecyclePresenter {
}
