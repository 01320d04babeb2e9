package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.IViewDataLoading;
import java.util.ArrayList;

public interface NearbyClassmateView extends IViewDataLoading {
    /*CHECK*/ void showClassmates(ArrayList arg0);
}
