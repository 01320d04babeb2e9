/*
 * Cursor-style view whose data type is a List of ActivityJudgeInfo, adding no methods.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.ActivityJudgeInfo;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface ActivityJudgeListView extends CursorView<List<ActivityJudgeInfo>> {
}
