/*
 * A cursor view fed with wallet history lists, which can also show one history item and set its
 * own loading flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.pay.WalletHistory;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface WalletHistoryView extends CursorView<List<WalletHistory>> {
	void showHistoryItem(WalletHistory walletHistory);

	void setHistoryLoading(boolean isLoading);
}
