/*
 * Media presenter that always allows multi-select and computes its pick count as 20 minus a value
 * read from an optional mapper. The mapper is set through setRecordListener and is read each time
 * the count is requested.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.mvp.view.PlainView;
import com.teltano.mvp.presenter.content.MediaPresenter;

public class MultiMediaPresenterImpl<C extends Context, V extends PlainView> extends MediaPresenter<C, V> implements MappingPresenter<C, V> {

    /**
     * Stays null until setRecordListener is called, and passing null resets it.
     */
    private ValueMapper valueMapper;

    @Override
    public int getPickCount() {
        // at most 20, less what the mapper reports for 3
        return 20 - (valueMapper != null ? valueMapper.mapValue(3) : 0);
    }

    @Override
    public boolean isMultiSelectAllowed() {
        return true;
    }

    @Override
    public void setRecordListener(ValueMapper listener) {
        valueMapper = listener;
    }
}
