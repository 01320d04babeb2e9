/*
 * Cursor-style view over a List of ActivityNewInfo, with no extra methods.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.ActivityNewInfo;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface ActivityNewListView extends CursorView<List<ActivityNewInfo>> {
}
