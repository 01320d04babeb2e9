package com.teltano.mvp.presenter.content;

/**
 * The photo gallery's own presenter: the pager over the intent's files, counted by the page.
 */
public class CountPresenter extends MediaPagerPresenter {
}
