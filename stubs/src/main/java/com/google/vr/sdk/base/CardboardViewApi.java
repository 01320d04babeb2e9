// Stand-in for the GVR SDK's CardboardViewApi (Google VR, not served by any registry): the GL
// surface behind a GvrView.
package com.google.vr.sdk.base;

import android.opengl.GLSurfaceView;

public interface CardboardViewApi {
    GLSurfaceView getGLSurfaceView();
}
