/*
 * EmptyDataLoadingView with one added hook that shows the timeline.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

public interface TimelineView extends EmptyDataLoadingView {

    void showTimeline();
}
