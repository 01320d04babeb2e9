/*
 * Reuses the praise list screen to list visitors: onCreate sets the presenter type to "visitor"
 * and sets the title. It then shows today's and total visitor counts, with the number picked out
 * in color. An empty or null count is shown as "0".
 */
package com.teltano.loochadroid.college.appui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.R;

/**
 * 谁看过我
 */
@ActivityConfig(needLogin = true)
public class ActVisitorList extends ActPraiseList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getPresenter().setType("visitor");
		setTitleBarText(R.string.str_mine_plus_recent_visitors);
	}

	@Override
	protected int getIconRes() {
		return R.drawable.ic_visitor;
	}

	@Override
	public void showTodayVisitors(String sum) {
		if (TextUtils.isEmpty(sum)) {
			sum = "0";
		}
		String text = getString(R.string.visitor_today, sum);
		Spannable spanBuilder = new SpannableString(text);
		// The span covers the last sum.length() characters, so it only marks the number if the
		// formatted string ends with it. For example, sum "12" in a 20-character text colors
		// positions 18 to 20.
		spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#03b7ce")), text.length() - sum.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		todayCountText.setText(spanBuilder);
	}

	@Override
	public void showTotalVisitors(String sum) {
		if (TextUtils.isEmpty(sum)) {
			sum = "0";
		}
		String text = getString(R.string.total_visitor, sum);
		Spannable spanBuilder = new SpannableString(text);
		spanBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#03b7ce")), text.length() - sum.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		totalCountText.setText(spanBuilder);
	}
}
