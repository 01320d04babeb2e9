/*
 * Shows one of three live pages chosen by an integer tab type in the fragment's arguments, and
 * passes start and stop on to that page's presenter. The third tab is built and started only for a
 * logged-in user. For a logged-out user on that tab, becoming visible opens the login page, and
 * each resume posts an event string on the default EventBus.
 */
package com.teltano.loochadroid.fragment;

import android.os.Bundle;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.live.mvp.view.impl.CampusLiveRecommendView;
import com.teltano.loochadroid.live.mvp.view.impl.LiveMineView;
import com.teltano.loochadroid.live.mvp.view.impl.LiveNewView;
import com.teltano.loochadroid.util.CampusActivityManager;

import org.greenrobot.eventbus.EventBus;

public class LiveTabFragment extends BaseFragment {
    private int tabType;

    public static LiveTabFragment newInstance(int tabType) {
        LiveTabFragment f = new LiveTabFragment();
        Bundle args = new Bundle();
        args.putSerializable("LiveTabFragment", tabType);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The boxed Integer stored by newInstance is read back with getInt. Without arguments
            // the type stays 0, the recommend page.
            tabType = getArguments().getInt("LiveTabFragment");
        }
        loadTabContent(tabType);
    }

    protected void loadTabContent(int tabType) {
        if (tabType == 0) {
            setView(new CampusLiveRecommendView(getContext()));
        } else if (tabType == 1) {
            setView(new LiveNewView(getContext()));
        } else if (tabType == 2 && LoochaCookie.isLoggedIn()) {
            setView(new LiveMineView(getContext()));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(view != null && view.getPresenter() != null){
            // On tab 2 the presenter starts only while logged in, even if a view was built during
            // an earlier login.
            if(tabType == 2){
                if(LoochaCookie.isLoggedIn())
                view.getPresenter().onStart();
            }else {
                view.getPresenter().onStart();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(view != null && view.getPresenter() != null)
            view.getPresenter().onStop();
    }

    @Override
    protected void onUserVisible() {
        super.onUserVisible();
        // The login page is opened only once the view has been created; earlier visibility does
        // nothing.
        if(viewCreated){
            if(tabType == 2){
                if(!LoochaCookie.isLoggedIn()){
                    CampusActivityManager.startLoginPage(getContext());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(tabType == 2){
            if(!LoochaCookie.isLoggedIn()){
                // Posted on every resume while tab 2 is shown to a logged-out user.
                EventBus.getDefault().post("event_reselect_last_tab_index");
            }
        }
    }
}
