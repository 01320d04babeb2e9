// Stand-in for TuSDK's TuSdkSize (photo-edit SDK, not served by any registry).
package org.lasque.tusdk.core.struct;

public class TuSdkSize {
    public int width;
    public int height;

    public TuSdkSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
