package com.teltano.loochadroid.statistics.outerspace;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

/**
 * A statistics agent from the loochastatistics plug-in: StatisticsAgentUtil hands it the pages and events.
 */
public interface BaseAgent {

	void initParamsAtMainActivity(Context context, boolean autoEvent, boolean debug, boolean times);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onPageStart(Context context, String pageName);

	void onPageEnd(Context context, String pageName);

	void onProfileSignIn(String userId);

	void onProfileSignOff();

	void onKillProcess(Context context);

	void onEvent(Context context, String eventId);

	void onEvent(Context context, String eventId, String label, HashMap<String, String> valueMap);
}
