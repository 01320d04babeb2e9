package com.teltano.loochadroid.statistic;

/**
 * A screen or view that StatisticManager counts under a model name.
 */
public interface ModelProvider {

	/**
	 * The name looked up in StatisticManager.modelIntervals.
	 */
	String getModel();
}
