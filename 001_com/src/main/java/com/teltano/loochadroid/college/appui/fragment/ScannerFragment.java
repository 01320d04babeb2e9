package com.teltano.loochadroid.college.appui.fragment;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltano.loochadroid.loader.DecodeCallback;

/**
 * Stand-in for the camera preview of the QR code scanner: the camera is a device, so this shows an
 * empty preview area and decodes nothing. The flash light is the camera's torch.
 */
public class ScannerFragment extends Fragment {
    private DecodeCallback decodeCallback;
    private boolean flashLightOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public boolean isFlashLightOn() {
        return flashLightOn;
    }

    /**
     * Throws when the device has no torch to switch.
     */
    public void setFlashLight(boolean on) throws Exception {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throw new UnsupportedOperationException("no torch control");
        }
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        for (String id : manager.getCameraIdList()) {
            Boolean hasFlash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            if (Boolean.TRUE.equals(hasFlash)) {
                manager.setTorchMode(id, on);
                flashLightOn = on;
                return;
            }
        }
        throw new UnsupportedOperationException("no flash light");
    }

    /**
     * The preview resumes after delayMillis; with no camera there is no frame to decode.
     */
    public void restartPreviewAfterDelay(long delayMillis) {
    }
}
