package com.teltano.loochadroid.statistic;

/**
 * A sliding view counted by StatisticManager while it is shown.
 */
public interface ViewSlideStatistic extends StatisticListener {
}
