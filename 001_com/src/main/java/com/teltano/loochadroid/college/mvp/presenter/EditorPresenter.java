package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.college.mvp.view.EditorView;
import com.teltano.mvp.presenter.BaseViewPresenter;

import java.util.List;

/**
 * The presenter of a message editor: it holds what the message will carry until it is sent.
 */
public interface EditorPresenter<V extends EditorView> extends BaseViewPresenter<V> {

    /**
     * The pictures the message carries, in the order picked.
     */
    List<CacheFile> getImageFiles();

    void setImageFiles(List<CacheFile> files);
}
