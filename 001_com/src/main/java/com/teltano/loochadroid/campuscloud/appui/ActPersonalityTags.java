/*
 * Shows the user's personality tags in a tag cloud where taps flip a tag's selection and redraw
 * it. The presenter set in onCreate delivers tags through showPersonalityTags, and a menu
 * selection sends the cloud's selected ids to handleIds.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IdListActionPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PersonalityTagsPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PersonalityTagView;
import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.loochadroid.ui.controls.download.TagCloudView;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActPersonalityTags extends ActSlidingBase<IdListActionPresenter<PersonalityTagView>> implements
        PersonalityTagView, TagCloudView.OnTagClickListener<PersonalityTag> {
	TagCloudView tagCloud;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_personality_tags);
		this.setTitleResource(R.string.str_my_personality);
		tagCloud = (TagCloudView) findViewById(R.id.id_tags);
		tagCloud.setOnTagClickListener(this);
		setPresenter2(new PersonalityTagsPresenter());
	}

	@Override
	public void onItemSelected(int menuId) {
		// Every menu id goes to handleIds; the save item is the only one this screen adds.
		getPresenter().handleIds(tagCloud.getSelectedIds());
	}

	@Override
	public void showPersonalityTags(List<PersonalityTag> tags) {
		clearPopupItems();
		// The save item appears only for a non-null, non-empty list, but setTags still receives
		// null or empty input.
		if (tags != null && !tags.isEmpty()) {
			addPopupTextItem(R.id.id_save, getString(R.string.save));
		}
		tagCloud.setTags(tags);
	}

	@Override
	public void onTagClick(PersonalityTag tag) {
		tag.setReverseSelecte();
		tagCloud.refreshTags();
	}
}
