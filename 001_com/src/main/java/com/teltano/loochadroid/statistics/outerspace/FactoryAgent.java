package com.teltano.loochadroid.statistics.outerspace;

import android.content.Context;

/**
 * Makes the statistics agent; StatisticsAgentUtil.initAgent passes on the manifest's STATISTICS_TYPE,
 * STATISTICS_APPKEY and the channel.
 */
public interface FactoryAgent {

	BaseAgent initAgent(Context context, String type, String appKey, String channel);
}
