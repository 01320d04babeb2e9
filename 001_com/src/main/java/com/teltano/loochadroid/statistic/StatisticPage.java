package com.teltano.loochadroid.statistic;

/**
 * A main page counted by StatisticManager while it is shown.
 */
public interface StatisticPage extends StatisticListener {
}
