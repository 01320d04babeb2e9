/*
 * Generic CursorView base for paged lists whose items are updated or removed by durl keys and
 * queried by last position, last id and membership.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface PagedListView<E> extends CursorView<E> {
    void updateItem(String durl, int vt, String content, String reason);

    boolean removeItems(List<String> durl);

    E getData();

    int getLastPosition();

    String getLastItemId();

    boolean containsItem(String id);

}
