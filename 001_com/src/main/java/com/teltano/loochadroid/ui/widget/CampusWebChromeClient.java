/*
 * Connects a WebView's file inputs to the app's image picker. Each openFileChooser variant stores
 * the page's callback and opens the picker on the held activity with request code 1, ignoring the
 * accept type and capture hints. The activity must then pass its result to onActivityResult, which
 * answers the stored callback. With the no-argument constructor, or once the activity has been
 * collected, requests return without storing the callback.
 */
package com.teltano.loochadroid.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.utils.MediaPicker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CampusWebChromeClient extends WebChromeClient {

    /**
     * Weak, so this client does not keep the activity alive; each chooser request checks that it
     * still resolves.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Callback for the one pending request; a new request replaces it, and onActivityResult clears
     * it after answering.
     */
    private ValueCallback uploadCallback;

    public CampusWebChromeClient() {
    }

    public CampusWebChromeClient(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * WebView加载网页时如果使用了<input type="file">标签，该方法会被调用
     */
    public void openFileChooser(ValueCallback uploadMsg) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        uploadCallback = uploadMsg;
        MediaPicker.openImageSelectWithoutSnap(activityRef.get(), 1);
    }

    /**
     * WebView加载网页时如果使用了<input type="file">标签，该方法会被调用
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        uploadCallback = uploadMsg;
        MediaPicker.openImageSelectWithoutSnap(activityRef.get(), 1);

    }

    /**
     * WebView加载网页时如果使用了<input type="file">标签，该方法会被调用
     */
    @Override
    public void openFileChooser(ValueCallback uploadFile, String acceptType, String capture) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        uploadCallback = uploadFile;
        MediaPicker.openImageSelectWithoutSnap(activityRef.get(), 1);
    }

    /**
     * Must be forwarded from the activity's own onActivityResult; only request code 1 with a
     * pending callback is handled, and other results are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty pick answers the callback with null and clears it. Only the first
        // selected file is passed back, as a file URI.
        if (requestCode == 1 && uploadCallback != null) {
            ArrayList<CacheFile> selected = data == null ? null
                    : (ArrayList<CacheFile>) data.getSerializableExtra("_result_file_list");
            if (selected == null || selected.isEmpty()) {
                uploadCallback.onReceiveValue(null);
                uploadCallback = null;
                return;
            }

            Uri uri = Uri.fromFile(new File(selected.get(0).localPath));

            uploadCallback.onReceiveValue(uri);
            uploadCallback = null;
        }
    }
}
