/*
 * Base presenter whose lifecycle callbacks mostly do nothing, except that the first onStart runs
 * initUIData and onDestroy tears down every loader it tracks. Subclasses override initUIData to
 * start loaders through initLoader. initLoader records the id and forwards the call to the
 * context's support LoaderManager, and destroyLoader undoes both. Set the context before starting
 * loaders, or only the id is recorded.
 */
package com.teltano.loochadroid.photoedit.presenter.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;

import com.teltano.loochadroid.photoedit.ui.DLActFragmentBaseForPhotoEditor;
import com.teltano.mvp.presenter.IPresenter;
import com.teltano.mvp.view.IView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoaderPresenter<V extends IView> implements IPresenter<DLActFragmentBaseForPhotoEditor, V> {

    @Deprecated
    private DLActFragmentBaseForPhotoEditor context;
    @Deprecated
    private V view;
    @Deprecated
    private boolean firstEnter = true;
    @Deprecated
    protected Set<Integer> loaderIdSet = new HashSet<Integer>();

    public DLActFragmentBaseForPhotoEditor getContext() {
        return context;
    }

    public void setContext(DLActFragmentBaseForPhotoEditor context) {
        this.context = context;
    }

    public V getView() {
        return view;
    }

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
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStart() {

        if (firstEnter) {
            firstEnter = false;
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
        // The ids are copied into an array first because destroyLoader removes from loaderIdSet,
        // and removing while iterating the set directly would throw
        // ConcurrentModificationException.
        Integer[] ids = new Integer[loaderIdSet.size()];
        Integer[] ids1 = loaderIdSet.toArray(ids);
        for (int id : ids1) {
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
        // The id is recorded even when there is no context, so onDestroy still calls destroyLoader
        // for it.
        loaderIdSet.add(id);
        if (getContext() != null)
            getContext().getSupportLoaderManager().initLoader(id, args, callback);
    }

    public void destroyLoader(int id) {
        loaderIdSet.remove(id);
        if (getContext() != null)
            getContext().getSupportLoaderManager().destroyLoader(id);
    }

    public static List<File> getFilesFromCollection(Collection<String> paths) {
        // A null collection yields an empty list; otherwise there is one File per path, in the
        // collection's iteration order.
        List<File> list = new ArrayList<File>();
        if (paths != null) {
            for (String path : paths) {
                list.add(new File(path));
            }
        }
        return list;
    }
}
