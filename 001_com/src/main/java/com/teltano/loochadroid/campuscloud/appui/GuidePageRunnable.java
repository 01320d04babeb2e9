/*
 * Deferred task that asks ActGuide to play the video at the position captured at creation.
 */
package com.teltano.loochadroid.campuscloud.appui;

final class GuidePageRunnable implements Runnable {

    private final ActGuide guide;
    /**
     * Fixed when created, so a page change before the task runs does not change which position is
     * played.
     */
    private final int position;

    private GuidePageRunnable(ActGuide guide, int position) {
        this.guide = guide;
        this.position = position;
    }

    public static Runnable create(ActGuide guide, int position) {
        return new GuidePageRunnable(guide, position);
    }

    @Override
    public void run() {
        guide.playVideo(position);
    }
}
