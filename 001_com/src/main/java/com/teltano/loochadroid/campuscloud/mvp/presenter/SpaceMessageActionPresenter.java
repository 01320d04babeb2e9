/*
 * Narrows SpacePresenter's element type to CacheSpaceMessage. It adds text updates and removals
 * keyed by a where string, an add-preparation call and an edit-start call. It also adds a
 * detail-loaded flag with a getter and setter, and member addition with a CacheUser.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.mvp.view.IView;

/**
 * Editing actions for a message; isDetailLoaded returns whether a detail load has finished.
 */
public interface SpaceMessageActionPresenter<E extends CacheSpaceMessage,V extends IView> extends SpacePresenter<E,V>{
    public void prepareAdd();


    /**
     * removeText and updateText share the same where key, so a caller targets the same entry with
     * both.
     */
    public void removeText(String where);

    public void startEdit();

    public boolean isDetailLoaded();

    public void updateText(String where, String text);

    /**
     * Because the setter is public, code outside the implementation can change the flag that
     * isDetailLoaded reports.
     */
    public void setDetailLoaded(boolean loaded);


    public void addMember(CacheUser position);

}
