/*
 * Fixes both EditorPresenter type arguments, Context first and SendEditorView as the view, so this
 * interface has no type parameters of its own.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.mvp.presenter.EditorPresenter;
import com.teltano.mvp.view.SendEditorView;

public interface ContextUserPresenter extends EditorPresenter<Context,SendEditorView> {
    public void showUser(CacheUser user);

    public void hideDialog();

    /**
     * Takes an int error code.
     */
    public void showErrorCode(int errorCode);
}
