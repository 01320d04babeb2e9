package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.cachebean.CacheTheme;
import java.util.List;

public interface ThemeView extends IViewDataLoading {
    /*CHECK*/ void setResultData(List<CacheTheme> arg0);
}
