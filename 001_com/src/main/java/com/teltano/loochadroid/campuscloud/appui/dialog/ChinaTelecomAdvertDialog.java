package com.teltano.loochadroid.campuscloud.appui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;

import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.model.server.AdvertMessage;

import java.util.List;

/**
 * The telecom adverts shown while the network is being opened: setAdverts shows them in turn
 * until the caller dismisses the dialog.
 */
public class ChinaTelecomAdvertDialog<C extends Context> extends Dialog {
    private final AdViewNew adView;

    public ChinaTelecomAdvertDialog(C context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        adView = new AdViewNew(context);
        setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(false);
    }

    public void setAdverts(List<AdvertMessage> adverts) {
        adView.setAdDatas(adverts);
        adView.startAutoScroll();
        show();
    }

    @Override
    public void dismiss() {
        adView.stopAutoScroll();
        super.dismiss();
    }
}
