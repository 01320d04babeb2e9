package com.teltano.mvp.view;

/**
 * A screen of the entertainment center; it shows the loading states of its data.
 */
public interface EntertainmentCenterView extends IViewDataLoading {
}
