/*
 * Base presenter that ties a screen's presenter to the support LoaderManager of a
 * DLActFragmentBaseForSunflowerPlan context and tracks every loader id it starts. Subclasses
 * receive a context and a view, then onStart calls initUIData once; onDestroy resets that guard
 * and destroys every tracked loader. Loaders should go through initLoader, restartLoader and
 * destroyLoader so the id set stays in step with the LoaderManager. The remaining lifecycle hooks
 * do nothing, or return false, for subclasses to override.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.teltano.loochadroid.sunflowerplan.mvp.view.impl.DLActFragmentBaseForSunflowerPlan;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

import java.util.HashSet;
import java.util.Set;

public class LoaderPresenter<V extends IView> implements IPresenter<DLActFragmentBaseForSunflowerPlan,V> {
    @Deprecated
    private boolean firstEnter = true;
    @Deprecated
    protected Set<Integer> loaderIdSet = new HashSet<Integer>();

    @Deprecated
    private DLActFragmentBaseForSunflowerPlan context;
    @Deprecated
    private V view;

    @Override
    public DLActFragmentBaseForSunflowerPlan getContext() {
        return this.context;
    }

    @Override
    public void setContext(DLActFragmentBaseForSunflowerPlan context) {
        this.context = context;
    }

    public V getView(){
        return this.view;
    }

    @Override
    public void setView(V view) {
        this.view = view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Deprecated
    public void addSubPresenter(IPresenter presenter) {

    }

    @Deprecated
    public boolean removeSubPresenter(IPresenter presenter) {
        return false;
    }

    @Deprecated
    public void removeAllSubPresenter() {

    }

    @Override
    public void initUIData() {
    }

    public void reInitUIData() {

    }

    @Override
    public void onNewIntent(Intent newIntent) {

    }

    @Override
    public void onStart() {
        // Runs initUIData only on the first start after creation or after onDestroy, so coming
        // back from another screen does not reload data.
        if(this.firstEnter){
            this.firstEnter = false;
            initUIData();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        firstEnter = true;
        // Copies the ids first because destroyLoader removes from loaderIdSet; removing while
        // iterating the set directly would throw ConcurrentModificationException.
        Integer[] ids = new Integer[loaderIdSet.size()];
        ids = loaderIdSet.toArray(ids);
        for (int id : ids) {
            destroyLoader(id);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    public void initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks callback) {
        // The id is recorded even when no context is set yet, so onDestroy still tries to destroy
        // it; with a null context nothing is started.
        loaderIdSet.add(id);
        if(getContext() != null) {
            getContext().getSupportLoaderManager().initLoader(id, args, callback);
        }
    }

    public void restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks callback) {
        // Destroying first makes LoaderManager build a new loader with these args and callback,
        // since initLoader alone reuses an existing loader with the same id and keeps its old
        // arguments.
        destroyLoader(id);
        initLoader(id, args, callback);
    }

    public void destroyLoader(int id) {
        loaderIdSet.remove(id);
        if(getContext() != null) {
            getContext().getSupportLoaderManager().destroyLoader(id);
        }
    }
}
