package com.teltano.loochadroid.campuscloud.mvp.view;

/**
 * Has no members of its own, so its contract is the same as SpaceBaseView.
 */
public interface LikeView extends SpaceBaseView {
}
