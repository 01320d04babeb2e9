package com.zalvilio.xjhui;

import android.os.Bundle;
import android.view.View;

import com.zalvilio.util.GDConstant;
import com.example.portalgd_gd_lib.R;

/**
 * Feedback and advice to the portal: its feedback page (FeedbackUrl of the portal's config) for
 * this account and school; "my feedback" shows the account's feedback (GetMyFeedbackUrl).
 */
public class GDFeedbackAndAdviceActivity extends GDWebPageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPage(R.layout.xjhui_gd_activity_feedback_and_advice, R.id.iv_feedback_and_advice_back,
				R.id.fl_feedback_and_advice_web, R.id.wv_feedback_and_advice, R.id.pb_feedback_and_advice);
		findViewById(R.id.tv_feedback_and_advice_my).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadStored(GDConstant.MY_FEEDBACK_URL, accountQuery());
			}
		});
		loadStored(GDConstant.FEEDBACK_AND_ADVICE_URL, accountQuery());
	}
}
