/*
 * Converts the user's cloud-coin balance into one of two targets, previewing the result as the
 * user types. The balance and the two "base:target" ratio strings are read from the self profile
 * in refreshBalance. updateExchangeResult recomputes the preview on every text change, target
 * switch or jd-balance event. Commit checks the amount against the cached balance before handing
 * it and the useWallet flag to the presenter. onRefreshComplete clears the input and re-reads the
 * profile.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.cachebean.CacheStudent;
import com.teltano.loochadroid.campuscloud.CampusSettings;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StatusPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ExchangePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RefreshableView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.math.BigDecimal;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActCloudCoinExchange extends ActSlidingBase<StatusPresenter<RefreshableView>> implements TextWatcher,
		View.OnClickListener ,RefreshableView{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_cloud_coin_exchange);
		setTitleResource(R.string.str_cloudcoin_exchange);

		balanceView = (TextView)findViewById(R.id.id_cloudcoin_balance);
		jdButton = findViewById(R.id.id_exchange_jd);
		walletButton = findViewById(R.id.id_exchange_wallet);
		jdRatioView = (TextView)findViewById(R.id.id_exchange_jd_ratio);
		walletRatioView = (TextView)findViewById(R.id.id_exchange_wallet_ratio);
		moneyInput = (EditText)findViewById(R.id.id_input_exchange_money);
		resultView = (TextView)findViewById(R.id.id_input_exchange_result);
		rootView = findViewById(R.id.id_exchange_root);
		scrollView = (ScrollView)findViewById(R.id.id_exchange_scroll);

		moneyInput.addTextChangedListener(this);
		jdButton.setOnClickListener(this);
		walletButton.setOnClickListener(this);
		findViewById(R.id.id_exchange_commit).setOnClickListener(this);

		CacheStudent.RealtimeInfo realtimeInfo = CampusSettings.getSelfProfile().realtimeInfo;
		balanceView.setText(getString(R.string.str_cloudcoin_balance,realtimeInfo.cloudCoin));

		setPresenter(new ExchangePresenter());
		refreshBalance();

		// 软键盘弹出时将内容滚动到底部
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// A height gap above 250 pixels between the window root and this view is taken as
				// the soft keyboard being open. The large scroll then brings the bottom of the
				// form into view.
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
				if(heightDiff > 250){
					scrollView.smoothScrollBy(0,1000);
				}

			}
		});

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		//云币兑换记录
		addPopupTextItem(R.id.id_jump_exchange_record,getString(R.string.str_exchange_record));
	}

	@Override
	public void onItemSelected(int id) {
		// Menu ids, such as the exchange-record item, are passed to the presenter as a status.
		getPresenter().setStatus(id);
	}

	@Override
	public void onRefreshComplete() {
		// Clearing the input fires afterTextChanged, so the preview drops to 0 before the balance
		// is re-read.
		moneyInput.setText(null);
		refreshBalance();
	}

	private void refreshBalance(){
		CacheStudent.RealtimeInfo realtimeInfo = CampusSettings.getSelfProfile().realtimeInfo;
		balanceView.setText(getString(R.string.str_cloudcoin_balance,realtimeInfo.cloudCoin));
		// The cached int is what commit compares against; the displayed text uses the raw string.
		cloudCoinBalance = ConvertUtil.stringToInt(realtimeInfo.cloudCoin);

		// Each ratio string is read as "base:target", and both index 0 and index 1 are used below.
		jdProps = realtimeInfo.gProp.split(":");
		walletProps = realtimeInfo.cProp.split(":");
		jdRatioView.setText(Html.fromHtml(getString(R.string.str_cloud_contrast_jd,jdProps[0],jdProps[1])));
		walletRatioView.setText(Html.fromHtml(getString(R.string.str_cloud_contrast_wallet,walletProps[0],walletProps[1])));

		updateExchangeResult();
	}

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(String id) {
		// This event only recomputes the preview; other events go to the base class.
		if (TextUtils.equals("event_refresh_jd_balance_money", id)) {
			updateExchangeResult();
		} else {
			super.onMessageEvent(id);
		}
	}

	private void updateExchangeResult(){
		String inputString = moneyInput.getText().toString();
		// An empty input is treated as 0, so the preview shows a zero result instead of staying
		// blank.
		inputAmount = new BigDecimal(TextUtils.isEmpty(inputString) ?String.valueOf(0) : inputString);
		baseRate = new BigDecimal(useWallet ? walletProps[0] :jdProps[0]);
		targetRate = new BigDecimal(useWallet ? walletProps[1] : jdProps[1]);

		// The result is input × target ÷ base, rounded down, to 2 decimals for the wallet and 0
		// for the other target. For example, with ratio "10:1" and input 25, the wallet shows 2.50
		// and the other target shows 2.
		String resultNumber = inputAmount.multiply(targetRate).divide(baseRate, useWallet?2:0
				, BigDecimal.ROUND_DOWN).toPlainString();
		resultView.setText(Html.fromHtml(getString(R.string.str_input_exchange_result
				,resultNumber,getString(useWallet ? R.string.str_yuan : R.string.str_jd))));

	}

	TextView balanceView;
	View jdButton;
	View walletButton;
	TextView jdRatioView;
	TextView walletRatioView;
	EditText moneyInput;
	TextView resultView;
	ScrollView scrollView;
	View rootView;
	String[] jdProps;
	String[] walletProps;
	BigDecimal inputAmount;
	BigDecimal baseRate;
	BigDecimal targetRate;
	int cloudCoinBalance;
	/**
	 * False matches the initial selection of the jd button.
	 */
	boolean useWallet = false;

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.id_exchange_jd:
				useWallet = false;
				jdButton.setBackgroundResource(R.drawable.bg_border_02b8cd);
				walletButton.setBackgroundResource(R.drawable.bg_border_aeaeae);
				updateExchangeResult();
				break;
			case R.id.id_exchange_wallet:
				useWallet = true;
				jdButton.setBackgroundResource(R.drawable.bg_border_aeaeae);
				walletButton.setBackgroundResource(R.drawable.bg_border_02b8cd);
				updateExchangeResult();
				break;
			case R.id.id_exchange_commit:
				// The order matters. An amount above the cached balance gets the error toast
				// first. A positive amount within the balance is submitted. Zero or less gets the
				// "please enter" prompt.
				int coinToExchange = ConvertUtil.stringToInt(moneyInput.getText().toString());
				if (coinToExchange > cloudCoinBalance) {
					ToastHelper.showTextToastWithDuration(ActCloudCoinExchange.this,getString(R.string.str_input_coin_error), Toast.LENGTH_SHORT,
							Toast.LENGTH_LONG);

				} else if (coinToExchange > 0) {
					getPresenter().setStatusFlag(coinToExchange,useWallet);
					// The loading view is shown right after the request is handed to the
					// presenter.
					showLoadingView();
				} else {
					String clickNoteFormat =  getString(R.string.str_input_exchange_number);
					ToastHelper.showTextToastWithDuration(ActCloudCoinExchange.this, getString(R.string.str_please,clickNoteFormat), Toast.LENGTH_SHORT,
									Toast.LENGTH_LONG);
				}
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recomputing after each edit keeps the preview in step with the field.
		updateExchangeResult();
	}

}
