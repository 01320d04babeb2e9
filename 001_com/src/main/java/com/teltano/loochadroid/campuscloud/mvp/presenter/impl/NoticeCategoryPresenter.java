/*
 * Shows the locally stored messages of one category, taken from the launching intent with 7 as the
 * default, through BasePresenter3's local-database query hooks, and never loads from the network.
 * On resume and pause it posts tasks to a thread pool that update the notification state for the
 * category. On resume it cancels that category's notifications and adds a flag. On pause it
 * removes the flag, cancels again, and for categories 7 and 6 also disables a MessageNoticeManager
 * type. The query URI depends on login state and whether a visitor id exists.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ConversationPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorPositionView;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.executor.ThreadPool;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class NoticeCategoryPresenter extends BasePresenter3<CursorPositionView> implements ConversationPresenter<CursorPositionView> {

    /**
     * Read before super.initUIData so the query hooks see it when the base class starts its query.
     * It stays 0 if there is no intent, and becomes 7 if the intent lacks the extra.
     */
    int category;

    @Override
    public void initUIData() {
        Intent intent = getContext().getIntent();
        if (intent != null) {
            category = intent.getIntExtra("category", 7);
        }
        getView().setCursorPosition(category);
        super.initUIData();
    }

    @Override
    public int getCategory() {
        return category;
    }

    @Override
    public void onResume() {
        // Runs off the calling thread. The task reads category when it executes, not when it is
        // posted.
        ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Category 7 maps to NOTIFY_TYPE_1, 9 to NOTIFY_TYPE_3 and 6 to NOTIFY_TYPE_5. Any
                // other category leaves the notifications untouched.
                if (category == 7) {
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_1});
                    NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_TYPE_1, null);
                } else if (category == 9) {
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_3});
                    NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_TYPE_3, null);
                } else if (category == 6) {
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_5});
                    NotifyManager.getInstance().addFlag(NotifyManager.INotification.NOTIFY_TYPE_5, null);
                }
            }
        });
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        ThreadPool.getNormalInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (category == 7) {
                    // Reverses the resume step in the same category-to-type mapping. Category 7
                    // also disables notice type 6, category 6 disables type 4, and category 9
                    // disables none.
                    MessageNoticeManager.getInstance().disableTypes(new int[]{6});
                    NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_1, null);
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_1});
                } else if (category == 9) {
                    NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_3, null);
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_3});
                } else if (category == 6) {
                    MessageNoticeManager.getInstance().disableTypes(new int[]{4});
                    NotifyManager.getInstance().removeFlag(NotifyManager.INotification.NOTIFY_TYPE_5, null);
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.NOTIFY_TYPE_5});
                }
            }
        });
    }

    @Override
    public Uri getLocalDBQueryUri() {
        // The visitor table is used only when nobody is logged in and a visitor anonymous id
        // exists. A logged-out user with no visitor id still queries messageUri.
        if ((!LoochaCookie.isLoggedIn()) && (!TextUtils.isEmpty(LoochaCookie.getVisitorAnonymousId())))
            return ProviderUris.visitorMessageUri;
        return ProviderUris.messageUri;
    }

    @Override
    public String getLocalDBQuerySelection() {
        // Category 6 also excludes rows whose _title is the empty string. Every category binds its
        // number to the single ? placeholder.
        return category == 6 ?
                "_title !='' and _category = ?" :
                "_category = ?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        return new String[]{String.valueOf(category)};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Rows with a higher _top_up value come first; within equal values, the newest _time comes
        // first.
        return "_top_up DESC, _time DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor data) {
        getView().showCursor(data, false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        // Returns null because needLoadNetDataOnStart is false, so this list is fed from the local
        // database only.
        return null;
    }

    @Override
    protected boolean needLoadNetDataOnStart() {
        return false;
    }
}
