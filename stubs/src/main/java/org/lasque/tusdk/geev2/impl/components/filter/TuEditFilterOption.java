// Stand-in for TuSDK's geev2 TuEditFilterOption (photo-edit SDK, not served by any registry). The
// filter settings are kept; the stand-in's filter page has no filters.
package org.lasque.tusdk.geev2.impl.components.filter;

import org.lasque.tusdk.modules.components.TuSdkComponentOption;

public class TuEditFilterOption extends TuSdkComponentOption<TuEditFilterFragment> {
    private boolean enableFilterConfig;
    private boolean enableFiltersHistory;
    private boolean enableOnlineFilter;

    public TuEditFilterOption() {
        super(TuEditFilterFragment.class);
    }

    public void setEnableFilterConfig(boolean enable) {
        enableFilterConfig = enable;
    }

    public void setEnableFiltersHistory(boolean enable) {
        enableFiltersHistory = enable;
    }

    public void setEnableOnlineFilter(boolean enable) {
        enableOnlineFilter = enable;
    }
}
