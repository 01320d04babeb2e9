package com.teltano.loochadroid.campuscloud.model;

import java.io.Serializable;

/**
 * One ad position of the server's ad settings (AdsInfo.android): the ref the app asks for and the
 * ad network's ids for it.
 */
public class AdsPosition implements Serializable {
	public int ad_ref;
	public String app_id;
	public String native_id;
	public String splash_id;

	public int getAd_ref() {
		return ad_ref;
	}

	public String getApp_id() {
		return app_id;
	}

	public String getNative_id() {
		return native_id;
	}

	public String getSplash_id() {
		return splash_id;
	}
}
