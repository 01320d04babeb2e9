package com.teltano.loochadroid.campuscloud.mvp.presenter;

import com.teltano.mvp.presenter.BaseViewPresenter;
import com.teltano.mvp.view.IView;
import android.support.v4.content.Loader;
import android.view.View;
import com.teltano.loochadroid.http.entity.EntityWrapper;
import java.util.ArrayList;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.cachebean.ChatFriend;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.model.server.SyncFile;

public interface VisitorActionPresenter<V extends IView> extends BaseViewPresenter<V> {
    void blockUser(CacheUser cacheUser);
    void cancelEdit();
    void clearAll();
    void deleteChat(ChatFriend chatFriend);
    void exitEdit();
    void followUser(CacheUser cacheUser);
    void hideMenu();
    boolean openEntryTypePage();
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
    void refresh();
    void refreshContacts();
    void removeFriend(final Friend friend);
    void removeVisitor(CacheVisitor cacheVisitor);
    void scrollToTop();
    void setPosition(int position);
    void shareFiles(ArrayList<SyncFile> files, View fromView);
}
