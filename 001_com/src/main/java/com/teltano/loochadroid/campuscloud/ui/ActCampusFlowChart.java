/*
 * Shows mobile and Wi-Fi traffic as two charts with monthly totals. initContent inflates the
 * layout and calls reloadFlow, which runs a LoadFlowTask. On a background thread the task reads
 * the statistics, sorts them by date and splits each day into download and upload series for both
 * networks, plus sparse date labels. On the main thread it hands these to the charts and writes
 * the totals and day counts. loadTask holds only the latest task.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.model.StatisticsFlow;
import com.teltano.loochadroid.model.StatisticsList;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.provider.processor.StatisticsProcessor;
import com.teltano.loochadroid.ui.controls.ChartControl;
import com.teltano.loochadroid.utils.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActCampusFlowChart extends ActCampusThirdParent {

	ChartControl chart3g;
	ChartControl chartWifi;
	TextView total3gText;
	TextView totalWifiText;
	TextView remind3gText;
	TextView remindWifiText;
	/**
	 * The running or most recent task; reloadFlow cancels it before starting a new one.
	 */
	private LoadFlowTask loadTask;

	@Override
	protected View createTitleView() {
		getTitleBar().setTitleText(getString(R.string.str_settings_traffic));
		return null;
	}

	@Override
	protected void initContent() {
		// Each call inflates a fresh body and starts a new load.
		View flowView = LayoutInflater.from(this).inflate(R.layout.layout_campus_flow_chart, null);
		chart3g = (ChartControl) flowView.findViewById(R.id.id_campus_chart_3g);
		chartWifi = (ChartControl) flowView.findViewById(R.id.id_campus_chart_wifi);
		total3gText = (TextView) flowView.findViewById(R.id.id_campus_flow_total_3g);
		totalWifiText = (TextView) flowView.findViewById(R.id.id_campus_flow_total_wifi);
		remind3gText = (TextView) flowView.findViewById(R.id.id_campus_chart_3g_remind);
		remindWifiText = (TextView) flowView.findViewById(R.id.id_campus_chart_wifi_remind);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels, 20 on each side, with no density scaling.
		layoutParams.setMargins(20, 20, 20, 20);
		setBodyContent(flowView, layoutParams);
		reloadFlow();
	}

	@Override
	public String getPageId() {
		return "P_8_6";
	}

	public void reloadFlow() {
		// A cancelled AsyncTask does not run onPostExecute, so an older load cannot overwrite the
		// charts of a newer one.
		if(loadTask !=null &&(!loadTask.isCancelled())){
			loadTask.cancel(true);
		}
		loadTask = new LoadFlowTask();
		loadTask.execute();
	}

	private class LoadFlowTask extends AsyncTask<Void, Float, StatisticsList> {

		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work; they stay null when there is no list.
		 */
		private List<Float> chartDownload3g, chartUpload3g, chartDownloadWifi, chartUploadWifi;
		private Map<Integer, String> chartXTexts;
		private String chartUnit;

		@Override
		protected StatisticsList doInBackground(Void... params) {
			// Runs off the main thread; chart data is built here, then set on the main thread
			// in onPostExecute and redrawn with postInvalidate.
			StatisticsList statisticsList = StatisticsProcessor.getInstance().getStatistics();
			if (statisticsList != null) {
				if (statisticsList.statistics_list != null) {
					// Sorts in place, earliest date first, so series index i and label key i refer
					// to the same day.
					Collections.sort(statisticsList.statistics_list, new FlowDateComparator());
					List<Float> download_3g = new ArrayList<Float>();
					List<Float> upload_3g = new ArrayList<Float>();
					List<Float> download_wifi = new ArrayList<Float>();
					List<Float> upload_wifi = new ArrayList<Float>();
					Map<Integer, String> xTexts = new HashMap<Integer, String>();
					int count = statisticsList.statistics_list.size();
					// Label about every third of the x axis, or every point when there are fewer than three
					int average = count / 3;
					for (int i = 0; i < count; i++) {
						StatisticsFlow flow = statisticsList.statistics_list.get(i);
						download_3g.add(flow.download_mobile);
						upload_3g.add(flow.upload_mobile);
						download_wifi.add(flow.download_wifi);
						upload_wifi.add(flow.upload_wifi);
						// For 10 entries average is 3 and labels go at 0, 3, 6 and 9; for 2
						// entries average is 0 and both get labels; for 0 entries the map is empty
						// but non-null.
						if (average != 0 && i % average == 0) {
							xTexts.put(i, DateUtil.getMonthDayString(ActCampusFlowChart.this, flow.date));
						} else if (average == 0) {
							xTexts.put(i, DateUtil.getMonthDayString(ActCampusFlowChart.this, flow.date));
						}
					}
					chartUnit = statisticsList.unit;
					chartDownload3g = download_3g;
					chartUpload3g = upload_3g;
					chartDownloadWifi = download_wifi;
					chartUploadWifi = upload_wifi;
					chartXTexts = xTexts;

				}
			}
			return statisticsList;
		}

		@Override
		protected void onPostExecute(StatisticsList result) {
			// chartXTexts is null only when the list was missing; the charts then keep their old
			// data, but the totals below still run.
			if (chartXTexts != null) {
				if (chart3g != null) {
					chart3g.setData(chartDownload3g, chartUpload3g, chartUnit);
					chart3g.setXAxisText(chartXTexts);
				}
				if (chartWifi != null) {
					chartWifi.setData(chartDownloadWifi, chartUploadWifi, chartUnit);
					chartWifi.setXAxisText(chartXTexts);
				}
			}
			showFlowTotals(result);
		}

		/**
		 * Widens the float to BigDecimal and rounds half-up to two places, so 12.3456 becomes
		 * 12.35.
		 */
		private float roundToTwoDecimals(float number) {
			BigDecimal bigDecimal = new BigDecimal(number);
			return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		}

		protected void showFlowTotals(StatisticsList result) {
			// With no statistics the total texts keep their previous content.
			if (result != null) {
				String unit = result.unit;
				total3gText.setText(getResources().getString(R.string.str_settings_flow_month,
						roundToTwoDecimals(result.mobile_total)+ unit));
				totalWifiText.setText(getResources().getString(R.string.str_settings_flow_month,
						roundToTwoDecimals(result.wifi_total)+ unit));
			}
			if (chart3g != null) {
				// Day counts come from the chart and are refreshed whether or not new data
				// arrived; postInvalidate asks for a redraw.
				remind3gText.setText(getResources().getString(R.string.str_settings_flow_days, chart3g.getCount()));
				chart3g.postInvalidate();
			}
			if (chartWifi != null) {
				remindWifiText.setText(getResources().getString(R.string.str_settings_flow_days, chartWifi.getCount()));
				chartWifi.postInvalidate();
			}
		}

	}

	static class FlowDateComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			StatisticsFlow statistics1 = (StatisticsFlow) obj1;
			StatisticsFlow statistics2 = (StatisticsFlow) obj2;
			// Ascending by date: a negative difference puts statistics1 first.
			return (int) (statistics1.date - statistics2.date);
		}

	}
}
