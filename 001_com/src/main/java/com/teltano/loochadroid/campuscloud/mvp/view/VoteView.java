package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import java.util.List;
import com.teltano.loochadroid.model.server.campus.Visitor;

public interface VoteView extends ListLoadingView {
    void setTitle(String title);

    void appendVisitors(List<Visitor> visitorList, boolean append);
    void initAdapter(String ownerId, boolean vote);
}
