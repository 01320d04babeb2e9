// Stand-in for TuSDK's TuAnimType (photo-edit SDK, not served by any registry): page transitions.
package org.lasque.tusdk.impl;

public enum TuAnimType {
    fade(android.R.anim.fade_in, android.R.anim.fade_out);

    private final int enterAnim;
    private final int exitAnim;

    TuAnimType(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }
}
