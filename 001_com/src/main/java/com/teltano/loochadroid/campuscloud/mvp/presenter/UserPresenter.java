/*
 * List-loading presenter with reload, two search forms, page selection, and adding a user with
 * items. It also exposes a count getter, an item clear and an empty-state call.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.mvp.presenter.ListLoadingPresenter;
import com.teltano.mvp.view.ListLoadingView;

import java.util.ArrayList;

public interface UserPresenter<V extends ListLoadingView> extends ListLoadingPresenter<V> {
    public void reload();

    public void search(String text);

    public void searchIn(String text, String extra);

    public void selectPage(int index);


    /**
     * Has the same parameter list as UserListPresenter's addUserList.
     */
    public void addUserItems(CacheUser user, String description, ArrayList<Object> items, boolean expand);

    /**
     * The only member that returns a value.
     */
    public int getCount();

    public void clearItems();

    public void showEmpty();
}
