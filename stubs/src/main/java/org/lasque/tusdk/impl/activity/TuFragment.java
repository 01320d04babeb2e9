// Stand-in for TuSDK's TuFragment (photo-edit SDK, not served by any registry): base of the SDK's
// pages; its hub (progress and status messages) is a toast.
package org.lasque.tusdk.impl.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class TuFragment extends Fragment {
    private int rootViewLayoutId;
    private Toast hub;

    public void setRootViewLayoutId(int layoutId) {
        rootViewLayoutId = layoutId;
    }

    public int getRootViewLayoutId() {
        return rootViewLayoutId;
    }

    private void hub(String message) {
        Context context = getContext();
        if (context == null || message == null) {
            return;
        }
        hubDismissRightNow();
        hub = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        hub.show();
    }

    public void hubStatus(String message) {
        hub(message);
    }

    public void hubSuccess(String message) {
        hub(message);
    }

    public void hubError(String message) {
        hub(message);
    }

    /** Shows how far a run over several items is (index counts from 0). */
    public void showProgress(int size, int index) {
        hub((index + 1) + "/" + size);
    }

    public void hubDismissRightNow() {
        if (hub != null) {
            hub.cancel();
            hub = null;
        }
    }
}
