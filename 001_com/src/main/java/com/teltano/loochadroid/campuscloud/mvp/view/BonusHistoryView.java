/*
 * Cursor-style view whose data is a single BonusHistorys object.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.pay.BonusHistorys;
import com.teltano.mvp.view.CursorView;

public interface BonusHistoryView extends CursorView<BonusHistorys> {
}
