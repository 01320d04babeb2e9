/*
 * Keeps the per-user UpdateSetting, whose fields hold the last server update times for emoji,
 * theme tags, the splash page and official content. The singleton loads it from preferences keyed
 * by the current user id when it is created. Each getInstance call may start a background request
 * that, at most once per hour, fetches new times, merges them into the setting and writes the JSON
 * back. reset drops the instance, so the next getInstance builds a new one and reloads from
 * preferences.
 */
package com.teltano.loochadroid.utils;

import android.text.TextUtils;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.http.UrlConstant;
import com.teltano.loochadroid.model.UpdateSetting;
import com.teltano.loochadroid.model.server.ServerResponse;
import com.teltano.loochadroid.model.server.UpdateSettingInfo;
import com.teltano.loochadroid.provider.processor.NewBaseProcessor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UpdateSettingManager {

	private static UpdateSettingManager instance;

	private long lastRequestTime;
	public UpdateSetting setting;
	
	public static synchronized UpdateSettingManager getInstance() {
		if (instance == null) {
			instance = new UpdateSettingManager();
		}
		// Each call may start a fetch; the hourly throttle in fetchUpdateSettings decides whether
		// it does.
		instance.fetchUpdateSettings();
		return instance;
	}
	
	public static synchronized void reset() {
		instance = null;
	}

	private UpdateSettingManager() {
		// setting is always null at construction, so this loads the stored JSON. If nothing is
		// stored or JsonUtil returns null, a fresh default UpdateSetting is used instead.
		if (setting == null) {
			String jsonString = ApplicationUtil.getString(LoochaApplication.getInstance(), "update_setting",
					"user_setting_" + LoochaCookie.getLoochaUserId(), "");
			if (!TextUtils.isEmpty(jsonString)) {
				setting = JsonUtil.getObject(jsonString, UpdateSetting.class);
			}
			if (setting == null) {
				setting = new UpdateSetting();
			}
		}
	}
	
	public void fetchUpdateSettings() {
		long currentTimeMillis = System.currentTimeMillis();
		// 每小时最多请求一次
		if (lastRequestTime + 1000 * 60 * 60 < currentTimeMillis) {
			lastRequestTime = currentTimeMillis;
			ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("user_id", LoochaCookie.getLoochaUserId());
					try {
						ServerResponse response = NewBaseProcessor.queryFromCloud(params, UrlConstant.bindAll, null, ServerResponse.class);
						if (response != null && response.updateSettingInfo != null) {
							applySettings(response.updateSettingInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Runs on the pool thread. Codes 1 to 4 map to the four update-time fields; zero times and
	 * other codes are ignored. The whole setting is saved whenever the map is non-null, even if no
	 * field changed.
	 */
	void applySettings(UpdateSettingInfo info) {
		Map<Integer, Long> settingItems = info.settings;
		if (settingItems != null) {
			Set<Integer> keySet = settingItems.keySet();
			for (Integer item : keySet) {
				long updateTime = ConvertUtil.returnLong(settingItems.get(item));
				if (updateTime != 0) {
					switch (item) {
					case 1:
						setting.emojiUpdateTime = updateTime;
						break;
					case 2:
						setting.themeTagUpdateTime = updateTime;
						break;
					case 3:
						setting.splashPageUpdateTime = updateTime;
						break;
					case 4:
						setting.officialUpdateTime = updateTime;
						break;
					default:
						break;
					}
				}
			}
			String jsonString = JsonUtil.getJsonString(setting);
			if (!TextUtils.isEmpty(jsonString)) {
				ApplicationUtil.setString(LoochaApplication.getInstance(), "update_setting", jsonString,
						"user_setting_" + LoochaCookie.getLoochaUserId());
			}
		}
	}

	/**
	 * Preference lookups are scoped to the current user id, like the stored setting.
	 */
	public static long getLongPreference(String key,long defaultValue){
		return ApplicationUtil.getLong(LoochaApplication.getInstance(), key,
				"user_setting_" + LoochaCookie.getLoochaUserId(), defaultValue);
	}

	public static void putLongPreference(String key,long value){
		ApplicationUtil.setLong(LoochaApplication.getInstance(), key, value,
				"user_setting_" + LoochaCookie.getLoochaUserId());
	}
}
