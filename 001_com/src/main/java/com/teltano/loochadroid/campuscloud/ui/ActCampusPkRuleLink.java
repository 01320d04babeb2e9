/*
 * Opens the PK rules in a web page. The page path comes from the "intent_url" extra, or a default
 * relative path when that extra is blank, and HttpClient2.buildUrl turns it into the full URL. The
 * title comes from the "title" extra or the pk_rules string.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.utils.CommonTextUtils;

public class ActCampusPkRuleLink extends ActCampusWebLink {
    private String pageUrl = null;
    private String title = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // pageUrl and title are set before super.onCreate, so they are in place if the base class
        // calls getWebUrl or createTitleView from there.
        if(getIntent() != null) {
            if(getIntent().hasExtra("intent_url")){
                pageUrl = getIntent().getStringExtra("intent_url");
            }
            title = getIntent().getStringExtra("title");
        }
        // A missing, empty or blank intent_url falls back to the built-in rules path.
        if(CommonTextUtils.isBlank(pageUrl)) {
            pageUrl = "/rules/pk/pk.html";
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createTitleView() {
        // A blank title extra falls back to the pk_rules string.
        if(!CommonTextUtils.isBlank(title)) {
            getTitleBar().setTitleText(title);
        } else {
            getTitleBar().setTitleText(R.string.pk_rules);
        }
        return null;
    }

    @Override
    public String getWebUrl() {
        return HttpClient2.buildUrl(pageUrl);
    }
}
