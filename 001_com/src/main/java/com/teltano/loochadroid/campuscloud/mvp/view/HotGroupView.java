package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import java.util.List;

public interface HotGroupView extends IViewDataLoading {
    void setHotGroupView(List<GroupRecommend> groups);
}
