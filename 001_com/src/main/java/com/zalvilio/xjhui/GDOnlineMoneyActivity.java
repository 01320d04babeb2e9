package com.zalvilio.xjhui;

import android.os.Bundle;

import com.zalvilio.http.GDData;
import com.zalvilio.util.GDConstant;
import com.zalvilio.utils.GDPreferencesUtils;
import com.example.portalgd_gd_lib.R;

/**
 * The account's online fees: the portal's recharge page (RechargeURL of its config) for the
 * account and its domain, as the time-query page asks for the account's time.
 */
public class GDOnlineMoneyActivity extends GDWebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPage(R.layout.xjhui_gd_onlinemoney_app, R.id.oma_back_iv, 0, R.id.oma_mWebView2, R.id.oma_mProgressBar);
		loadStored(GDConstant.RECHARGE_URL, "?" + new GDData().useRedtimeRequestUrl(
				GDPreferencesUtils.getString(this, "UID", ""), GDPreferencesUtils.getString(this, "domain", "")));
	}
}
