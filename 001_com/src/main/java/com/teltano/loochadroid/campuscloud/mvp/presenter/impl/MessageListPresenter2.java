/*
 * Backs a conversation list read only from the local content provider. doNetDataLoadingTask
 * returns null and needLoadNetDataOnStart is false, so no network data is fetched. The getLocalDB
 * methods supply the query URI, no selection and the sort order, and onLocalDBQueryFinished hands
 * the cursor straight to the view. While the screen is resumed, notifications of types 1 and 4 are
 * cancelled and flagged in NotifyManager, and onPause removes the flags and cancels them again.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActAnonymousMain;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmptyCursorView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class MessageListPresenter2 extends BasePresenter3<EmptyCursorView> implements
        PagePresenter<EmptyCursorView> {
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Existing notifications of both types are cancelled and their flags added before
        // super.onResume runs.
        int[] notifyTypes = {NotifyManager.INotification.NOTIFY_TYPE_1, NotifyManager.INotification.NOTIFY_TYPE_4};

        NotifyManager.getInstance().cancelNotifications(notifyTypes);
        NotifyManager.getInstance().addFlag(
                NotifyManager.INotification.NOTIFY_TYPE_1, null);
        NotifyManager.getInstance().addFlag(
                NotifyManager.INotification.NOTIFY_TYPE_4, null);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flags are removed after super.onPause, and notifications of both types are cancelled
        // once more.
        NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_1, null);
        NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_4, null);
        int[] notifyTypes = {NotifyManager.INotification.NOTIFY_TYPE_1, NotifyManager.INotification.NOTIFY_TYPE_4};
        NotifyManager.getInstance().cancelNotifications(notifyTypes);
    }

    @Override
    public Uri getLocalDBQueryUri() {
        // The visitor URI is used only when the user is not logged in and a non-empty visitor
        // anonymous id exists. Example: a logged-in user with a visitor id still gets
        // conversationUri.
        return !LoochaCookie.isLoggedIn()&&!TextUtils.isEmpty(LoochaCookie.getVisitorAnonymousId())?ProviderUris.visitorConversationUri:ProviderUris.conversationUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return null;
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return null;
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Rows with a larger _top_up come first, and ties are broken by larger _time first.
        return "_top_up DESC, _time DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor c) {
        getView().showCursor(c, false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns no network data; with needLoadNetDataOnStart returning false, the list relies on
        // the local query alone.
        return null;
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        return false;
    }

    @Override
    public void selectPage(int pageId) {
        // Only R.id.id_msg_anony_chat is handled; any other page id does nothing.
        switch (pageId) {
            case R.id.id_msg_anony_chat:
                // A logged-in campus admin whose profile needs completing goes to profile completion. Everyone else
                // opens the anonymous main screen with from_homepage set.
                if (LoochaCookie.isLoggedIn()&&LoochaCookie.isCampusAdmin() && LoochaCookie.needsProfileCompletion())
                    CampusActivityManager.openProfileCompletion();
                else {
                    Intent intent = new Intent(getContext(), ActAnonymousMain.class);
                    intent.putExtra("from_homepage", true);
                    CampusActivityManager.launchIntent(getContext(), intent);
                }
                break;
        }
    }
}
