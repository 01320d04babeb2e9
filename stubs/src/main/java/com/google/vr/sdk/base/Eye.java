// Stand-in for the GVR SDK's Eye (Google VR, not served by any registry): the view and projection
// of one eye. Without head tracking both eyes look straight ahead.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class Eye {
    private final float[] eyeView = new float[16];
    private final float fovDegrees;
    private final float aspect;

    public Eye(float fovDegrees, float aspect) {
        Matrix.setIdentityM(eyeView, 0);
        this.fovDegrees = fovDegrees;
        this.aspect = aspect;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    public float[] getPerspective(float zNear, float zFar) {
        float[] perspective = new float[16];
        Matrix.perspectiveM(perspective, 0, fovDegrees, aspect, zNear, zFar);
        return perspective;
    }
}
