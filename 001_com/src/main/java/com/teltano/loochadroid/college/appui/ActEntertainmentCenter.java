/*
 * Shows a set of entry views and forwards each tap's view id to the attached presenter, which
 * decides what the tap does. onCreate sets the layout, attaches the default presenter only for
 * this exact class, then wires the views through initViews. Subclasses override initViews and
 * attach their own presenter, which must happen before any tap reaches onClick.
 */
package com.teltano.loochadroid.college.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.mvp.view.EntertainmentCenterView;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.EntertainmentCenterPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.EntertainmentCenterPresenterImpl;
import com.teltano.loochadroid.ui.view.NavigationImageButton.NavigationType;

public class ActEntertainmentCenter extends ActSlidingBase<EntertainmentCenterPresenter<EntertainmentCenterView>>
		implements View.OnClickListener, EntertainmentCenterView{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_mine_plus_entertainment_center);
		// ActESurfing attaches its own presenter
		if (getClass() == ActEntertainmentCenter.class) {
			attachPresenter(new EntertainmentCenterPresenterImpl());
		}
		// initViews is overridable, so in a subclass this call runs the subclass version against
		// this class's layout.
		initViews();
	}

	protected void initViews(){
		bindNavigation(NavigationType.BACK);
		setTitleResource(R.string.str_mine_plus_entertainment_center);
		View giftView = findViewById(R.id.id_gift);
		View tvTestView = findViewById(R.id.id_test);
		View weVideoView = findViewById(R.id.id_we_video);
		View taoSpaceView = findViewById(R.id.id_tao_space);
		View pairBollView = findViewById(R.id.id_pair_boll);
		View daqianWorldView = findViewById(R.id.id_daqian_world);
		View challengeView = findViewById(R.id.id_challenge);

		View[] views = {giftView,tvTestView,weVideoView,taoSpaceView,pairBollView,daqianWorldView,challengeView};
		for(View view : views){
			// Views missing from the current layout come back null and simply get no listener.
			if(view != null){
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every wired view lands here; the presenter maps the id to an action, so adding a view
		// means adding its id both to the array and to the presenter.
		getPresenter().handleClick(v.getId());
	}
}
