/*
 * Declares the screen contract for a paged list of untyped Object items, adding per-position
 * check, state and count updates and removal by long id.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.campus.ActivityInfo;

public interface ActivityListView  extends PagedListView<Object> {
    void setActivity(final ActivityInfo info);

    void setItemChecked(int position, boolean request);

    void removeItem(long id);

    int getItemState(int position);

    void updateItemCount(int position,int count);

}
