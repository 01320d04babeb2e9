/*
 * Binds ThemeDataView to CacheThemeDetail and CacheThemeComment and adds an editable query, a
 * second loading hide, a title, and theme lists that are shown or appended with a reversed flag.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheTheme;
import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;

import java.util.List;

public interface ThemeDetailView extends ThemeDataView<CacheThemeDetail, CacheThemeComment> {
	boolean isEditable();
	void hideLoading2();
	void showThemes(List<CacheTheme> themes);
	void appendThemes(List<CacheTheme> themes,boolean isReversed);
	void showTitle(String title);
}
