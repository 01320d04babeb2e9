package com.teltano.loochadroid.campuscloud.mvp.view;

/**
 * Extends the raw PagedListView, so getData returns Object and generic type checks are lost.
 */
public interface AdvertListView extends PagedListView {

}
