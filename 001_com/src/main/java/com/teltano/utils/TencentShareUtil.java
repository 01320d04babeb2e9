/*
 * Shares a link with a title, summary and image through the Tencent SDK. The app id is read from
 * resources when the class loads, and one Tencent instance is created lazily on first use. share
 * checks its input, fills in a default title and turns relative URLs into absolute ones on the
 * file server. It then adjusts the image URL to end in .jpg or .png and sends the result to
 * shareToQQ or shareToQzone.
 */
package com.teltano.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltano.b.share.QqShareListener;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.ServerAddressPool;
import com.teltano.loochashareutil.R;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class TencentShareUtil {

    /**
     * Read at class load, so the application instance must already exist when this class is first
     * used.
     */
    public final static String appId = LoochaApplication.getInstance().getString(R.string.tencent_app_id);
    public final static String appSecret = LoochaApplication.getInstance().getString(R.string.tencent_app_secret);

    /**
     * Tencent实例
     */
    private static com.tencent.tauth.Tencent tencentInstance = null;

    /**
     * 获取Tencent实例
     */
    public synchronized static Tencent getTencent() {
        if (tencentInstance == null) {
            tencentInstance = Tencent.createInstance(appId, LoochaApplication.getInstance());
        }

        return tencentInstance;
    }

    public static void share(Activity activity, String title, String summary, String imageUrl, String targetUrl, int shareType, boolean singleImage, QqShareListener listener) {
        // A target URL is required, plus a summary or an image; otherwise an error toast is shown
        // and nothing is shared.
        if ((TextUtils.isEmpty(summary) && TextUtils.isEmpty(imageUrl)) || TextUtils.isEmpty(targetUrl)) {
            ApplicationUtil.showToast(LoochaApplication.getInstance().getString(R.string.err_share_params), 0, 1);
            return;
        }

        // 平台描述
        String platformDesc = activity.getResources().getString(R.string.app_name);
        if (TextUtils.isEmpty(title)) {
            title = activity.getString(R.string.share_from_app_campus, platformDesc);
        }

        // Any URL not starting with "http" is taken as relative to the file server, with a slash
        // inserted when missing: "img/a.png" becomes the file server address plus "/img/a.png".
        if (!TextUtils.isEmpty(targetUrl) && targetUrl.indexOf("http") != 0) {
            StringBuilder builder = new StringBuilder().append(ServerAddressPool.getInstance().getFileServerAddress());
            builder.append(targetUrl.startsWith("/") ? "" : "/");
            builder.append(targetUrl);

            targetUrl = builder.toString();
        }

        if (!TextUtils.isEmpty(imageUrl) && imageUrl.indexOf("http") != 0) {
            StringBuilder builder = new StringBuilder().append(ServerAddressPool.getInstance().getFileServerAddress());
            builder.append(imageUrl.startsWith("/") ? "" : "/");
            builder.append(imageUrl);

            imageUrl = builder.toString();
        }

        // Video thumbnails: "a.mp4_s" becomes "a.mp4.jpg"; replace changes every occurrence, not
        // only the suffix.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.endsWith(".mp4_s")) {
            imageUrl = imageUrl.replace(".mp4_s", ".mp4.jpg");
        }
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.endsWith("_md")) {
            imageUrl = imageUrl.replace(".jpg_md", ".jpg");
        }
        // Anything still lacking a .jpg or .png ending, checked case-insensitively, gets ".jpg"
        // appended; an empty image URL is left alone.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.toLowerCase().endsWith(".jpg") && !imageUrl.toLowerCase().endsWith(".png")) {
            imageUrl += ".jpg";
        }
        
        // When true, one image URL goes to shareToQQ as a string; when false, it is wrapped in a
        // list for shareToQzone.
        if(singleImage) {
            Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("summary", summary);
            params.putString("imageUrl", imageUrl);
            params.putString("targetUrl", targetUrl);
            params.putInt("req_type", 1);
            getTencent().shareToQQ(activity, params, listener);
        } else {
        	Bundle params = new Bundle();
        	params.putString("title", title);
            params.putString("summary", summary);
            ArrayList<String> images = new ArrayList<String>();
            images.add(imageUrl);
            params.putStringArrayList("imageUrl", images);
            params.putString("targetUrl", targetUrl);
            params.putInt("req_type", 1);
            getTencent().shareToQzone(activity, params, listener);
        }

    }
}
