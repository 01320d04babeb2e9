package com.teltano.loochadroid.campuscloud.service;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.provider.processor.InviteProcessor;
import com.teltano.loochadroid.service.LoochaObserver;

/**
 * Watches raw contacts and hands changes to InviteProcessor for an async contacts sync.
 */
public class ContactsSyncObserver extends LoochaObserver{

    /**
     * Static, so one flag is shared by every instance; setPendingSync changes it for all of them.
     */
    private static boolean pendingSync = false;
    protected ContactsSyncObserver(Context appContext) {
        super(appContext);
    }

    @Override
    public void onStart() {
        setPendingSync(true);
        requestSync(false);
    }

    @Override
    protected void registerMediaObservers(){
        // notifyForDescendants is true, so a change under any raw contact URI reaches the
        // inherited smsObserver.
        appContext.getContentResolver().registerContentObserver(ContactsContract.RawContacts.CONTENT_URI, true, smsObserver);
    }

    @Override
    protected void performSync() {
        super.performSync();
        synchronized(this){
            if(pendingSync){
                clearPendingSync();
            }
        }
    }

    @Override
    protected void onSyncStarted() {
        super.onSyncStarted();
        // The flag is cleared before the broadcast. DataSyncReceiver, registered in InitService,
        // listens for this action.
        clearPendingSync();
        Intent syncIntent = new Intent();
        syncIntent.setAction(BroadcastActions.dataSyncRepeatAction);
        LoochaApplication.getInstance().sendBroadcast(syncIntent);
    }

    @Override
    protected void onSmsSyncRequired() {
        // A required sync is handled the same way as a data change.
        onDataChanged();
    }

    private void clearPendingSync(){
        if (pendingSync) {
            pendingSync = false;
        }
    }

    public static void setPendingSync(boolean state) {
        ContactsSyncObserver.pendingSync = state;
    }

    /**
     * A campus screen came to the front: a contacts sync that is still pending is requested now.
     */
    public static void onActivityResumed() {
        if (pendingSync && instance != null) {
            instance.requestSync(false);
        }
    }

    @Override
    protected void onDataChanged() {
        InviteProcessor.getInstance().syncContactsAsync();
    }
}
