/*
 * Cursor-style view over a List of CacheTheme, adding no methods.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface ThemeListView extends CursorView<List<CacheTheme>> {
}
