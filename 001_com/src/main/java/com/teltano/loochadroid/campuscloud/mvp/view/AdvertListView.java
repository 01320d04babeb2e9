package com.teltano.loochadroid.campuscloud.mvp.view;

/**
 * A PagedListView of Object items.
 */
public interface AdvertListView extends PagedListView<Object> {

}
