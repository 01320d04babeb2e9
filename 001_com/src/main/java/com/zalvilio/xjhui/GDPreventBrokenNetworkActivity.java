package com.zalvilio.xjhui;

import android.os.Bundle;

import com.zalvilio.util.GDConstant;
import com.example.portalgd_gd_lib.R;

/**
 * How to keep the portal connection from dropping: the portal's page at the address its config
 * gave (PreventBrokenNetworkUrl). The login's prompt and the "me" page open it.
 */
public class GDPreventBrokenNetworkActivity extends GDWebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPage(R.layout.xjhui_gd_activity_prevent_broken_network, R.id.iv_prevent_broken_network_back,
				R.id.fl_prevent_broken_network_web, R.id.wv_prevent_broken_network, R.id.pb_prevent_broken_network);
		loadStored(GDConstant.PREVENT_BROKEN_NETWORK_URL, "");
	}
}
