package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.cachebean.CacheTheme;
import java.util.List;

public interface ThemeResultView extends IViewDataLoading {
    void setResultData(List<CacheTheme> themes);
}
