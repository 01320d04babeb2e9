package com.teltano.loochadroid.provider.processor.weather;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.database.OldDatabaseHelper;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.server.ServerEntity;
import com.teltano.loochadroid.model.server.ServerResponseWeather;
import com.teltano.loochadroid.model.server.campus.CacheWeather;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.ServerRequestProcessor;
import com.teltano.loochadroid.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A city's weather for the weather control: fetched from the server into the _weather table
 * (today first), read back from there, and the located city's name from the platform's geocoder.
 * Cities are known by the key that text/cities.txt gives each name.
 */
public class WeatherProcessor extends ServerRequestProcessor<ServerEntity<String>> {

    private static final String TABLE = "_weather";
    private static WeatherProcessor instance;

    public static WeatherProcessor getInstance() {
        if (instance == null) {
            instance = new WeatherProcessor();
        }
        return instance;
    }

    /**
     * The icon of a weather code: 0 clear, 1 and 2 clouds, 3 to 12 and 19 to 25 rain, 13 to 17
     * and 26 to 28 snow; other codes (fog, dust) show as clouds.
     */
    public static int getWeatherIcon(int code) {
        if (code == 0) {
            return R.drawable.ic_weather_sunny;
        } else if ((code >= 3 && code <= 12) || (code >= 19 && code <= 25)) {
            return R.drawable.ic_weather_rain;
        } else if ((code >= 13 && code <= 17) || (code >= 26 && code <= 28)) {
            return R.drawable.ic_weather_snow;
        }
        return R.drawable.ic_weather_cloudy;
    }

    /** The city's key in text/cities.txt ("name/key&..."), or the name itself when it is not listed. */
    public String getCityId(String cityName) {
        String cities = FileUtils.getStringFromAssets("text/cities.txt");
        if (cities != null) {
            for (String entry : cities.split("&")) {
                String[] parts = entry.split("/");
                if (parts.length > 1 && (parts[0].equals(cityName) || cityName.startsWith(parts[0]))) {
                    return parts[1];
                }
            }
        }
        return cityName;
    }

    /** The name of the city at the given place, as the platform's geocoder gives it; null when it gives none. */
    public String getCityName(String lat, String lon) throws Exception {
        Geocoder geocoder = new Geocoder(LoochaApplication.getInstance(), Locale.getDefault());
        List<Address> addresses = geocoder.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lon), 1);
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        return addresses.get(0).getLocality();
    }

    /** The stored weather of the city, today first; each entry is new when it was fetched today. */
    public List<CacheWeather> getCachedWeather(String cityId) {
        List<CacheWeather> weathers = new ArrayList<CacheWeather>();
        Cursor cursor = database().rawQuery("SELECT * FROM " + TABLE + " WHERE _city_id = ? ORDER BY _day", new String[]{cityId});
        try {
            String today = today();
            while (cursor.moveToNext()) {
                CacheWeather weather = new CacheWeather();
                weather.weather = cursor.getString(cursor.getColumnIndex("_weather"));
                weather.img1 = cursor.getString(cursor.getColumnIndex("_img1"));
                weather.img2 = cursor.getString(cursor.getColumnIndex("_img2"));
                weather.temperature = cursor.getString(cursor.getColumnIndex("_temperature"));
                weather.newData = today.equals(cursor.getString(cursor.getColumnIndex("_fetch_date")));
                weathers.add(weather);
            }
        } finally {
            cursor.close();
        }
        return weathers;
    }

    /**
     * Fetches the city's weather and replaces what was stored for it, then tells the observers of
     * the weather uri. Returns how many days came, -1 when the request failed.
     */
    public Integer updateWeather(String cityId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", LoochaCookie.getLoochaUserId());
        params.put("city_id", cityId);
        try {
            ServerResponseWeather response = requestAs(params, UrlConstant.cityWeather, ServerResponseWeather.class);
            if (response == null || response.weathers == null) {
                return 0;
            }
            SQLiteDatabase db = database();
            db.beginTransaction();
            try {
                db.execSQL("DELETE FROM " + TABLE + " WHERE _city_id = ?", new Object[]{cityId});
                String today = today();
                for (int day = 0; day < response.weathers.size(); day++) {
                    CacheWeather weather = response.weathers.get(day);
                    db.execSQL("INSERT INTO " + TABLE + " (_city_id, _day, _weather, _img1, _img2, _temperature, _fetch_date) VALUES (?,?,?,?,?,?,?)",
                            new Object[]{cityId, day, weather.weather, weather.img1, weather.img2, weather.temperature, today});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            LoochaApplication.getInstance().getContentResolver().notifyChange(ProviderUris.WEATHER_URI, null);
            return response.weathers.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
    }

    private SQLiteDatabase database() {
        SQLiteDatabase db = OldDatabaseHelper.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _city_id TEXT, _day INTEGER, _weather TEXT, _img1 TEXT, _img2 TEXT, _temperature TEXT, _fetch_date TEXT)");
        return db;
    }
}
