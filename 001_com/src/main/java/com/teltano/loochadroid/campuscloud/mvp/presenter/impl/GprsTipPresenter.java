/*
 * Before a video intent is loaded, asks the user to confirm playback over a mobile data
 * connection.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.DialogInterface;
import android.content.Intent;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.presenter.video.player.VideoPlayerPresenter;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.NetworkUtils;

public class GprsTipPresenter extends VideoPlayerPresenter{
    @Override
    protected boolean consumeIntent(final Intent intent) {
        // The dialog appears only on mobile data, for a non-null intent whose
        // "_show_gprs_tip_dialog" extra is true or missing; otherwise false reports the intent as
        // not consumed.
        if (intent != null && intent.getBooleanExtra("_show_gprs_tip_dialog", true) && NetworkUtils.isMobileConnected(getContext())) {
            CustomDialog customDialog = new CustomDialog.Builder(getContext()).setTitle(R.string.alert_title).setMessage(R.string.live_traffic_remind_dialog).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming loads the held intent, and cancelling finishes the activity.
                    loadIntent(intent);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getContext().finish();
                }
            }).create();
            // Neither back nor an outside touch dismisses it, so one of the two buttons must be
            // chosen.
            customDialog.setCancelable(false);
            customDialog.setCanceledOnTouchOutside(false);
            customDialog.show();
            // True reports the intent as taken over here; loading waits for the positive button.
            return true;
        }
        return false;
    }
}
