/*
 * Detail screen for a PK challenge message. It reuses the shared detail base and
 * ActCampusSpaceDetail's presenter with a PK-specific head view, titles the screen and hides the
 * top layout. Once the message loads, a help entry is added to the popup. Both the share menu item
 * and the new-share button call the head view's share with 2.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.mvp.presenter.ChatMessageSource;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.presenter.DetailPresenter2;
import com.teltano.loochadroid.college.ui.ActCampusPkRuleLink;
import com.teltano.loochadroid.college.ui.view.DetailHeadBase;
import com.teltano.loochadroid.college.ui.view.SpaceMessageDetailHeadViewForPkView;

public class ActCampusSpaceChallenge extends ActSpaceMessageDetailBase {
	private SpaceMessageDetailHeadViewForPkView pkHeadView;

	@Override
	protected ChatMessageSource createPresenter() {
		return createChallengePresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(this.getString(R.string.player_challenge));
		setupTitleBar();
		topLayout.setVisibility(View.GONE);
	}

	protected DetailPresenter2 createChallengePresenter() {
		// Reuses the space-detail presenter, so challenge messages are loaded through the same
		// SpaceMessageCachePresenter model.
		return new ActCampusSpaceDetail.SpaceDetailPresenterProvider();
	}

	@Override
	protected DetailHeadBase createHeadView() {
		pkHeadView = new SpaceMessageDetailHeadViewForPkView(this);
		return pkHeadView;
	}

	@Override
	public void onSpaceMessageLoaded(CacheSpaceBase cacheSpaceBase, final String userId) {
		// The help entry reuses the id_popup_add id, which onItemSelected maps to the PK rule
		// page.
		addPopupTextItem(R.id.id_popup_add, this.getString(R.string.help));
	}

	@Override
	public void onItemSelected(int menuId) {
		switch (menuId) {
			case R.id.id_share:
                // pkHeadView is assigned only in createHeadView, so sharing relies on the head
                // view already existing.
                pkHeadView.share(2);
				break;
			case R.id.id_popup_add:
				startActivity(new Intent(getApplicationContext(), ActCampusPkRuleLink.class));
				break;
		}
	}

	@Override
	public void onClick(View v) {
		// Only the new-share button is handled here; every other click goes to the base handler.
		if (v.getId() == R.id.id_new_share) {
            pkHeadView.share(2);
		} else {
			super.onClick(v);
		}
	}
}
