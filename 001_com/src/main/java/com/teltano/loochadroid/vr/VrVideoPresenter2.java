/*
 * Plays a list of VR videos handed over in the launching Intent, and asks before using mobile
 * data. The constructor reads the list and start index and registers a connectivity receiver.
 * startPlayback asks for consent on a mobile connection before calling playCurrentVideo, and later
 * network changes reopen the same dialog through warnMobileTraffic. trafficAllowed and
 * trafficDialog are shared by both paths, so consent given once lasts for the presenter's life.
 * onDestroy must run to dismiss the dialog and unregister the receiver.
 */
package com.teltano.loochadroid.vr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.vr.sdk.widgets.video.VrVideoView;
import com.teltano.loochadroid.model.server.campus.VRVideo;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.NetworkUtils;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;

public class VrVideoPresenter2 extends BasePresenter2<VrVideoLoadingView> implements VrVideoPresenter<VrVideoLoadingView> {

    private Activity activity;
    private VrVideoLoadingView videoView;
    private ArrayList<VRVideo> videoList;
    private int videoPosition;
    /**
     * Set only by a positive button and never reset, so consent holds until the activity finishes.
     */
    private boolean trafficAllowed = false;

    public VrVideoPresenter2(Activity activity, VrVideoLoadingView videoView) {
        this.activity = activity;
        this.videoView = videoView;
        // Index of the next video to play, 0 when the extra is missing; a missing "vr_data" extra
        // leaves the list null, which playCurrentVideo reports as a data error.
        videoPosition = activity.getIntent().getIntExtra("vr_pos", 0);
        videoList = (ArrayList<VRVideo>)activity.getIntent().getSerializableExtra("vr_data");
        registerNetworkReceiver();
    }

    private CustomDialog trafficDialog;
    /**
     * CONNECTIVITY_ACTION is a sticky broadcast, so registering delivers the current state at
     * once; this flag drops that first delivery so only later changes can raise the dialog.
     */
    private boolean skipInitialNetEvent = true;
    private Runnable delayedTask;
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (skipInitialNetEvent) {
                skipInitialNetEvent = false;
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) { // action is not recognized
                return;
            }
            warnMobileTraffic();
        }
    };

    private void warnMobileTraffic() {
        // WiFi, WiMAX and Ethernet do not count as mobile; the trafficDialog null check stops a
        // second change from stacking another dialog over an open one.
        if (getNetworkType().equals(NetworkType.MOBILE) && !trafficAllowed && trafficDialog == null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                    .setMessage(R.string.live_traffic_remind_dialog)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            trafficAllowed = true;
                            dialog.dismiss();
                            trafficDialog = null;
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining leaves the screen instead of playing on mobile data.
                            activity.finish();
                        }
                    });

            trafficDialog = builder.create();
            // With back key and outside touch disabled, the user must press one of the two
            // buttons.
            trafficDialog.setCancelable(false);
            trafficDialog.setCanceledOnTouchOutside(false);
            trafficDialog.show();
        }
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        activity.registerReceiver(networkReceiver, filter);
    }


    public void startPlayback() {
        // On mobile without consent, playback waits for the OK button; on any other connection, or
        // once consent is given, it starts at once.
        if (NetworkUtils.isMobileConnected(activity) && !trafficAllowed) {
            CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                    .setMessage(R.string.live_traffic_remind_dialog)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            trafficAllowed = true;
                            trafficDialog = null;
                            playCurrentVideo();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });

            trafficDialog = builder.create();
            trafficDialog.setCancelable(false);
            trafficDialog.setCanceledOnTouchOutside(false);
            trafficDialog.show();
        } else {
            playCurrentVideo();
        }
    }

    private void playCurrentVideo() {
        // Three cases: an index in range plays that entry, a null or empty list shows an error
        // toast, and an index past the end wraps to 0.
        if(videoList != null && videoList.size() > videoPosition) {
            VRVideo video = videoList.get(videoPosition);
            if(video != null && video.url != null && !"".equals(video.url)) {
                VrVideoView.Options options = new VrVideoView.Options();
                options.inputType = VrVideoView.Options.TYPE_MONO;
                // Only a .mp4 suffix picks the default format; any other URL, including one with a
                // query string after .mp4, is loaded as HLS.
                if(video.url.endsWith(".mp4")) {
                    options.inputFormat = VrVideoView.Options.FORMAT_DEFAULT;
                } else {
                    options.inputFormat = VrVideoView.Options.FORMAT_HLS;
                }

                String local_url = FileUtils.getDownloadUrlSimple(video.url);
                videoView.loadVideo(local_url, options);
                // Advances so the next call plays the following entry: with 3 videos at position 2
                // this becomes 3, and the next call wraps to 0 and plays the first.
                videoPosition++;
                if(videoList.size()-videoPosition < 3) {
                }
            }else {
                // An entry with a null or empty URL shows the error without advancing, so calling
                // again hits the same entry.
                Toast.makeText(activity, activity.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
            }
        } else if(videoList == null || videoList.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.data_exception), Toast.LENGTH_SHORT).show();
        } else {
            // past the end of the list: wrap around to the first video
            videoPosition = 0;
            // The recursion ends after one step, since the list is non-empty here and index 0 is
            // in range.
            playCurrentVideo();
        }
    }

    private Handler handler = new Handler();

    @Override
    public void onDestroy() {
        if (trafficDialog != null) {
            trafficDialog.dismiss();
        }
        try {
            handler.removeCallbacks(delayedTask);
            // unregisterReceiver throws if the receiver is not registered; the catch keeps
            // teardown from crashing.
            activity.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NetworkType getNetworkType() {
        NetworkType state = NetworkType.NO_NET;
        Context context = activity;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Other types, such as Bluetooth, and a missing or disconnected network all stay NO_NET.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_ETHERNET:
                    state = NetworkType.WIFI;
                    break;

                case ConnectivityManager.TYPE_MOBILE:
                    state = NetworkType.MOBILE;
                    break;

            }
        }
        return state;
    }

    private enum NetworkType {
        NO_NET, WIFI, MOBILE
    }
}
