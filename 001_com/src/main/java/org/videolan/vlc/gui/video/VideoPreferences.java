/*
 * Holds the shared-preferences file name and the key for the video resume time.
 */
package org.videolan.vlc.gui.video;

public class VideoPreferences {
	public final static String NAME = "VlcSharedPreferences";
	public final static String VIDEO_RESUME_TIME = "VideoResumeTime";
}
