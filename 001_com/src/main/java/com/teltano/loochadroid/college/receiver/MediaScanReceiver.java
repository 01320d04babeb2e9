package com.teltano.loochadroid.college.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Follows the media scans (the system's and the app's own "scan_sd_card_*" broadcasts): while one
 * runs, scanning is set; when it ends, the galleries that observe the media store reload.
 */
public class MediaScanReceiver extends BroadcastReceiver {

    public static volatile boolean scanning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action) || "scan_sd_card_start".equals(action)) {
            scanning = true;
        } else if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action) || "scan_sd_card_finished".equals(action)) {
            scanning = false;
            context.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
            context.getContentResolver().notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
        }
    }
}
