/*
 * Handles the clear-disk-cache action on the IntentService worker thread. When the app cache
 * folder holds more than 1500 entries, it asks CacheClearReceiver.trimCacheFiles to delete enough
 * files to bring it toward 1000. With 1800 entries, for example, it asks for 800 successful
 * deletions.
 */
package com.teltano.loochadroid.service;

import android.app.IntentService;
import android.content.Intent;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.receiver.CacheClearReceiver;

import java.io.File;

public class ClearDiskCaheService extends IntentService {
    public static final String TAG = ClearDiskCaheService.class.getSimpleName();

    public ClearDiskCaheService() {
        super("ClearDiskCaheService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if("com.teltano.loocharoid.clearDiskCache".equals(intent.getAction())){
            final File folder = new File(LoochaCookie.getAppCacheDir());
            if(folder.exists()){
                final File[] files = folder.listFiles();
                if(files != null && files.length > 1500 ){
                    CacheClearReceiver.trimCacheFiles(files.length - 1000);
                }
            }
        }
    }
}
