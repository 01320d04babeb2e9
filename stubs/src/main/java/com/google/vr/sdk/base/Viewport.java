// Stand-in for the GVR SDK's Viewport (Google VR, not served by any registry).
package com.google.vr.sdk.base;

public class Viewport {
}
