/*
 * Presenter for a PlainView in any Context subtype C that accepts a ValueMapper, which turns an
 * int position into an int value.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.content.Context;

import com.teltano.loochadroid.campuscloud.mvp.view.PlainView;
import com.teltano.mvp.presenter.BasePresenter2;

public interface MappingPresenter<C extends Context,V extends PlainView> extends BasePresenter2<C,V> {
    public interface ValueMapper{
        public int mapValue(int pos);
    }

    public void setRecordListener(ValueMapper mapper);
}
