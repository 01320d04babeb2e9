/*
 * Shows one category's conversation list from the local database, with no network load:
 * needLoadNetDataOnStart returns false and doNetDataLoadingTask returns null. initUIData reads the
 * category number from the launching intent and also queues a CategoryInitTask on the background
 * executor. That number is the only selection argument of the cursor query, and the resulting
 * cursor goes straight to the view. onResume and onPause queue background work that tells
 * NotifyManager the page for the matching notification type was entered or left, and cancels that
 * type's notifications, so category must be set before either runs.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.presenter.CategoryPresenterApi;
import com.teltano.loochadroid.campuscloud.mvp.view.CategoryView;
import com.teltano.loochadroid.campuscloud.task.CategoryInitTask;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.CoreUris;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.service.NotifyManager;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;
import com.teltano.mvp.presenter.content.BasePresenter3;

import java.net.ConnectException;

public class CategoryPresenter extends BasePresenter3<CategoryView> implements
        CategoryPresenterApi<CategoryView> {

    /**
     * Set only in initUIData; if the intent is null it stays 0, which matches no branch in
     * onResume or onPause and selects rows with _category = 0.
     */
    int category;

    public void initUIData() {

        Intent intent = getContext().getIntent();
        if (intent != null) {
            // A missing extra falls back to 7, which onResume and onPause map to TYPE_MESSAGE.
            category = intent.getIntExtra("category", 7);
        }
        getView().setCategory(category);
        super.initUIData();
        // The init task takes no arguments and runs off the calling thread, so it does not depend
        // on category or delay the UI setup.
        BackgroundExecutor.getInstance().execute(new CategoryInitTask());
    }

    @Override
    public int getCategory() {
        return category;
    }

    @Override
    public void onResume() {
        // The runnable reads category when it runs, not when it is queued; each of 7, 9 and 6 maps
        // to one notification type that is cancelled and then marked as the current page, and any
        // other value does nothing.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (category == 7) {
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.TYPE_MESSAGE});
                    NotifyManager.getInstance().enterPage(NotifyManager.INotification.TYPE_MESSAGE, null);
                } else if (category == 9) {
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.TYPE_NOTICE});
                    NotifyManager.getInstance().enterPage(NotifyManager.INotification.TYPE_NOTICE, null);
                } else if (category == 6) {
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.TYPE_DYNAMIC});
                    NotifyManager.getInstance().enterPage(NotifyManager.INotification.TYPE_DYNAMIC, null);
                }
            }
        });
        // The base resume is called after the work is only queued, so the background work may
        // finish before or after it.
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Here the base pause runs first and the work is queued after it, the reverse of the order
        // in onResume.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Categories 7 and 6 also clear MessageNoticeManager notices (6 and 4
                // respectively) before leaving the page; category 9 only leaves and cancels.
                if(category == 7){
                    MessageNoticeManager.getInstance().clearNotices(new int[]{6});
                    NotifyManager.getInstance().leavePage(NotifyManager.INotification.TYPE_MESSAGE, null);
                    // Cancelling after leavePage drops any notification of this type still pending
                    // once the page is left.
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.TYPE_MESSAGE});
                }else if(category == 9){
                    NotifyManager.getInstance().leavePage(NotifyManager.INotification.TYPE_NOTICE, null);
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.TYPE_NOTICE});
                }else if(category == 6){
                    MessageNoticeManager.getInstance().clearNotices(new int[]{4});
                    NotifyManager.getInstance().leavePage(NotifyManager.INotification.TYPE_DYNAMIC, null);
                    NotifyManager.getInstance().cancelNotifications(new int[]{NotifyManager.INotification.TYPE_DYNAMIC});
                }
            }
        });
    }

    @Override
    protected boolean needLoadNetDataOnStart() {return false;}

    @Override
    public Uri getLocalDBQueryUri() {
        // A visitor who is not logged in but has an anonymous id reads from the visitor URI;
        // logged-in users, and visitors without an id, use the normal URI.
        if(!LoochaCookie.isLoggedIn() && !TextUtils.isEmpty(LoochaCookie.getVisitorAnonymousId())){
            return CoreUris.categoryConversationsVisitorAnonyQuery;
        }
        return CoreUris.categoryConversationsQuery;
    }

    @Override
    public String getLocalDBQuerySelection() {
        return "_category = ?";
    }

    @Override
    public String[] getLocalDBQuerySelectionArgs() {
        // Fills the single placeholder in "_category = ?", e.g. category 9 gives the argument "9".
        return new String[]{String.valueOf(category)};
    }

    @Override
    public String getLocalDBQuerySortOrder() {
        // Rows with a higher _top_up value come first, then newer _time values within each.
        return "_top_up DESC, _time DESC";
    }

    @Override
    public void onLocalDBQueryFinished(Cursor cursor) { 
        getView().changeCursor(cursor, false);
    }

    @Override
    public Object doNetDataLoadingTask() throws ConnectException, HttpException, HttpRequestStatusException {
        return null;
    }
}
