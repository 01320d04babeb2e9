package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import java.util.List;

public interface VoteView extends ListLoadingView {
    void setTitle(String title);
    /*CHECK*/ void setVoteInfo(String arg0, boolean arg1);
    /*CHECK*/ void showData(List arg0, boolean arg1);
}
