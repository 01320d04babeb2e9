/*
 * A waterfall screen driven by a SubscriptionPresenter, with the subscription button hidden.
 * createPresenter passes the work to createSubjectPresenter, so a subclass can supply another
 * presenter by overriding that one method.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.mvp.view.SubscriptionView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ISubscriptionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SubscriptionPresenter;
import com.teltano.mvp.presenter.IDataPresenter;

public class ActWaterfallSubject extends ActWaterfallBase implements View.OnClickListener, SubscriptionView {

    @Override
    protected IDataPresenter createPresenter() {
        return createSubjectPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must follow super.onCreate, which is where subscriptionView is looked up; before
        // that the field is still null.
        subscriptionView.setVisibility(View.GONE);
    }

    protected ISubscriptionPresenter<SubscriptionView> createSubjectPresenter() {
        return new SubscriptionPresenter();
    }

}
