// Stand-in for the GVR SDK's HeadTransform (Google VR, not served by any registry). There is no
// head tracker, so the head looks straight ahead: an identity view and quaternion.
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class HeadTransform {

    public void getHeadView(float[] headView, int offset) {
        Matrix.setIdentityM(headView, offset);
    }

    public void getQuaternion(float[] quaternion, int offset) {
        quaternion[offset] = 0;
        quaternion[offset + 1] = 0;
        quaternion[offset + 2] = 0;
        quaternion[offset + 3] = 1;
    }
}
