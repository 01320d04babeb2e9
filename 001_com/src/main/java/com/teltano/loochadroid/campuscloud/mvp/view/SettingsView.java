/*
 * Marker interface that adds nothing to EmptyDataLoadingView under its own name.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

public interface SettingsView extends EmptyDataLoadingView {
}
