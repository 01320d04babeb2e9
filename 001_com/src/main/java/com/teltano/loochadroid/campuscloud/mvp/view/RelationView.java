/*
 * List-loading view for Relation lists with a title, an empty state, and separate calls for the
 * main list and the pending list.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.model.server.Relation;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

public interface RelationView extends ListLoadingView {

    void showRelationTitle(String title);

    void showRelationEmpty();

    void showRelations(List<Relation> relations);

    void showPendingRelations(List<Relation> relations);
}
