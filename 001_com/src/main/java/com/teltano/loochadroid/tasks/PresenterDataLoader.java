/*
 * A loader that also serves as its own LoaderCallbacks. onCreateLoader stores the args and returns
 * this object, so passing it as callbacks makes the manager use it as the loader. The presenter is
 * held weakly.
 */
package com.teltano.loochadroid.tasks;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LoochaAsyncTaskLoader;

import com.teltano.mvp.presenter.IPresenter;

import java.lang.ref.WeakReference;

/**
 * 需要Presenter支持的抽象Loader
 */
public abstract class PresenterDataLoader<E, P extends IPresenter> extends LoochaAsyncTaskLoader<E> implements LoaderManager.LoaderCallbacks<E> {
	private final static String LOG_TAG = PresenterDataLoader.class.getSimpleName();
	/**
	 * Null until onCreateLoader runs.
	 */
	private Bundle bundleArgs;
	private WeakReference<P> presenterRef;

	public PresenterDataLoader(Context context, P p) {
		super(context);
		this.presenterRef = new WeakReference<P>(p);
	}

	public Bundle getBundleArgs() {
		return bundleArgs;
	}

	public P getPresenter() {
		// May return null once the presenter is no longer strongly referenced.
		return presenterRef.get();
	}

	@Override
	protected void onStartLoading() {
		// Every start forces a new load instead of delivering an earlier result.
		forceLoad();
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		super.onStopLoading();
		cancelLoad();
	}

	/**
	 * Handles a request to reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();
	}

	@Override
	public Loader<E> onCreateLoader(int id, Bundle args) {
		this.bundleArgs = args;
		// Returns itself, so the id argument is ignored.
		return this;
	}

	@Override
	public void onLoaderReset(Loader<E> loader) {

	}

	@Override
	protected LoochaAsyncTaskLoader.DATA_SOURCE getDataSource() {
		return LoochaAsyncTaskLoader.DATA_SOURCE.LOCAL;
	}
}
