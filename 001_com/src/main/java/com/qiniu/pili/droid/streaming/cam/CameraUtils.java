/*
 * Picks camera preview sizes and frame-rate ranges from what Camera.Parameters reports.
 * choosePreviewSize drives the main path: it narrows the supported sizes with filterByRatio,
 * orders them by area with sortBySize, then takes the smallest, middle or largest entry by level.
 * The filter and select helpers remove rejected entries from the list they are given, in place, so
 * a caller that still needs the full list must pass a copy. Ratio checks share getRatioValue and a
 * tolerance of 0.05, and isIncompatibleSize rejects sizes found in the static incompatibleSizes
 * list.
 */
package com.qiniu.pili.droid.streaming.cam;

import android.hardware.Camera;
import android.util.Log;

import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.common.e;
import com.teltano.loochadroid.runtime.StorageConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 选择合适的摄像头参数
 */

public class CameraUtils {
    /**
     * Sizes rejected by isIncompatibleSize whatever their ratio; filled once by the static block
     * and only read after that.
     */
    private static final List<e> incompatibleSizes = new ArrayList<>();
    static {
        incompatibleSizes.add(new e(1184, 666));
    }

    public static Camera.Size choosePreviewSize(Camera.Parameters parameters, CameraStreamingSetting.PREVIEW_SIZE_RATIO ratioMode, CameraStreamingSetting.PREVIEW_SIZE_LEVEL sizeLevel) {
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
        supportedPreviewSizes = filterByRatio(supportedPreviewSizes, ratioMode);
        supportedPreviewSizes = sortBySize(supportedPreviewSizes);
        for (Camera.Size size : supportedPreviewSizes) {
            Log.i("CameraUtils", "after filter size.w:" + size.width + ", size.h:" + size.height);
        }
        // Every size can be filtered out, and then parameters is returned to the caller without a
        // preview size being set.
        if (supportedPreviewSizes.isEmpty()) {
            return null;
        }
        int index = 0, length = supportedPreviewSizes.size();
        switch (sizeLevel) {
            case SMALL:
                index = 0;
                break;
            case MEDIUM: {
                // The empty case has already returned, so length is at least 1 here and the 0
                // branch is not reached. For length 5 the index is 2; for length 4 it is 3 / 2 =
                // 1, the lower of the two middle entries.
                index = (length - 1) >= 0 ? (length - 1) / 2 : 0;
                break;
            }
            case LARGE:
                index = length - 1;
                break;
            default:
                throw new IllegalArgumentException("cannot support level:" + sizeLevel);
        }
        Camera.Size size = supportedPreviewSizes.get(index);
        Log.i("CameraUtils", "preview size width:" + size.width + ",height:" + size.height);
        Log.i("CameraUtils", "preview size 1 width:" + StorageConfig.defaultHeight + ",height:" + StorageConfig.defaultWidth);
        // the preview size set on the camera comes from the configured defaults, not from the chosen size
        parameters.setPreviewSize(StorageConfig.defaultHeight, StorageConfig.defaultWidth);
        return size;
    }

    public static List<Camera.Size> sortBySize(List<Camera.Size> sizes) {
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size, Camera.Size t1) {
                 // Sorts ascending by pixel area, so index 0 holds the smallest size; 640x480
                 // (307200) comes before 1280x720 (921600).
                 return size.width * size.height - t1.width * t1.height;
            }
        });
        return sizes;
    }

    public static double getRatioValue(CameraStreamingSetting.PREVIEW_SIZE_RATIO ratioMode) {
        double ratio;
        switch (ratioMode) {
            case RATIO_4_3:
                ratio = 4.0 / 3.0;
                break;
            case RATIO_16_9:
                ratio = 16.0 / 9.0;
                break;
            default:
                throw new IllegalArgumentException("cannot support ratio:" + ratioMode);
        }
        return ratio;
    }

    public static boolean isAlignedSize(Camera.Size size) {
        // Both sides must be multiples of 16: 1280x720 passes, but 1184x666 fails because 666 % 16
        // is 10.
        return size != null && size.width % 16 == 0 && size.height % 16 == 0;
    }

    /**
     * Keeps only aligned sizes whose height equals the width argument and removes all others from
     * sizes. Among the kept sizes it returns the one whose width/height is nearest the target
     * ratio, or null if none is kept.
     */
    public static Camera.Size findClosestSize(List<Camera.Size> sizes, CameraStreamingSetting.PREVIEW_SIZE_RATIO ratioMode, int width) {
        Camera.Size closestSize = null;
        if (sizes == null) {
            return closestSize;
        }
        double ratio = getRatioValue(ratioMode);
        double minDiff = Double.MAX_VALUE;
        for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator.hasNext(); ) {
            Camera.Size size = iterator.next();
            if (size.height == width && isAlignedSize(size)) {
                double diff = Math.abs(ratio - (double) size.width / size.height);
                // The comparison is strict, so on a tie the earlier entry in list order stays
                // chosen.
                if (diff < minDiff) {
                    closestSize = size;
                    minDiff = diff;
                }
            } else {
                iterator.remove();
            }
        }
        return closestSize;
    }

    public static Camera.Size selectSizeByRatioAndHeight(List<Camera.Size> sizes, CameraStreamingSetting.PREVIEW_SIZE_RATIO ratioMode, int height) {
        Camera.Size size = null;
        if (sizes != null) {
            double ratioValue = getRatioValue(ratioMode);
            for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator.hasNext(); ) {
                Camera.Size candidate = iterator.next();
                // No ranking takes place here. Each candidate that passes the height, alignment,
                // 0.05 ratio and incompatibility tests overwrites size, so the last passing entry
                // in list order is returned. Failing entries are removed from sizes.
                if (candidate.height == height && isAlignedSize(candidate) && Math.abs((double) candidate.width / candidate.height - ratioValue) <= 0.05 &&
                        // 过滤掉兼容性问题的size
                        !isIncompatibleSize(candidate)) {
                    size = candidate;
                } else {
                    iterator.remove();
                }
            }
        }
        return size;
    }

    // 根据比例筛选 size
    public static List<Camera.Size> filterByRatio(List<Camera.Size> sizes, CameraStreamingSetting.PREVIEW_SIZE_RATIO ratioMode) {
        if (sizes == null) {
            return null;
        }
        double ratioValue = getRatioValue(ratioMode);
        for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator.hasNext(); ) {
            Camera.Size size = iterator.next();
            Log.i("CameraUtils", "size.width:" + size.width + ",size.height:" + size.height);
            // A size stays if its width/height is within 0.05 of the target. For RATIO_16_9 (about
            // 1.778), 1280x720 gives 1.778 and stays, while 640x480 gives 1.333 and is removed.
            boolean filter = (Math.abs((double) size.width / size.height - ratioValue) <= 0.05 &&
                    // 过滤掉兼容性问题的size
                    !isIncompatibleSize(size));
            if (!filter) {
                iterator.remove();
            }

        }
        return sizes;
    }

    public static List<Camera.Size> filterByMaxHeight(List<Camera.Size> sizes, int height) {
        if (sizes == null) {
            return null;
        }
        boolean filter;
        for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator.hasNext(); ) {
            Camera.Size size = iterator.next();
            // Keeps only aligned sizes strictly taller than height; a size exactly equal to height
            // is removed.
            filter = (size.height > height && isAlignedSize(size));
            if (!filter) {
                iterator.remove();
            }

        }
        return sizes;
    }

    public static List<Camera.Size> filterByMinHeight(List<Camera.Size> sizes, int height) {
        if (sizes == null) {
            return null;
        }
        boolean filter;
        for (Iterator<Camera.Size> iterator = sizes.iterator(); iterator.hasNext(); ) {
            Camera.Size size = iterator.next();
            // Keeps only aligned sizes strictly shorter than height; equal heights are removed, as
            // in filterByMaxHeight.
            filter = (size.height < height && isAlignedSize(size));
            if (!filter) {
                iterator.remove();
            }

        }
        return sizes;
    }

    private static boolean isIncompatibleSize(Camera.Size size) {
        for (e resolution : incompatibleSizes) {
            // A size counts as incompatible only when both dimensions match an entry's a() and b()
            // values exactly.
            if (size.width == resolution.a() && size.height == resolution.b()) {
                Log.i("CameraUtils", "Incompatible size just remove it.");
                return true;
            }
        }
        return false;
    }

    public static int chooseFpsRange(Camera.Parameters parameters, int targetFps) {
        List<int[]> supportedPreviewFpsRanges = parameters.getSupportedPreviewFpsRange();
        for (int[] entry : supportedPreviewFpsRanges) {
            Log.i("CameraUtils", "entry: " + entry[0] + " - " + entry[1]);
        }
        for (int[] entry : supportedPreviewFpsRanges) {
            Log.d("CameraUtils", "entry: " + entry[0] + " - " + entry[1]);
            // Only a fixed range, with min and max both equal to targetFps, counts as a match; it
            // is applied to parameters and its value returned. Android reports these ranges scaled
            // by 1000, so targetFps must use the same scale, e.g. 30000 for 30 fps.
            if (entry[0] == entry[1] && entry[0] == targetFps) {
                Log.i("CameraUtils", "choose entry: " + entry[0] + " - " + entry[1]);
                parameters.setPreviewFpsRange(entry[0], entry[1]);
                return entry[0];
            }
        }
        // The fallback leaves parameters unchanged and reads the current range instead. A fixed
        // range returns its own value; otherwise the result is half the upper bound, so [15000,
        // 30000] yields 15000.
        int[] tmp = new int[2];
        parameters.getPreviewFpsRange(tmp);
        int guess;
        if (tmp[0] == tmp[1]) {
            guess = tmp[0];
        } else {
            guess = tmp[1] / 2;
        }
        Log.d("CameraUtils", "Couldn't find match for " + targetFps + ", using " + guess);
        return guess;
    }

    public static CameraStreamingSetting.PREVIEW_SIZE_RATIO getRatioBySize(int width, int height) {
        CameraStreamingSetting.PREVIEW_SIZE_RATIO ratioMode;
        Log.i("CameraUtils", "getRatioBySize width:" + width + ",height:" + height);
        double ratio = (double) width / height;
        // 4:3 is tested first. The two targets (1.333 and 1.778) lie far apart, so at most one can
        // match within 0.05. 1920x1080 gives 1.778 and maps to RATIO_16_9, while 1920x1200 gives
        // 1.6 and throws.
        if (Math.abs(ratio - 4.0 / 3.0) <= 0.05) {
            ratioMode = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_4_3;
        } else if (Math.abs(ratio - 16.0 / 9.0) <= 0.05) {
            ratioMode = CameraStreamingSetting.PREVIEW_SIZE_RATIO.RATIO_16_9;
        } else {
            throw new IllegalArgumentException("unsupported ratio");
        }
        return ratioMode;
    }
}
