/*
 * Fixes ThemeDataView's type parameters to CacheThemeDetail and CacheThemeComment and adds a
 * classify setter and a switch enabling comments.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheThemeComment;
import com.teltano.loochadroid.cachebean.CacheThemeDetail;
import com.teltano.loochadroid.model.server.campus.SmallClassify;

public interface ThemeCommentView extends ThemeDataView<CacheThemeDetail, CacheThemeComment> {
	void setClassify(SmallClassify classify);
	void setCommentEnabled(boolean isEnabled);
}
