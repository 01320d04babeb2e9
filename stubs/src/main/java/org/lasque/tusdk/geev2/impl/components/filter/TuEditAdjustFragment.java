// Stand-in for TuSDK's geev2 TuEditAdjustFragment (photo-edit SDK, not served by any registry): the
// adjust page; the SDK's adjustments are not rebuilt, so done gives the image back unchanged.
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.impl.activity.TuFilterResultFragment;

public class TuEditAdjustFragment extends TuFilterResultFragment {
}
