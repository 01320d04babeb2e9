/*
 * Keeps CursorView's type parameter open as DATA and adds a no-argument reloadData call.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.CursorView;

public interface ResultDataView<DATA> extends CursorView<DATA> {
  public void reloadData();
}
