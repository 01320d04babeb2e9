// Stand-in for TuSDK's geev2 TuEditFilterFragment (photo-edit SDK, not served by any registry): the
// filter page; the SDK's filters are not rebuilt, so done gives the image back unchanged.
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFilterResultFragment;
import org.lasque.tusdk.modules.components.TuSdkComponent;

public class TuEditFilterFragment extends TuFilterResultFragment {

    public interface TuEditFilterFragmentDelegate extends TuSdkComponent.TuSdkComponentErrorListener {
        void onTuEditFilterFragmentEdited(TuEditFilterFragment fragment, TuSdkResult result);

        boolean onTuEditFilterFragmentEditedAsync(TuEditFilterFragment fragment, TuSdkResult result);
    }

    private TuEditFilterFragmentDelegate delegate;

    public void setDelegate(TuEditFilterFragmentDelegate delegate) {
        this.delegate = delegate;
        errorListener = delegate;
    }

    @Override
    protected void notifyResult(TuSdkResult result) {
        if (delegate != null && !delegate.onTuEditFilterFragmentEditedAsync(this, result)) {
            delegate.onTuEditFilterFragmentEdited(this, result);
        }
    }
}
