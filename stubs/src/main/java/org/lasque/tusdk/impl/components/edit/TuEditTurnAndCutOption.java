// Stand-in for TuSDK's TuEditTurnAndCutOption (photo-edit SDK, not served by any registry). The
// filter settings are kept; the stand-in's pages have no filters.
package org.lasque.tusdk.impl.components.edit;

import org.lasque.tusdk.core.struct.TuSdkSize;
import org.lasque.tusdk.modules.components.TuSdkComponentOption;

public class TuEditTurnAndCutOption extends TuSdkComponentOption<TuEditTurnAndCutFragment> {
    private TuSdkSize cutSize;
    private int[] ratioTypeList;
    private boolean enableFilters;
    private boolean enableFiltersHistory;
    private boolean enableOnlineFilter;
    private boolean displayFiltersSubtitles;
    private boolean showResultPreview;

    public TuEditTurnAndCutOption() {
        super(TuEditTurnAndCutFragment.class);
    }

    public void setCutSize(TuSdkSize size) {
        cutSize = size;
    }

    /** The crop ratios offered (RatioType values). */
    public void setRatioTypeList(int[] types) {
        ratioTypeList = types;
    }

    public int[] getRatioTypeList() {
        return ratioTypeList;
    }

    public void setEnableFilters(boolean enable) {
        enableFilters = enable;
    }

    public void setEnableFiltersHistory(boolean enable) {
        enableFiltersHistory = enable;
    }

    public void setEnableOnlineFilter(boolean enable) {
        enableOnlineFilter = enable;
    }

    public void setDisplayFiltersSubtitles(boolean display) {
        displayFiltersSubtitles = display;
    }

    public void setShowResultPreview(boolean show) {
        showResultPreview = show;
    }

    @Override
    protected void configure(TuEditTurnAndCutFragment fragment) {
        fragment.setCutSize(cutSize);
    }
}
