/*
 * Declares one presenter for four entry types: ChatFriend, Friend, CacheUser and CacheVisitor.
 * Each type gets its own open and action calls, so callers choose the method by the entry's type.
 * Edit mode is driven by exitEdit and cancelEdit and can be queried with isEditing. Menu
 * visibility, a position setter, link opening, file sharing, paging and scrolling are separate
 * calls on the same object. The view is bound only to IView.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter;

import android.view.View;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

import java.util.ArrayList;

public interface ContactPresenter<V extends IView> extends BaseViewPresenter<V> {
    public void refreshContacts();

    public void clearAll();

    public void markRead();

    public void deleteChat(ChatFriend item);

    public void openChat(ChatFriend item);

    public void muteChat(ChatFriend item);

    public void pinChat(ChatFriend item);

    public void removeFriend(Friend item);

    public void openFriend(Friend item);

    public void blockUser(CacheUser user);

    public void followUser(CacheUser user);

    public void removeVisitor(CacheVisitor user);

    public void exitEdit();

    public void cancelEdit();

    /**
     * The only method in this interface that returns a value; every other member is a void
     * command.
     */
    public boolean isEditing();

    public void showMenu();

    public void hideMenu();

    /**
     * Takes a raw int position, and the contract states no range for it.
     */
    public void setPosition(int position);

    public void openUser(CacheUser user);

    public void openVisitor(CacheVisitor visitor);

    public void openLink(String url);

    /**
     * Takes an ArrayList of SyncFile together with an android View passed as anchor.
     */
    public void shareFiles(ArrayList<SyncFile> files, View anchor);

    public void loadMore();

    public void scrollToTop();
}
