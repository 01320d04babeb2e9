package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;

public interface VisitorActionPresenter<V extends IView> extends BaseViewPresenter<V> {
    void blockUser(CacheUser cacheUser);
    void cancelEdit();
    void clearAll();
    void deleteChat(ChatFriend chatFriend);
    void exitEdit();
    void followUser(CacheUser cacheUser);
    void hideMenu();
    boolean isEditing();
    void markRead();
    void muteChat(ChatFriend chatFriend);
    void onBlockLoaded(Loader<EntityWrapper<Void>> loader, EntityWrapper<Void> data);
    void openChat(ChatFriend chatFriend);
    void openFriend(Friend friend);
    void openLink(String userId);
    void openPhotoWall();
    void openUser(CacheUser cacheUser);
    void openVisitor(CacheVisitor cacheVisitor);
    void pinChat(ChatFriend chatFriend);
    void praise();
    void refreshContacts();
    void removeFriend(final Friend friend);
    void removeVisitor(CacheVisitor cacheVisitor);
    void scrollToTop();
    void setPosition(int position);
    void shareFiles(ArrayList<SyncFile> files, View fromView);
}
