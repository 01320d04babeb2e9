/*
 * Cursor-style view over UserNearBy lists that also shows a user count and returns its current
 * list.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.UserNearBy;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface NearbyUserView2 extends CursorView<List<UserNearBy>> {

    void setUserCount(int count);

    List<UserNearBy> getNearbyUsers();
}
