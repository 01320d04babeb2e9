package com.zalvilio.xjhui;

import android.os.Bundle;

import com.example.portalgd_gd_lib.R;

/**
 * The portal's help guide: a page the app carries, so it shows before any portal is reached.
 */
public class GDHlepGuideActivity extends GDWebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPage(R.layout.xjhui_gd_help_guide_index, R.id.help_guide_back_iv, 0, R.id.help_guide_webview, 0);
		mWebView.loadDataWithBaseURL(null, getString(R.string.xjhui_gd_help_guide), "text/html", "utf-8", null);
	}
}
