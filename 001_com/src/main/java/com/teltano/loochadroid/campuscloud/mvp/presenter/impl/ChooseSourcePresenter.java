/*
 * Lets the user pick a chat room or a group as a source. selectTab opens the matching list screen
 * for a result, and onActivityResult passes a complete pick back to this screen's caller and
 * closes this screen. initUIData reads an optional int "attribute" extra, which defaults to 0, and
 * gives it to the view as the input limit.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.app.Activity;
import android.content.Intent;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActMyChatRoomList;
import com.teltano.loochadroid.campuscloud.mvp.presenter.TabPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.view.SelectableInputView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGroupsList;
import com.teltano.loochadroid.util.CampusActivityManager;

public class ChooseSourcePresenter extends SearchPresenter<SelectableInputView> implements TabPresenter2<SelectableInputView> {

	@Override
	public void initUIData() {
		super.initUIData();
		Intent intent = getContext().getIntent();
		int attribute = 0;
		if(intent != null && intent.hasExtra("attribute")){
			attribute = intent.getIntExtra("attribute", attribute);
		}
		getView().setInputLimit(attribute);
	}

	@Override
	public void selectTab(int rsId) {
		if (rsId == R.id.id_my_chat_room_list) {
			Intent intent = new Intent(getContext(),ActMyChatRoomList.class);
			intent.putExtra("click_to_back",true);
			intent.putExtra("title",getContext().getString(R.string.str_select_chat_room));
			// Both branches send request code 81, so onActivityResult handles a chat room pick and
			// a group pick the same way.
			CampusActivityManager.launchIntentForResult(getContext(), intent, 81);
		}else if (rsId == R.id.id_group_list) {
			Intent intent = new Intent(getContext(),ActCampusGroupsList.class);
			intent.putExtra("click_to_back",true);
			intent.putExtra("title",getContext().getString(R.string.str_select_group));
			intent.putExtra("userId", LoochaCookie.getLoochaUserId());
			CampusActivityManager.launchIntentForResult(getContext(),intent, 81);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 81) {
			// A result counts only when it has name, other_user and type. Otherwise, including a
			// cancel with null data, this screen stays open, and resultCode is never checked.
			if (data != null && data.hasExtra("name") && data.hasExtra("other_user") && data.hasExtra("type")) {
				// The list screen's Intent is passed on unchanged as this screen's result.
				getContext().setResult(Activity.RESULT_OK,data);
				getContext().finish();
			}
		}else{
			// Request codes other than 81 go to the search superclass.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
