/*
 * Web page that shows rules. The address comes from the "intent_url" extra, or the relative path
 * "/rules/pk/pk.html" when that extra is missing or empty, and is expanded by
 * HttpClient2.buildUrl. The title is the "title" extra, or the pk_rules string when that is empty.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusWebLink;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.utils.StringUtils;

public class ActCampusPkRuleLink extends ActCampusWebLink {

    private String url = null;
    private String title = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so url and title are set before any work the
        // superclass does in onCreate.
        if (getIntent() != null) {
            if (getIntent().hasExtra("intent_url")) {
                url = getIntent().getStringExtra("intent_url");
            }
            title = getIntent().getStringExtra("title");
        }
        // A "intent_url" extra that is present but empty also falls back to the default path.
        if (StringUtils.isEmpty(url)) {
            url = "/rules/pk/pk.html";
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createTitleView() {
        if (!StringUtils.isEmpty(title)) {
            getTitleBar().setTitleText(title);
        } else {
            getTitleBar().setTitleText(R.string.pk_rules);
        }
        return null;
    }

    @Override
    public String getWebUrl() {
        return HttpClient2.buildUrl(url);
    }

}
