/*
 * Computes a video view's width and height from a display mode, the parent's MeasureSpecs and the
 * video's own size, and returns them in an immutable VideoSize. The public static defaults are
 * settable but are not read by measure.
 */
package com.teltano.loochadroid.live.ratemonitor;

import android.view.View;

public class VideoSizeCalculator {

	public static int maxWidth = 800;
	public static int defaultWidth = 640, defaultHeight = 480;
	public static int defaultFrameRate = 25;
	public static int bufferSize = 48;  //缓冲大小
	/**
	 * 根据显示模式和 MeasureSpec 计算视频的显示尺寸
	 */
	public static VideoSize measure(int mode, int dw, int dh, int videoWidth, int videoHeight) {
		// Fallback used when either video dimension is 0 or less. View.getDefaultSize keeps the
		// video size for UNSPECIFIED and takes the spec size for AT_MOST and EXACTLY.
		int widthSpecSize = View.getDefaultSize(videoWidth, dw);
		int heightSpecSize = View.getDefaultSize(videoHeight, dh);
		// Mode 0 ignores the specs completely, even when the video size is 0.
		if (mode == 0) {
			// simply use the video size
			widthSpecSize = videoWidth;
			heightSpecSize = videoHeight;
		} else if (videoWidth > 0 && videoHeight > 0) {
			// a. video smaller than screen -> scale to fill screen
			// b. video bigger than screen -> scale down to enclosed in screen
			int widthSpecMode = View.MeasureSpec.getMode(dw);
			int heightSpecMode = View.MeasureSpec.getMode(dh);
			widthSpecSize = View.MeasureSpec.getSize(dw);
			heightSpecSize = View.MeasureSpec.getSize(dh);

			if (widthSpecMode == View.MeasureSpec.EXACTLY
					&& heightSpecMode == View.MeasureSpec.EXACTLY) {
				float specAspectRatio = (float) widthSpecSize
						/ (float) heightSpecSize;
				float displayAspectRatio;
				switch (mode) {
				case 3: // AR 16:9
					displayAspectRatio = 16.0f / 9.0f;
					break;
				case 4: // AR 4:3
					displayAspectRatio = 4.0f / 3.0f;
					break;
				default:
					displayAspectRatio = (float) videoWidth / (float) videoHeight;
					break;
				}
                switch (mode) {
                case 1: //按视频比例适应屏幕
                	// Fits inside the spec. A 16:9 video (ratio 1.78) in a 1080x1080 spec is
                	// wider, so height becomes 1080 / 1.78 = 607.
                	if (displayAspectRatio > specAspectRatio) {
						heightSpecSize = (int) ((float) widthSpecSize / displayAspectRatio);
					}  else {
						widthSpecSize = (int) ((float) heightSpecSize * displayAspectRatio);
					}
					break;
                case 2: // FULL_SCREEN
					float originalAspectRatio = displayAspectRatio;
					// Fills the spec and lets the video overflow. The same 16:9 video in 1080x1080
					// keeps height 1080 and widens to 1920.
					if (originalAspectRatio > specAspectRatio) {
						widthSpecSize = (int) ((float) heightSpecSize * originalAspectRatio);
					}  else {
						heightSpecSize = (int) ((float) widthSpecSize / originalAspectRatio);
					}
					break;
				case 3: // 16:9
				case 4: // 4:3
					if (displayAspectRatio > specAspectRatio) {
						heightSpecSize = (int) ((float) widthSpecSize / displayAspectRatio);
					} else {
						widthSpecSize = (int) ((float) heightSpecSize * displayAspectRatio);
					}
					break;
				default: // MATCH_PARENT
					break;
				}
			} else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
				// Width is fixed, so height follows the video aspect, capped by an AT_MOST height;
				// integer division truncates.
				int height = widthSpecSize * videoHeight / videoWidth;
				if (heightSpecMode == View.MeasureSpec.AT_MOST
						&& height > heightSpecSize) {
					height = heightSpecSize;
				}
				heightSpecSize = height;
			} else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
				int width = heightSpecSize * videoWidth / videoHeight;
				if (widthSpecMode == View.MeasureSpec.AT_MOST
						&& width > widthSpecSize) {
					width = widthSpecSize;
				}
				widthSpecSize = width;
			} else {
				int width;
				// Neither side is exact, so the native video size is used, shrunk first to an
				// AT_MOST height and then to an AT_MOST width.
				if (heightSpecMode == View.MeasureSpec.AT_MOST
						&& videoHeight > heightSpecSize) {
					width = heightSpecSize * videoWidth / videoHeight;
				} else {
					heightSpecSize = videoHeight;
					width = videoWidth;
				}

				if (widthSpecMode == View.MeasureSpec.AT_MOST
						&& width > widthSpecSize) {
					heightSpecSize = widthSpecSize * videoHeight / videoWidth;
				} else {
					widthSpecSize = width;
				}
			}
		} else {
			// no size yet, just adopt the default sizes
		}
		return new VideoSize(widthSpecSize, heightSpecSize);
	}

	public static class VideoSize {
		public final int width;
		public final int height;

		public VideoSize(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}
}
