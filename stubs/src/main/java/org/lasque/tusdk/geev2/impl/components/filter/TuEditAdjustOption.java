// Stand-in for TuSDK's geev2 TuEditAdjustOption (photo-edit SDK, not served by any registry).
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.modules.components.TuSdkComponentOption;

public class TuEditAdjustOption extends TuSdkComponentOption<TuEditAdjustFragment> {
    public TuEditAdjustOption() {
        super(TuEditAdjustFragment.class);
    }
}
