/*
 * Payment settings screen with three rows: change the pay password, reset a forgotten one, and
 * turn password-free payment on or off. The password-free checkbox is not toggled by taps.
 * showEmpty sets it on each resume from whether a pay token is stored. A tap on that row either
 * asks ClosePresenter to refresh, when the box is checked, or opens ActValidNoPwdPay to turn the
 * feature on.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActPayPassword;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingBase;
import com.teltano.loochadroid.campuscloud.appui.ActValidNoPwdPay;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimplePresenter3;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ClosePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmptyStateView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActPayManager extends ActSlidingBase<SimplePresenter3<EmptyStateView>> implements View.OnClickListener, EmptyStateView {

	View modifyPayView;
	View forgetPayView;
	View noPwdPayView;
	CheckBox noPwdCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_pay_manager);
		modifyPayView = findViewById(R.id.id_modify_pay);
		modifyPayView.setOnClickListener(this);
		forgetPayView = findViewById(R.id.id_forget_pay);
		forgetPayView.setOnClickListener(this);
		noPwdPayView = findViewById(R.id.id_set_no_pwd_pay);
		// The checkbox is looked up inside its row, so a tap on the row is what drives the click
		// handler.
		noPwdCheck = (CheckBox)noPwdPayView.findViewById(R.id.id_check);
		noPwdPayView.setOnClickListener(this);
		setPresenter(new ClosePresenter());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the checkbox shows the token state again after returning from
		// ActValidNoPwdPay or the password screens.
		showEmpty();
	}

	@Override
	public void showEmpty() {
		// TextUtils.isEmpty counts null and "" as empty, so the box is checked only when a
		// non-empty token is stored.
		noPwdCheck.setChecked(!TextUtils.isEmpty(CampusSettings.getPayToken()));
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_modify_pay){
			// Both password rows log an analytics event and then open ActPayPassword. The title
			// and a type code (8 here, 7 for the forgotten-password case) select the mode.
			StatisticsAgentUtil.onEvent(this, "E_5_1_3");
			Intent intent = new Intent(this,ActPayPassword.class);
			intent.putExtra("title", getString(R.string.str_modify_pay));
			intent.putExtra("type", 8);
			CampusActivityManager.launchIntent(this, intent);
		}else if(v.getId() == R.id.id_forget_pay){
			StatisticsAgentUtil.onEvent(this, "E_5_1_4");
			Intent intent = new Intent(this,ActPayPassword.class);
			intent.putExtra("title", getString(R.string.str_forget_password));
			intent.putExtra("type", 7);
			CampusActivityManager.launchIntent(this, intent);
		}else if(v.getId() == R.id.id_set_no_pwd_pay){
			// The branch follows the checkbox, which reflects the token as of the last showEmpty.
			if(noPwdCheck.isChecked()){
				getPresenter().refresh();
			}else{
				Intent intent = new Intent(this,ActValidNoPwdPay.class);
				CampusActivityManager.launchIntent(this, intent);
			}
		}
	}
}
