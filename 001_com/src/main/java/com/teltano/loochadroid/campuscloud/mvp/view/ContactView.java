package com.teltano.loochadroid.campuscloud.mvp.view;

/**
 * Has no members of its own, so its contract is exactly SpaceBaseView.
 */
public interface ContactView extends SpaceBaseView {
}
