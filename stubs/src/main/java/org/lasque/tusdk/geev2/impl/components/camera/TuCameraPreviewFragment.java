// Stand-in for TuSDK's geev2 TuCameraPreviewFragment (photo-edit SDK, not served by any registry):
// the page that would show a capture; the stand-in has no camera.
package org.lasque.tusdk.geev2.impl.components.camera;

import org.lasque.tusdk.impl.activity.TuFragment;

public class TuCameraPreviewFragment extends TuFragment {
}
