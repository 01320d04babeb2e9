/*
 * Declares a CursorView typed on a list of Advertise objects. It also adds a separate method that
 * takes a raw Cursor and a plain list setter.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.mvp.view.CursorView;

import java.util.List;

public interface AdvertiseView extends CursorView<List<Advertise>> {

	public void showAdvertCursor(Cursor cursor);
	public void setAdvertise(List<Advertise> advertises);
}
