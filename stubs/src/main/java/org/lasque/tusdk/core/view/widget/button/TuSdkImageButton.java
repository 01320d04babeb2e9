// Stand-in for TuSDK's TuSdkImageButton (photo-edit SDK, not served by any registry).
package org.lasque.tusdk.core.view.widget.button;

import android.content.Context;
import android.widget.ImageView;

public class TuSdkImageButton extends ImageView {
    public TuSdkImageButton(Context context) {
        super(context);
    }
}
