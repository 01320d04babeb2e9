/*
 * A cursor view over any DATA type that can also return a list of covers.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.CoverInfo;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface CoverListDataView<DATA> extends CursorView<DATA> {
	List<CoverInfo> getCovers();
}
