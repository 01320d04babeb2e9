/*
 * Loading view whose single addition renders a List of PersonalityTag entries.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.PersonalityTag;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface PersonalityTagView extends IViewDataLoading {

    void showPersonalityTags(List<PersonalityTag> tags);
}
