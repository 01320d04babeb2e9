package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.view.EditTaskView;
import com.teltano.mvp.presenter.Presenter;

import java.util.List;

/**
 * Publishes a circle task: its text, pictures, number of people and price.
 */
public interface EditTaskPresenter<V extends EditTaskView> extends Presenter<V> {
    void publishTask(String content, List<CacheFile> paths, int count, String price);
}
