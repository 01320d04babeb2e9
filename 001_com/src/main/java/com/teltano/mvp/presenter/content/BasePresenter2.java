package com.teltano.mvp.presenter.content;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import com.teltano.mvp.view.IView;
import com.teltano.mvp.view.IViewDataLoading;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Presenter of an activity page: it runs its loaders through the activity's LoaderManager and
 * destroys them with itself. A page that asks for it gets the data of its last destroyed instance
 * back through onPageCacheRestored.
 */
public class BasePresenter2<V extends IView> extends BasePresenter<FragmentActivity, V> {

    // the last destroyed presenter of each page class that keeps its data
    private static final Map<Class<?>, BasePresenter> pageCache = new HashMap<Class<?>, BasePresenter>();

    // ids of the loaders this presenter started and has not destroyed yet
    protected Set<Integer> loaderIdSet = new HashSet<Integer>();

    @Override
    public void initUIData() {
        super.initUIData();
        if (needPageDataCache()) {
            BasePresenter cached;
            synchronized (pageCache) {
                cached = pageCache.remove(getClass());
            }
            // null when nothing is kept: pages then start their own load (VRVideoPresenter)
            // or their timers (GuidePresenter2)
            if (cached != this) {
                onPageCacheRestored(cached);
            }
        }
    }

    protected LoaderManager getLoaderManager() {
        return getContext().getSupportLoaderManager();
    }

    /**
     * Starts the loader, or reconnects to the one running under this id.
     */
    public <D> void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        loaderIdSet.add(id);
        getLoaderManager().initLoader(id, args, callbacks);
    }

    /**
     * Starts the loader anew; a load running under the same id is dropped.
     */
    public <D> void restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callbacks) {
        loaderIdSet.add(id);
        getLoaderManager().restartLoader(id, args, callbacks);
    }

    public void destroyLoader(int id) {
        loaderIdSet.remove(id);
        if (getContext() != null) {
            getLoaderManager().destroyLoader(id);
        }
    }

    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return null;
    }

    /**
     * The data is in: the loading hint goes away. Subclasses show the entity.
     */
    public void onNetDataLoadFinished(EntityWrapper<Object> data) {
        if (getView() instanceof IViewDataLoading) {
            ((IViewDataLoading) getView()).dismissDataLoadingView();
        }
    }

    public void onNetDataLoadReset() {
    }

    /**
     * @return true to keep this presenter, once destroyed, for the next instance of its page
     */
    protected boolean needPageDataCache() {
        return false;
    }

    /**
     * Called on destroy, before the presenter is kept for its page: copies the view's data into
     * the presenter's own fields.
     */
    protected void fillDataInCurrentPresenter() {
    }

    /**
     * @return the name the page's data is stored under in the StringStoreProcessor
     */
    protected String getFileCacheStorePageName() {
        return getClass().getName();
    }

    /**
     * Gets the destroyed presenter of the same page, to show its data again without waiting, or null
     * when none is kept.
     */
    public void onPageCacheRestored(BasePresenter pageCachePresenter) {
    }

    @Override
    public void onDestroy() {
        if (getContext() != null) {
            for (Integer id : new HashSet<Integer>(loaderIdSet)) {
                getLoaderManager().destroyLoader(id);
            }
        }
        loaderIdSet.clear();
        if (needPageDataCache()) {
            fillDataInCurrentPresenter();
            synchronized (pageCache) {
                pageCache.put(getClass(), this);
            }
        }
        super.onDestroy();
    }
}
