package com.teltano.loochadroid.college.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;

/**
 * The strip of friends to @-mention under an editor.
 */
public interface IAtFriendsView extends IViewDataLoading {
}
