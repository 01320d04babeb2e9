package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.mvp.view.ContextView;
import com.teltano.mvp.presenter.content.BasePresenter;

/**
 * Adds no members; all behaviour comes from BasePresenter for context type C and view V.
 */
public class ContextPresenter<C extends Context,V extends ContextView>  extends BasePresenter<C,V> implements ContextPresenterContract<C,V> {

}
