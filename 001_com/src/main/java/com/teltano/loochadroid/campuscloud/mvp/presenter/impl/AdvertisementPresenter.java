/*
 * Sends an advert's tracking requests and opens its target link. confirm requests the first
 * impression-tracking URL. cancelConfirm requests the first click-tracking URL through
 * loadClickUrl and then opens the click-through link. Both requests go through UrlLoader under
 * their own loader ids, and each method does nothing while advert is null.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.model.Response.Seat.Ad;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ConfirmPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PlainLoadingView;
import com.teltano.loochadroid.campuscloud.task.UrlLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;

public class AdvertisementPresenter extends BasePresenter2<PlainLoadingView> implements ConfirmPresenter<PlainLoadingView> {

    /**
     * Package-visible and not assigned in this class; every method checks it for null before use.
     */
    Ad advert;

    @Override
    public void confirm() {
        if (advert != null && advert.impressionTrackingUrls != null && !advert.impressionTrackingUrls.isEmpty()) {
            Bundle b = new Bundle();
            // Only the first URL in the list is requested; any further entries are ignored.
            b.putString("intent_url", advert.impressionTrackingUrls.get(0));
            restartLoader(R.id.id_impression_url, b, new UrlLoader(getContext(), this));
        }

    }

    public void loadClickUrl() {
        if (advert != null && advert.clickTrackingUrls != null && !advert.clickTrackingUrls.isEmpty()) {
            Bundle b = new Bundle();
            b.putString("intent_url", advert.clickTrackingUrls.get(0));
            restartLoader(R.id.id_click_url, b, new UrlLoader(getContext(), this));
        }
    }

    @Override
    public void cancelConfirm() {
        if (advert != null && advert.clickThroughUrl != null) {
            loadClickUrl();
            try {
                // Open the link through the taobao:// scheme instead of the web one
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(advert.clickThroughUrl.replace("https://", "taobao://").replace("http://", "taobao://")));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
