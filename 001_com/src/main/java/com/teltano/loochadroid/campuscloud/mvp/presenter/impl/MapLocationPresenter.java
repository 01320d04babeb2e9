/*
 * Lets the user pick a place on a map and send it to a list of friends as one message. Location
 * fixes, map taps and the end of each pan all feed a single reverse-geocode path, whose nearby
 * places are shown for selection. When a map snapshot arrives, a background loader stamps the
 * selection marker at its centre and saves it to a file. The saved path, the selected place and
 * the friend list from the launching intent are then combined into one message for UploadManager,
 * and the screen closes. initUIData sets friendList and sendType, and sending iterates friendList.
 */
package com.teltano.loochadroid.campuscloud.mvp.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GeoMapPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.PoiSearchView;
import com.teltano.loochadroid.model.server.Locate;
import com.teltano.loochadroid.model.server.MContent;
import com.teltano.loochadroid.model.server.MessageSent;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.tasks.PresenterDataLoader;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.BitmapUtils;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.ads.LocationInfo;
import com.teltano.mvp.presenter.content.BasePresenter2;

import java.util.ArrayList;
import java.util.List;

public class MapLocationPresenter<V extends PoiSearchView> extends BasePresenter2<V> implements GeoMapPresenter<V> {

	/**
	 * This value is copied onto the outgoing MessageSent. It stays 0 when the intent has no type
	 * extra.
	 */
	private int sendType = 0;
	private ArrayList<CacheUser> friendList;

	@Override
	public void initUIData() {
		super.initUIData();
		boolean error = false;

		FragmentActivity activity = getContext();
		Intent intent = activity.getIntent();
		if(intent!=null){
			friendList = (ArrayList<CacheUser>) intent.getSerializableExtra("cacheFriendList");
			sendType = intent.getIntExtra("type", 0);
		}

		// With no recipients there is nothing to send to, so the activity finishes right away.
		if (friendList == null || friendList.isEmpty()) {
			error = true;
		}
		if (error) {
			activity.finish();
		}
	}

	/**
	 * The geocoder is created on first use and reused for every lookup, with this presenter as its
	 * result listener.
	 */
	private GeoCoder geoCoder;

	@Override
	public void setSecondListener(LocationInfo locationInfo) {
		// The location fix zooms the map to level 17 before places around it are looked up.
		getView().setZoomLevel(17f);
		reverseGeocode(locationInfo);
	}

	@Override
	public void onLocationError(int error) {
		getView().selectPoi(error);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		reverseGeocode(new LocationInfo(latLng.latitude, latLng.longitude));
	}

	private void reverseGeocode(LocationInfo locationInfo) {
		// A null location is ignored, and the current place list stays as it is.
		if (locationInfo != null) {
			LatLng ptCenter = locationInfo.toLatLng();
			ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
			reverseGeoCodeOption.location(ptCenter);
			if (geoCoder == null) {
				geoCoder = GeoCoder.newInstance();
				geoCoder.setOnGetGeoCodeResultListener(this);
			}
			geoCoder.reverseGeoCode(reverseGeoCodeOption);
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
		List<PoiInfo> poiList = null;
		// A missing result or place list becomes an empty list, so the view still gets a showPois
		// call.
		if (reverseGeoCodeResult == null || reverseGeoCodeResult.getPoiList() == null) {
			poiList = new ArrayList<PoiInfo>();
		} else {
			poiList = reverseGeoCodeResult.getPoiList();
		}
		getView().showPois(poiList);
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@Override
	public void onSnapshotReady(Bitmap bitmap) {
		// The bitmap is passed through the loader's constructor, so no argument bundle is needed.
		restartLoader(R.id.id_send, null, new SnapshotSaveLoader(getContext(), this, bitmap));
	}


	void onSnapshotSaved(Loader<String> loader, String data) {
		destroyLoader(loader.getId());
		getView().stopLocating();
		try {
			// An empty path or no selected place skips sending. Like any exception thrown while
			// the message is built, it falls through to the error toast below, with searching
			// switched back on.
			if (!TextUtils.isEmpty(data)) {
				PoiInfo locatedInfo = getView().getSelectedPoi();
				if (locatedInfo != null && !TextUtils.isEmpty(data)) {
					Locate locate = new Locate();
					locate.lat = locatedInfo.location.latitude;
					locate.lng = locatedInfo.location.longitude;
					// The payload holds, in order: the place's address, a content record whose
					// object data is the latitude and longitude as JSON, and the saved snapshot as
					// a local file.
					List<Object> object = new ArrayList<Object>();
					object.add(locatedInfo.address);
					MContent content = new MContent();
					content.setType(String.valueOf(46));
					content.setObject_data(JsonUtil.toString(locate));
					object.add(content);
					object.add(CacheFile.createLocalCacheFile(data, 3, null));

					MessageSent messageSent = new MessageSent();
					messageSent.type = sendType;
					// Every friend is added as a receiver of the single message.
					for (CacheUser iterator : friendList) {
						messageSent.enterpriseId = "1";
						messageSent.addReceiver(iterator.userId);
					}
					UploadManager.getInstance().sendMessage(messageSent, object);
					// On success the activity closes, and the return skips the failure handling.
					getContext().finish();
					return;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		getView().setSearching(true);
		ToastHelper.showToastWithDuration(getContext(), R.string.send_map_position_error, 0, 1);
	}

	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
		getView().stopLocating();
	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {

	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		getView().clearPois();
		reverseGeocode(new LocationInfo(mapStatus.target.latitude, mapStatus.target.longitude));
	}

	static class SnapshotSaveLoader extends PresenterDataLoader {
		private Bitmap snapshot;

		public SnapshotSaveLoader(Context context, MapLocationPresenter<?> presenter, Bitmap bitmap) {
			super(context, presenter);
			snapshot = bitmap;
		}

		@Override
		public Object loadInBackground() {
			return saveSnapshot();
		}

		// Draws the selection marker centred on the map snapshot and saves the result
		public String saveSnapshot() {
			String path = null;
			// A null snapshot returns a null path, which onSnapshotSaved treats as a failed save.
			if (snapshot == null) {
				return path;
			}
			Bitmap selection = ((BitmapDrawable) getContext().getResources()
					.getDrawable(R.drawable.ic_location_selection)).getBitmap();
			// Worked example: a 1080x1920 snapshot with a 60x90 marker gives left (1080-60)/2 =
			// 510 and bottom (1920-90)/2 = 915. drawBitmap uses bottom as the y of the marker's
			// top edge.
			int left = (snapshot.getWidth() - selection.getWidth()) / 2;
			int bottom = (snapshot.getHeight() - selection.getHeight()) / 2;
			// A new RGB_565 bitmap of the snapshot's size gets the map first and the marker drawn
			// over it.
			Bitmap bitmap = Bitmap.createBitmap(snapshot.getWidth(),
					snapshot.getHeight(), Bitmap.Config.RGB_565);
			Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(snapshot, 0, 0, paint);
			canvas.drawBitmap(selection, left, bottom, paint);
			path = BitmapUtils.saveBitmap("map_"+System.currentTimeMillis(), bitmap, true);
			return path;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onLoadFinished(Loader loader, Object data) {
			// The result is cast to String and passed to the presenter, where an empty or null
			// path counts as failure.
			onSnapshotSaved(loader, (String) data);
		}

		public void onSnapshotSaved(Loader<String> loader, String data) {
			((MapLocationPresenter<?>) getPresenter()).onSnapshotSaved(loader, data);
		}
	}
}
