// Stand-in for the GVR SDK's GvrView (Google VR, not served by any registry). The stereo renderer
// and head tracking are the SDK's engine and are not rebuilt: the view holds a GL surface that is
// never started, keeps the renderer and settings it is given, and reports a tap as the Cardboard
// trigger.
package com.google.vr.sdk.base;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;

public class GvrView extends FrameLayout {

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    private final CardboardViewApi cardboardViewApi;
    private StereoRenderer renderer;
    private Runnable triggerListener;

    public GvrView(Context context) {
        this(context, null);
    }

    public GvrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final GLSurfaceView surfaceView = new GLSurfaceView(context);
        addView(surfaceView);
        cardboardViewApi = new CardboardViewApi() {
            @Override
            public GLSurfaceView getGLSurfaceView() {
                return surfaceView;
            }
        };
        setOnClickListener(v -> {
            if (triggerListener != null) {
                triggerListener.run();
            }
        });
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public void setStereoModeEnabled(boolean enabled) {
    }

    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize,
                                    int stencilSize) {
        cardboardViewApi.getGLSurfaceView().setEGLConfigChooser(redSize, greenSize, blueSize, alphaSize,
                depthSize, stencilSize);
    }

    /** Returns whether async reprojection is on; this stand-in has none. */
    public boolean setAsyncReprojectionEnabled(boolean enabled) {
        return false;
    }

    public void setAlignmentMarkerEnabled(boolean enabled) {
    }

    public void setSettingsButtonEnabled(boolean enabled) {
    }

    public void setTransitionViewEnabled(boolean enabled) {
    }

    public void setDistortionCorrectionEnabled(boolean enabled) {
    }

    /** There is no head tracker to recenter. */
    public void recenterHeadTracker() {
    }

    void setOnCardboardTriggerListener(Runnable listener) {
        triggerListener = listener;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void shutdown() {
        if (renderer != null) {
            renderer.onRendererShutdown();
        }
    }
}
