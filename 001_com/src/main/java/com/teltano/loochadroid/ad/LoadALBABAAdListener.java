/*
 * Result callback for a finished ad request; it carries the caller's AdLoadListener so that the
 * receiver can notify it.
 */
package com.teltano.loochadroid.ad;

import com.teltano.loochadroid.campuscloud.model.Response;

public interface LoadALBABAAdListener {
	public void onLoadSucess(long telecomsId, Response.Seat seat, AdLoadListener adLoadListener);
	public void onLoadFail(long telecomsId, AdLoadListener adLoadListener);
}
