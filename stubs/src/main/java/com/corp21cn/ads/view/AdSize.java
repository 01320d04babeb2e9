// Stand-in for the 21CN ad SDK (an ad service, not served by any registry).
package com.corp21cn.ads.view;

public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
