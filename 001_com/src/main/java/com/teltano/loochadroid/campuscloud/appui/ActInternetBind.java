package com.teltano.loochadroid.campuscloud.appui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.mvp.presenter.content.BasePresenter;

/**
 * Asks for the broadband account and its password that the wifi server wants bound. The pair goes
 * back to the caller as the result extras "account" and "password", with the "qrcode" it was
 * opened with; the caller sends them with its next request.
 */
public class ActInternetBind extends ActSlidingBase implements View.OnClickListener {
	private EditText accountEdit;
	private EditText passwordEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBodyLayout(R.layout.layout_internet_bind);
		setPresenter(new BasePresenter());
		setTitleResource(R.string.bind_accounts);
		accountEdit = (EditText) findViewById(R.id.id_user_name);
		passwordEdit = (EditText) findViewById(R.id.id_password);
		// need_show false hides the tip above the form.
		findViewById(R.id.id_tips).setVisibility(getIntent().getBooleanExtra("need_show", true) ? View.VISIBLE : View.GONE);
		findViewById(R.id.id_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.id_confirm) {
			String account = accountEdit.getText().toString().trim();
			String password = passwordEdit.getText().toString();
			if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
				ToastHelper.showToast(this, R.string.input_legal_account, Toast.LENGTH_SHORT);
				return;
			}
			Intent data = new Intent();
			data.putExtra("account", account);
			data.putExtra("password", password);
			data.putExtra("qrcode", getIntent().getStringExtra("qrcode"));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
