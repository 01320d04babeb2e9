package com.teltano.loochadroid.college.mvp.presenter;

import com.teltano.loochadroid.college.mvp.view.DetailView2;
import com.teltano.mvp.presenter.BasePresenter;
import com.teltano.mvp.presenter.ChatMessageSource;

/**
 * The presenter of a detail page: it pages through the comments of the item that the page's head
 * presenter loads, and hears from that head when the item is there.
 */
public interface DetailPresenter2<V extends DetailView2> extends ChatMessageSource<V>, BasePresenter<V>, HeadPresenter.OnLoadSpaceDetailListener {

    /**
     * Runs the head's presenter as a part of this one.
     */
    void bindHeadPresenter(HeadPresenter headPresenter);
}
