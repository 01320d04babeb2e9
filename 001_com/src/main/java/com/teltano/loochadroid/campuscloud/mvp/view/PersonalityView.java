/*
 * A data-loading view that shows personality tags and shows a FirstSightLover at a list position.
 * It also returns an int measurement for a cached file item and a number.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.loochadroid.ui.widget.CachedFileInfo;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface PersonalityView extends IViewDataLoading {
	void showPersonalityTags(List<PersonalityTag> tags);

	int measureItem(CachedFileInfo item, int number);

	void showLover(FirstSightLover lover, int position);
}
