package com.teltano.loochadroid.campuscloud.appui;

import android.support.v7.widget.RecyclerView;

import com.teltano.loochadroid.campuscloud.ui.view.DetailHeadBase;
import com.teltano.loochadroid.campuscloud.ui.view.WebSpaceDetailHeadView;

/**
 * Detail of a space message that carries a web link ("cache_element"): the linked page heads the
 * comments; collection and delete work as in the plain space detail.
 */
public class ActCampusWebSpaceDetail extends ActCampusSpaceDetail {

	@Override
	protected DetailHeadBase createHeadView() {
		return new WebSpaceDetailHeadView(this);
	}

	/** The web head has no player to pause while the list scrolls. */
	@Override
	public void onRecyclerScrollStateChanged(RecyclerView view, int newState) {
	}
}
