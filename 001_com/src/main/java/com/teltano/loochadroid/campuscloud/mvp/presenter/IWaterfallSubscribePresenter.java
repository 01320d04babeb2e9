package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.presenter.IDataPresenter;
import com.teltano.mvp.view.IView;
import android.view.View;

public interface IWaterfallSubscribePresenter<V extends IView> extends BaseViewPresenter<V>, IDataPresenter<V> {
    void handleClick(View view);
}
