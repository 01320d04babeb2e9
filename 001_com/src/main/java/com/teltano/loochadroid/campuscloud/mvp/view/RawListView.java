/*
 * Cursor-style view whose data is a raw List, adding no methods.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface RawListView extends CursorView<List> {
}
