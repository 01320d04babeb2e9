/*
 * A horizontal weather panel that shows the date, a city name and up to three days of forecast,
 * and keeps the city and forecast current on its own. At construction it shows the saved city,
 * then starts location updates. A location fix goes to LocationLookupTask, which finds a city name
 * and hands it to setCity. setCity saves the city and starts WeatherLoadTask, which shows cached
 * forecasts and starts CityIdLookupTask when none are new. Any change under
 * ProviderUris.WEATHER_URI calls setCity again so the cache is reread, and the owner must call
 * release to stop locating, unregister the observer and cancel tasks.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.ContentObserver;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.CacheWeather;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.weather.WeatherProcessor;
import com.teltano.loochadroid.service.SntpTimeService;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.IdParser;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.location.LocationService;
import com.teltano.loochadroid.utils.location.listener.LocationListener;
import com.teltano.loochadroid.utils.TaskUtils.AsyncTaskBase;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;

public class WeatherControl extends LinearLayout {

	/**
	 * Last city shown or requested; setCity only replaces it with a non-empty name, and
	 * cityObserver reloads it.
	 */
	private String city;

	private TextView dateView;
	private TextView cityView;

	private ImageView currentImage;
	private ImageView tomorrowImage;
	private ImageView afterImage;
	private TextView currentDesc;
	private TextView tomorrowDesc;
	private TextView afterDesc;
	private TextView currentTemp;
	private TextView tomorrowTemp;
	private TextView afterTemp;
	private View progressView;
	private TextView progressText;

	/**
	 * At most one lookup and one load task are kept: each new request cancels the previous one,
	 * and release cancels both.
	 */
	private LocationLookupTask locationTask;
	private WeatherLoadTask weatherTask;

	public WeatherControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public WeatherControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public WeatherControl(Context context) {
		super(context);
		initViews();
	}

	/**
	 * The views must be looked up before getCity runs, because getCity can reach setCity and
	 * updateCityView, and startLocating uses progressView. The observer registered here stays
	 * registered until release.
	 */
	public void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_weather_control, this, true);
		View layout = this;
		dateView = (TextView) layout.findViewById(R.id.id_weather_date);
		cityView = (TextView) layout.findViewById(R.id.id_weather_city);

		currentImage = (ImageView) layout.findViewById(R.id.id_weather_current_img);
		tomorrowImage = (ImageView) layout.findViewById(R.id.id_weather_tomorrow_img);
		afterImage = (ImageView) layout.findViewById(R.id.id_weather_after_img);
		currentDesc = (TextView) layout.findViewById(R.id.id_weather_current_desc);
		tomorrowDesc = (TextView) layout.findViewById(R.id.id_weather_tomorrow_desc);
		afterDesc = (TextView) layout.findViewById(R.id.id_weather_after_desc);
		currentTemp = (TextView) layout.findViewById(R.id.id_weather_current_temp);
		tomorrowTemp = (TextView) layout.findViewById(R.id.id_weather_tomorrow_temp);
		afterTemp = (TextView) layout.findViewById(R.id.id_weather_after_temp);
		progressView = layout.findViewById(R.id.id_weather_progress);
		progressText = (TextView) layout.findViewById(R.id.id_weather_progress_text);
		getContext().getContentResolver().registerContentObserver(ProviderUris.WEATHER_URI, true, cityObserver);
		getCity();// 获取定位城市
		updateDate();
	}

	private void showProgressRes(boolean show, int resId) {
		showProgressText(show, getResources().getString(resId));
	}

	/**
	 * Visibility is changed only when it differs from the target; hiding ignores text, so callers
	 * pass null.
	 */
	private void showProgressText(boolean show, String text) {
		if(show) {
			if(progressView.getVisibility() != View.VISIBLE) {
				progressView.setVisibility(View.VISIBLE);
			}
			progressText.setText(text);
		} else {
			if(progressView.getVisibility() == View.VISIBLE) {
				progressView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Progress text stays visible until a weather load finishes or setCity finds the same city
	 * already loading.
	 */
	public void startLocating() {
		showProgressRes(true, R.string.get_location_city);
		LocationService.getInstance().addListener(locationListener);
		LocationService.getInstance().start(true);
	}

	public void stopLocating() {
		LocationService.getInstance().stop();
		LocationService.getInstance().removeListener(locationListener);
	}

	// 获得定位城市
	public void getCity() {
		city = ApplicationUtil.getLoochaString(getContext(), AppSession.KEY_CITY);
		if (!StringUtils.isEmpty(city))
			setCity(city);
		startLocating();
	}

	// 获得当前时间
	public void updateDate() {
		long date = SntpTimeService.getInstance().getCurrentTime();
		if(dateView != null) {
			dateView.setText(DateUtil.formatWithPattern(date, getContext().getString(R.string.show_image_date_formate))
					+ " " + DateUtil.formatTime12Hour(getContext(), date));
		}
	}

	public void updateCityView() {
		if(cityView != null) {
			cityView.setText(city);
		}
	}

	/**
	 * weathers must hold at least one entry: index 0 fills today, 1 tomorrow, 2 the day after, and
	 * further entries are ignored. With a shorter list the missing slots keep whatever they showed
	 * before.
	 */
	public void setWeather(List<CacheWeather> weathers) {
		CacheWeather currentData = weathers.get(0);
		currentTemp.setText(formatTemperature(currentData));
		currentDesc.setText(currentData.getWeather());
		currentImage.setImageResource(getWeatherIconRes(currentData));
		if(weathers.size() > 1) {
			CacheWeather tomorrowData = weathers.get(1);
			tomorrowTemp.setText(formatTemperature(tomorrowData));
			tomorrowDesc.setText(tomorrowData.getWeather());
			tomorrowImage.setImageResource(getWeatherIconRes(tomorrowData));
		}
		if(weathers.size() > 2) {
			CacheWeather afterData = weathers.get(2);
			afterTemp.setText(formatTemperature(afterData));
			afterDesc.setText(afterData.getWeather());
			afterImage.setImageResource(getWeatherIconRes(afterData));
		}
	}

	/**
	 * Drops the first degree sign before the tilde, e.g. "20℃~28℃" becomes "20~28℃".
	 */
	private String formatTemperature(CacheWeather data) {
		return data.getTemperature().replace("\u2103~", "~");
	}

	/**
	 * Uses the current time from SntpTimeService in the default time zone: before noon img1 is
	 * used, after noon img2, except that img2 equal to the string "99" falls back to img1.
	 */
	private int getWeatherIconRes(CacheWeather data) {
		long date = SntpTimeService.getInstance().getCurrentTime();
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(date);
		if(time.get(Calendar.AM_PM) == Calendar.AM
				|| String.valueOf(99).equals(data.getImg2())) {
			return WeatherProcessor.getWeatherIcon(IdParser.parse(data.getImg1()));
		} else {
			return WeatherProcessor.getWeatherIcon(IdParser.parse(data.getImg2()));
		}
	}

	public void release() {
		stopLocating();
		getContext().getContentResolver().unregisterContentObserver(cityObserver);
		if(locationTask != null) {
			locationTask.cancel(true);
			locationTask = null;
		}
		if(weatherTask != null) {
			weatherTask.cancel(true);
			weatherTask = null;
		}
	}

	/**
	 * A field initializer, so it exists before the constructor runs initViews. The Handler binds
	 * to the looper of the thread that builds the control. Calling setCity with the unchanged city
	 * restarts the load once the previous task has finished.
	 */
	private ContentObserver cityObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			setCity(city);
		}
		;
	};

	/**
	 * Prefers the GPS location over the cell location and ignores callbacks where both are null;
	 * isTimeout is not read.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocated(Location location, Location cellLocation, boolean isTimeout) {
			if(location != null || cellLocation != null) {
				Location targetLocation = location != null ? location : cellLocation;
				requestCityForLocation(targetLocation);
			}
		}
	};

	/**
	 * Holds the control through a WeakReference so a pending lookup does not keep a discarded view
	 * in memory.
	 */
	private static class LocationLookupTask extends AsyncTaskBase<Location, Void, String> {

		private WeakReference<WeatherControl> activityRef;

		public LocationLookupTask(WeatherControl activity) {
			super();
			activityRef = new WeakReference<WeatherControl>(activity);
		}

		@Override
		protected String doInBackground(Location... params) {
			// Any exception during lookup leaves the result null, and onPostExecute ignores null
			// and empty names.
			String city = null;
			try {
				String lat = String.valueOf(params[0].getLatitude());
				String lon = String.valueOf(params[0].getLongitude());
				city = WeatherProcessor.getInstance().getCityName(lat, lon);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return city;
		}

		@Override
		protected void onPostExecute(String city) {
			if(!StringUtils.isEmpty(city)) {
				if(activityRef != null && activityRef.get() != null) {
					activityRef.get().setCity(city);
				}
			}
		}
	}

	/**
	 * Cancelling the earlier lookup makes the latest fix the only one that can set the city.
	 */
	public void requestCityForLocation(Location location) {
		if(locationTask != null) {
			locationTask.cancel(true);
			locationTask = null;
		}
		locationTask = new LocationLookupTask(this);
		locationTask.execute(2, new Location[]{location});
	}

	/**
	 * Example: a task for "A" is still running and setCity("A") arrives, so the progress is hidden
	 * and nothing restarts. setCity("B"), or "A" after the task finished, cancels the old task and
	 * starts a new load.
	 */
	public void setCity(String city) {
		if(StringUtils.isEmpty(city)) return;

		if(weatherTask != null) {
			if(!city.equals(weatherTask.getCityName())
					|| weatherTask.getStatus() == AsyncTaskBase.Status.FINISHED) {
				weatherTask.cancel(true);
				weatherTask = null;
			} else {
				showProgressText(false, null);
				return;
			}
		}

		this.city = city;
		// The city is saved under AppSession.KEY_CITY, where getCity reads it on the next
		// construction.
		ApplicationUtil.setLoochaString(getContext(), AppSession.KEY_CITY, this.city);
		updateCityView();
		weatherTask = new WeatherLoadTask(this, city);
		weatherTask.execute(1, new String[0]);
	}

	private static class WeatherLoadTask extends AsyncTaskBase<String, Boolean, List<CacheWeather>> {

		private WeakReference<WeatherControl> activityRef;
		private String cityName;

		@Override
		protected void onProgressUpdate(Boolean... refreshing) {
			if(refreshing[0]) {
				if(activityRef != null && activityRef.get() != null) {
					activityRef.get().showProgressRes(true, R.string.refresh_weather);
				}
			}
		}

		public WeatherLoadTask(WeatherControl activity, String name) {
			super();
			activityRef = new WeakReference<WeatherControl>(activity);
			cityName = name;
		}

		public String getCityName() {
			return cityName;
		}

		/**
		 * Returns the cached list, even if stale, so something is shown at once. A refresh is
		 * started when the list is null or none of its entries reports isNewData.
		 */
		@Override
		protected List<CacheWeather> doInBackground(String... params) {
			if(StringUtils.isEmpty(cityName)) return null;
			List<CacheWeather> weathers = WeatherProcessor.getInstance().getCachedWeather(WeatherProcessor.getInstance().getCityId(cityName));
			boolean shouldRefresh = true;
			if(weathers != null) {
				for (CacheWeather weather : weathers) {
					if(weather.isNewData()) {
						shouldRefresh = false;
						break;
					}
				}
			}
			// 缓存中没有新数据时刷新天气
			if(shouldRefresh) {
				publishProgress(true);// 刷新数据显示
				CityIdLookupTask task = new CityIdLookupTask();
				task.execute(2, new String[]{cityName});
			}
			return weathers;
		}

		@Override
		protected void onPostExecute(List<CacheWeather> weathers) {
			// A null or empty result leaves the progress text and the last shown forecast in
			// place.
			if(weathers == null || weathers.isEmpty()) return;
			if(activityRef != null && activityRef.get() != null) {
				activityRef.get().showProgressText(false, null);
				activityRef.get().setWeather(weathers);
			}
		}
	}

	private static class CityIdLookupTask extends AsyncTaskBase<String, Void, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Integer id = null;
			if(params != null && !StringUtils.isEmpty(params[0])) {
				WeatherProcessor lookupProvider = WeatherProcessor.getInstance();
				id = lookupProvider.updateWeather(lookupProvider.getCityId(params[0]));
			}
			return id;
		}

		@Override
		protected void onPostExecute(Integer id) {
			id.intValue();
		}
	}
}
