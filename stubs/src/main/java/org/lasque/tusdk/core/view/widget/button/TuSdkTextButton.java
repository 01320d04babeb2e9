// Stand-in for TuSDK's TuSdkTextButton (photo-edit SDK, not served by any registry).
package org.lasque.tusdk.core.view.widget.button;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import org.lasque.tusdk.core.view.widget.TuSdkNavigatorBar;

public class TuSdkTextButton extends TextView implements TuSdkNavigatorBar.NavigatorBarButtonInterface {
    public TuSdkTextButton(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }
}
