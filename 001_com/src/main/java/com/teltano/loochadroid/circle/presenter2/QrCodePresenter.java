/*
 * Shows a circle passed in the intent and builds a bitmap from its share code off the main thread.
 * initUIData reads the serialized entry from "group", shows it, and, when qrcode is set, starts
 * QrCodeLoader with a fixed URL prefix followed by that code. The loader's bitmap, possibly null,
 * reaches the view through onQrLoaded and setAvatar.
 */
package com.teltano.loochadroid.circle.presenter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.teltano.loochadroid.circle.R;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.presenter.CircleQrCodePresenter;
import com.teltano.loochadroid.circle.view.CircleAvatarView;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.mvp.presenter.content.BasePresenter2;
import com.zxing.c.a_2;

public class QrCodePresenter extends BasePresenter2<CircleAvatarView> implements CircleQrCodePresenter<CircleAvatarView>{

    /**
     * Stays null when the intent or its "group" extra is missing; then nothing is shown or loaded.
     */
    CommunityEntry circle;
    @Override
    public void initUIData(){
        super.initUIData();
        Intent intent =getContext().getIntent();
        if(intent!=null){
            circle=(CommunityEntry) intent.getSerializableExtra("group");
            if(circle!=null){
                getView().showCircle(circle);
                // Only a non-null qrcode starts the loader; the string passed is a fixed share URL
                // followed by the code.
                if(circle.qrcode != null){
                    Bundle bundle=new Bundle();
                    bundle.putString("code", "http://www.circle-share.example/?qr="+circle.qrcode);
                    restartLoader(R.id.id_key, bundle, new QrCodeLoader(getContext(), this));
                }
            }
        }
    }

    /**
     * The bitmap may be null after a failure and is passed on as it is.
     */
    void onQrLoaded(Loader<Bitmap> loader,Bitmap data){
        getView().setAvatar(data);
    }

    static class QrCodeLoader extends PresenterDataLoader<Bitmap,QrCodePresenter> {
        public QrCodeLoader(Context context, QrCodePresenter presenter) {
            super(context, presenter);
        }
        @Override
        public Bitmap loadInBackground() {
            return createQrBitmap();
        }

        /**
         * An empty code or any exception from a_2.a leaves the result null; the exception is only
         * printed.
         */
        public Bitmap createQrBitmap(){
            Bitmap result=null;
            try{
                String code=getBundleArgs().getString("code");
                if(!TextUtils.isEmpty(code)) {
                    result = a_2.a(code, 500);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
            // Overrides delivery directly, with no presenter null check before deliverQr.
            deliverQr(loader, data);
        }

        public void deliverQr(Loader<Bitmap> loader, Bitmap data) {
            getPresenter().onQrLoaded(loader, data);
        }
    }
}
