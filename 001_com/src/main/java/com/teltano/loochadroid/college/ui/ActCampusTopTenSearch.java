/*
 * Shows the top-ten player search page to logged-in users. The page has a titled header with a
 * back view, and a CampusTopTenSearchPlayers control as its body, which receives the lifecycle
 * calls.
 */
package com.teltano.loochadroid.college.ui;

import android.view.View;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.college.ui.control.CampusTopTenSearchPlayers;

@ActivityConfig(needLogin = true)
public class ActCampusTopTenSearch extends BaseCampusActivity {
    
    private CampusTopTenSearchPlayers playersControl;
    
    private CampusTitledHead headerView;
    

    @Override
    protected View createHeader() {
        // Built only once and returned again on later calls.
        if (headerView == null){
            headerView = new CampusTitledHead(this);
            headerView.initView();
            headerView.setTitle(R.string.top_ten_search_player);
            setBackView(headerView.getHeadHomeView());
        }
        return headerView;
    }

    @Override
    protected void createContent() {
        // The control is built once, but setBody still runs on every createContent call with the
        // same instance.
        if(playersControl == null){
            playersControl = new CampusTopTenSearchPlayers(this);
            playersControl.initControl(this);
        }
        setBody(playersControl);
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (playersControl != null) {
            playersControl.onResume();
        }
    }

    /**
     * The control is paused and destroyed before the base class handles the event, but on resume
     * it is resumed after.
     */
    @Override
    protected void onPause() {
        if (playersControl != null) {
            playersControl.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (playersControl != null) {
            playersControl.onDestroy();
        }
        super.onDestroy();
    }

}
