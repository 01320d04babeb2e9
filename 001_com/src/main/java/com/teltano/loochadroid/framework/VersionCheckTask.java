package com.teltano.loochadroid.framework;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.provider.processor.AppVersionChecker;
import com.teltano.loochadroid.ui.ActLoochaAutoDownLoad;

/**
 * Asks the update server for the latest version and opens the upgrade dialog when one applies to
 * this device; the listener hears when the check is over.
 */
public class VersionCheckTask implements Runnable {

    public interface VersionCheckListener {
        void onVersionCheckFinished(boolean result);
    }

    /** false for a forced check, which the upgrade dialog does not hold back for its interval */
    private final boolean checkTime;
    private final VersionCheckListener listener;

    public VersionCheckTask(boolean checkTime, VersionCheckListener listener) {
        this.checkTime = checkTime;
        this.listener = listener;
    }

    @Override
    public void run() {
        final boolean[] updateOffered = {false};
        try {
            AppVersionChecker.getInstance().checkUpdate(LoochaApplication.getInstance(), new AppVersionChecker.VersionCheckCallback() {
                @Override
                public void onResult(boolean canUpdate, boolean forceUpdate, String verName, int unSupportSystemVer, Uri downloadUri, int errCode) {
                    // A host retry reports more than once: the dialog is opened once.
                    if (updateOffered[0] || !canUpdate || Build.VERSION.SDK_INT <= unSupportSystemVer) {
                        return;
                    }
                    updateOffered[0] = true;
                    Application application = LoochaApplication.getInstance();
                    Intent intent = new Intent(application, ActLoochaAutoDownLoad.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    intent.putExtra("versionInfo", downloadUri.toString().split("/"));
                    intent.putExtra("forceUpdate", forceUpdate);
                    intent.putExtra("checkTime", checkTime);
                    application.startActivity(intent);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (listener != null) {
                listener.onVersionCheckFinished(updateOffered[0]);
            }
        }
    }
}
