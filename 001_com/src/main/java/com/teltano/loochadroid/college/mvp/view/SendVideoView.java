package com.teltano.loochadroid.college.mvp.view;

import com.teltano.loochadroid.campuscloud.mvp.view.SettingsView;

/**
 * The screen that previews a recorded video before it is published.
 */
public interface SendVideoView extends SettingsView {
}
