// Stand-in for TuSDK's geev2 TuEditOption (photo-edit SDK, not served by any registry).
package org.lasque.tusdk.geev2.impl.components.edit;

import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutOption;
import org.lasque.tusdk.modules.components.TuSdkComponentOption;

public class TuEditOption extends TuSdkComponentOption<TuEditFragment> {
    private final TuEditTurnAndCutOption editCuterOption = new TuEditTurnAndCutOption();

    public TuEditOption() {
        super(TuEditFragment.class);
    }

    /** The settings of the page's cut step. */
    public TuEditTurnAndCutOption editCuterOption() {
        return editCuterOption;
    }

    @Override
    protected void configure(TuEditFragment fragment) {
        fragment.setRatioTypeList(editCuterOption.getRatioTypeList());
    }
}
