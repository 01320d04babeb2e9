package com.teltano.loochadroid.vr;

/**
 * Which of the three control cubes the gaze rests on: the right one (next video), the center one
 * (play or pause) or the left one (replay). At most one is true.
 */
public class GazeResult {
    private final boolean right;
    private final boolean center;
    private final boolean left;

    public GazeResult(boolean right, boolean center, boolean left) {
        this.right = right;
        this.center = center;
        this.left = left;
    }

    /** On the right cube: go to the next video. */
    public boolean isOnRightCube() {
        return right;
    }

    /** On the center cube: play or pause. */
    public boolean isOnCenterCube() {
        return center;
    }

    /** On the left cube: start again. */
    public boolean isOnLeftCube() {
        return left;
    }
}
