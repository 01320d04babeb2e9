/*
 * Loads the locally stored groups of the verified-league type from a database cursor, shows them
 * in the view, and records which of them the user selects. initUIData refreshes the user id and
 * runs loadLocalGroups, which turns each cursor row into a CacheGroup. setGroupSelection adds or
 * removes the group's id in a list, and getGroupNames returns that list of ids.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.database.Cursor;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheGroup;
import com.teltano.loochadroid.campuscloud.mvp.service.GroupProcessor;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IGroupSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.GroupResultView;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

public class GroupSelectPresenter extends BasePresenter2<GroupResultView> implements IGroupSelectPresenter<GroupResultView> {

    /**
     * Read when the presenter is constructed and read again in initUIData.
     */
    String userId = LoochaCookie.getLoochaUserId();
    List<String> selectedIds = new ArrayList<String>();
    /**
     * Each loadLocalGroups call appends to this list without clearing it, so a second call adds
     * the same rows again.
     */
    List<CacheGroup> groups = new ArrayList<CacheGroup>();

    @Override
    public void initUIData() {
        userId = LoochaCookie.getLoochaUserId();
        loadLocalGroups();
    }

    public List<CacheGroup> loadLocalGroups() {
        String leagueCircle = String.valueOf(Group.LEAGUE_VERIFY_GROUP);
        Cursor cursor = ProcessorFactory.getProcessor(GroupProcessor.class).queryGroupCursor("1", leagueCircle, null);
        // The cursor is closed on both paths. With no rows, the method returns null and the view
        // is not updated.
        if (cursor != null && cursor.moveToFirst()) {
            CacheGroup cacheGroup = null;
            do {
                cacheGroup = new CacheGroup();
                cacheGroup.fromCursor(cursor);
                groups.add(cacheGroup);
            } while (cursor.moveToNext());
            cursor.close();
            getView().showGroupList(groups,true);
            return groups;
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    @Override
    public void setGroupSelection(boolean isSelected, CacheGroup group) {
        if(selectedIds == null){
            selectedIds = new ArrayList<String>();
        }
        if(isSelected){
            // Selecting the same group twice adds its id twice. Deselecting removes only the first
            // occurrence, through List.remove(Object).
            selectedIds.add(group.getGroup().getId());
        }else{
            selectedIds.remove(group.getGroup().getId());
        }
    }

    @Override
    public List<String> getGroupNames() {
        // Returns the selected group ids, not names, as the live list itself.
        return selectedIds;
    }
}
