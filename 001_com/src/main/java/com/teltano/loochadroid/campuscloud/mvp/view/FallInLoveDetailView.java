package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import java.util.List;

public interface FallInLoveDetailView extends IViewDataLoading {
    /*CHECK*/ void setCurrentIndex(int arg0);
    /*CHECK*/ void setViewMode(int arg0);
    /*CHECK*/ void showPhotoUrls(List<String> arg0);
    /*CHECK*/ void showPreview(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, int arg9, String arg10, int arg11);
}
