/*
 * Shows a borderless gray overlay that hosts a payment presenter chosen by the intent's
 * "model_type": 0 gives OrderPayPresenter, 1 gives WalletPayPresenterImpl and 5 gives
 * JdPayPresenter. Any other value ends the activity at once. Tapping the gray body finishes it,
 * and finish runs its presenter calls only once, returning the result before closing and notifying
 * the pay status after.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.JdPayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.OrderPayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.WalletPayPresenterImpl;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PayPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.LoadingView;
import com.teltano.loochadroid.annotation.ActivityConfig;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActPay extends ActSlidingBase<PayPresenter<LoadingView>> implements View.OnClickListener,
		LoadingView {
	private boolean finished = false;
	int pageType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gray_translate);
		findViewById(R.id.id_gray_body).setOnClickListener(this);
		int modelType = getIntent().getIntExtra("model_type", 0);
		if (modelType == 0) {
			setPresenter(new OrderPayPresenter());
		} else if (modelType == 1) {
			setPresenter(new WalletPayPresenterImpl());
		} else if(modelType == 5){
			setPresenter(new JdPayPresenter());
		} else {
			// Calls the base finish directly, skipping the override's presenter calls, because no
			// presenter was set.
			super.finish();
			return;
		}
		finished = false;
	}

	@Override
	public String getPageId() {
		// A pageType of 1 reports a fixed page id; any other value uses the base one.
		if(pageType == 1) {
			return "P_5_15";
		}
		return super.getPageId();
	}

	@Override
	public int getThemeResId() {
		return R.style.CustomDialog_NoFrame;
	}

	@Override
	protected int[] getEnterAnimations() {
		return new int[] { 0, 0 };
	};

	@Override
	protected int[] getExitAnimations() {
		return new int[] { 0, 0 };
	};

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		if (resId == R.id.id_gray_body) {
			finish();
		}
	}

	@Override
	public void finish() {
		// Keeps a second finish call from repeating returnResult and notifyPayStatus.
		if (!finished) {
			finished = true;
			getPresenter().returnResult();
			super.finish();
			getPresenter().notifyPayStatus();
		}
	}
}
