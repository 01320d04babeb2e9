package com.teltano.loochadroid.ui.adapter;

import android.content.Context;

/**
 * The message list of a big-world classify (its regular and its hot rows): the same speak
 * message rows as the recommended list, fed by the classify's presenter.
 */
public class BigWorldAdapter extends AdapterRecommendInfo {

    public BigWorldAdapter(Context context) {
        super(context);
    }
}
