// Stand-in for TuSDK's geev2 TuEditMultipleComponentOption (photo-edit SDK, not served by any
// registry): the settings of the multi-image edit page.
package org.lasque.tusdk.geev2.impl.components;

import org.lasque.tusdk.geev2.impl.components.edit.TuEditMultipleFragment;
import org.lasque.tusdk.modules.components.TuSdkComponentOption;
import org.lasque.tusdk.modules.components.edit.TuEditActionType;

import java.util.ArrayList;
import java.util.List;

public class TuEditMultipleComponentOption {
    private int maxEditImageCount = 9;
    private boolean enableAppendImage = true;
    private boolean enableAlwaysSaveEditResult;
    private final EditMultipleOption editMultipleOption = new EditMultipleOption();

    public class EditMultipleOption extends TuSdkComponentOption<TuEditMultipleFragment> {
        private final List<TuEditActionType> disabledModules = new ArrayList<TuEditActionType>();

        EditMultipleOption() {
            super(TuEditMultipleFragment.class);
        }

        /** Hides the entry of an edit step. */
        public void disableModule(TuEditActionType type) {
            disabledModules.add(type);
        }

        @Override
        protected void configure(TuEditMultipleFragment fragment) {
            fragment.setEnableAppendImage(enableAppendImage);
            for (TuEditActionType type : disabledModules) {
                fragment.disableModule(type);
            }
        }
    }

    public EditMultipleOption editMultipleOption() {
        return editMultipleOption;
    }

    public void setMaxEditImageCount(int count) {
        maxEditImageCount = count;
    }

    public int getMaxEditImageCount() {
        return maxEditImageCount;
    }

    public void setEnableAppendImage(boolean enable) {
        enableAppendImage = enable;
    }

    public void setEnableAlwaysSaveEditResult(boolean enable) {
        enableAlwaysSaveEditResult = enable;
    }
}
