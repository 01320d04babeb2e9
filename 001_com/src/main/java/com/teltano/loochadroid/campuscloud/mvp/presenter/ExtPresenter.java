/*
 * Subtype of LifecyclePresenter for view V that adds no members.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;
import com.teltano.mvp.view.IView;

public interface ExtPresenter<V extends IView> extends LifecyclePresenter<V> {
}
