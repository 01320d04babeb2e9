package com.teltano.loochadroid.statistic;

/**
 * A view whose time on screen StatisticManager counts under its model name: startStatistic when
 * it shows, stopStatistic when it hides.
 */
public interface StatisticListener extends ModelProvider {

	default void startStatistic() {
		StatisticManager.getInstance().markStart(this);
	}

	default void stopStatistic() {
		StatisticManager.getInstance().onEnd(this);
	}
}
