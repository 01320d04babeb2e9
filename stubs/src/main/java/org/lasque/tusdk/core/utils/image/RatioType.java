// Stand-in for TuSDK's RatioType (photo-edit SDK, not served by any registry): crop ratios as
// bit flags; 1 is the image's own ratio.
package org.lasque.tusdk.core.utils.image;

public class RatioType {
    private static final int[] TYPES = {2, 4, 8, 16, 32, 64, 128};
    private static final float[] RATIOS = {1f, 2f / 3, 3f / 4, 9f / 16, 3f / 2, 4f / 3, 16f / 9};

    public static final int[] defaultRatioTypes = {1, 2, 4, 8, 16, 32, 64, 128};

    /** The type of the ratio nearest to width/height. */
    public static int radioType(float ratio) {
        int best = 0;
        for (int i = 1; i < RATIOS.length; i++) {
            if (Math.abs(RATIOS[i] - ratio) < Math.abs(RATIOS[best] - ratio)) {
                best = i;
            }
        }
        return TYPES[best];
    }

    /** width/height of a type; 0 for the image's own ratio. */
    public static float ratio(int type) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == type) {
                return RATIOS[i];
            }
        }
        return 0;
    }
}
