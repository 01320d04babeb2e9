/*
 * A waterfall screen driven by a ClassifyPresenter. Taps on the subscription button go to the
 * presenter's handleClick, and hideSubscription lets the presenter remove the button.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.view.View;

import com.teltano.loochadroid.campuscloud.mvp.view.IWaterfallSubscribeView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IWaterfallSubscribePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ClassifyPresenter;
import com.teltano.mvp.presenter.IDataPresenter;

public class ActWaterfallWithSubscribe extends ActWaterfallBase implements View.OnClickListener,IWaterfallSubscribeView{

    @Override
    protected IDataPresenter createPresenter() {
        return createSubscribePresenter();
    }

    protected IWaterfallSubscribePresenter<IWaterfallSubscribeView> createSubscribePresenter() {
        return new ClassifyPresenter();
    }

    /**
     * The cast holds because createPresenter always returns what createSubscribePresenter returns,
     * so an override must still return this presenter type.
     */
    @Override
    public void onClick(View v) {
        ((IWaterfallSubscribePresenter<IWaterfallSubscribeView>)getPresenter()).handleClick(v);
    }

    @Override
    public void hideSubscription() {
        subscriptionView.setVisibility(View.GONE);
    }

}
