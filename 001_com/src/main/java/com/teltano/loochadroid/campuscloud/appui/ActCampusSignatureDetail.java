/*
 * Shows the detail of a mood signature post on the shared space-message detail screen, with its
 * own head view, the comment bar shown and the share button hidden. Its presenter is a
 * MessageDetailPresenter2 whose processor class is SpaceMessageService.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ListPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.service.SpaceMessageService;
import com.teltano.loochadroid.campuscloud.ui.view.DetailHeadBase;
import com.teltano.loochadroid.campuscloud.ui.view.SignatureDetailHeadView;
import com.teltano.mvp.presenter.BasePresenter;

public class ActCampusSignatureDetail extends ActSpaceMessageDetailBase {

	@Override
	protected BasePresenter createPresenter() {
		return createPresenter3();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getString(R.string.str_mood));
		showCommentBar();
        // The inherited share button is hidden only after super.onCreate has run.
        shareButton.setVisibility(View.GONE);
	}

    @Override
    public void showSpaceInfo(CacheSpaceBase cacheSpace, String url) {
    }

    @Override
    public String getPageId() {
        return "P_24_8";
    }

	protected ListPresenter2 createPresenter3(){
		return new PresenterClassHolder();
    }
	/**
	 * Its only change to MessageDetailPresenter2 is the processor class it returns.
	 */
	static class PresenterClassHolder extends MessageDetailPresenter2{
		 @Override
		 protected Class getProcessorClass() {
			return SpaceMessageService.class;
		}		
	}
	@Override
	protected DetailHeadBase createHeadView() {
		return new SignatureDetailHeadView(this);
	}
	
}
