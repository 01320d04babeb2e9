package com.teltano.loochadroid.circle.presenter;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.circle.view.ComplaintView;
import com.teltano.mvp.presenter.Presenter;

import java.util.ArrayList;

/**
 * Reports the chosen users, with a description and pictures.
 */
public interface ReportMembersContract<V extends ComplaintView> extends Presenter<V> {
    void submitReport(String desc, ArrayList<CacheFile> list);
}
