/*
 * Declares a cursor-style view fed a List of AwardHistory records, with a separate award loading
 * toggle.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.pay.AwardHistory;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface AwardHistoryView extends CursorView<List<AwardHistory>> {
    void setAwardLoading(boolean isLoading);
}
