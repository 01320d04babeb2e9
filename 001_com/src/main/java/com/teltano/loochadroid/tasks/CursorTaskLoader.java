package com.teltano.loochadroid.tasks;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.teltano.mvp.presenter.IPresenter;

import java.lang.ref.WeakReference;

/**
 * Callbacks of a presenter's local query: a subclass builds the CursorLoader in onCreateLoader
 * and hands the cursor to the presenter in onLoadFinished. The presenter is held weakly, so
 * getPresenter returns null once it is gone.
 */
public abstract class CursorTaskLoader<P extends IPresenter> implements LoaderManager.LoaderCallbacks<Cursor> {
    private final Context context;
    private final WeakReference<P> presenterRef;

    public CursorTaskLoader(Context context, P presenter) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.presenterRef = new WeakReference<P>(presenter);
    }

    public Context getContext() {
        return context;
    }

    public P getPresenter() {
        return presenterRef.get();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
