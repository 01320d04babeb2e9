/*
 * Hosts an AdView that is fed a list of Advertise items and a display duration. The dialog cannot
 * be closed by an outside touch or by any key. adView is assigned only in onCreate, so
 * setAdvertises and setAdDuration must be called after the dialog has been created, for example by
 * show().
 */
package com.teltano.loochadroid.college.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.AdView;
import com.teltano.loochadroid.model.server.campus.Advertise;

import java.util.List;

public class ChinaTelecomAdvertDialog extends Dialog {
    private AdView adView;

    public ChinaTelecomAdvertDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_china_telecom_advert);
        adView = (AdView) findViewById(R.id.id_ad_view);
        adView.setScale(1.0f);
    }

    public void setAdvertises(List<Advertise> advertises) {
        // A null or empty list leaves whatever the AdView already shows.
        if (advertises == null || advertises.isEmpty() == true) {
            return;
        }
        adView.setAdList(advertises);
    }

    public void setAdDuration(long milliseconds) {
        adView.setDurationMillis((int) milliseconds);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming every key press, Back included, means the dialog can only be closed from code.
        return true;
    }
}
