package com.teltano.loochadroid.live.ratecontrol;

import com.teltano.loochadroid.live.ratemonitor.VideoSizeCalculator;

/**
 * Encoding settings of the live stream (size, frame rate, bit rates in kbit/s) and the display
 * size of a live view, measured as VideoSizeCalculator does.
 */
public class LiveSizeCalculator {

	public static int width = VideoSizeCalculator.defaultWidth;
	public static int height = VideoSizeCalculator.defaultHeight;
	public static int fps = VideoSizeCalculator.defaultFrameRate;
	public static int videoBitrate = 800;
	public static int audioBitrate = 48;

	/**
	 * @param mode the display mode of VideoSizeCalculator.measure
	 */
	public static LiveSize calculate(int mode, int widthMeasureSpec, int heightMeasureSpec, int videoWidth, int videoHeight) {
		VideoSizeCalculator.VideoSize size = VideoSizeCalculator.measure(mode, widthMeasureSpec, heightMeasureSpec, videoWidth, videoHeight);
		return new LiveSize(size.width, size.height);
	}

	public static class LiveSize extends VideoSizeCalculator.VideoSize {

		public LiveSize(int width, int height) {
			super(width, height);
		}
	}
}
