package com.teltano.loochadroid.campuscloud.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.crypto.cert.codec.Base64Coder;
import com.crypto.cert.codec.CertCipher;

import java.net.URLEncoder;

public class ActChinaTelecomOffice extends ActCampusThirdParent{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Indexes 0 to 8 map to the same links that onClick uses for the menu entries, so a link
		// changed in one place must be changed in both. A missing or unknown index opens nothing,
		// but the activity still finishes.
		if (getIntent() != null && getIntent().hasExtra("intent_service_index")) {
			int index = getIntent().getIntExtra("intent_service_index",-1);
			super.onCreateWithoutContent(savedInstanceState);
			switch (index) {
				case 0:
					openServiceLink(this, "type=18&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_balance);
					break;
				case 1:
					openServiceLink(this, "type=9&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_bandwidth);
					break;
				case 2:
					openServiceLink(this, "type=20&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_package);
					break;
				case 3:
					openServiceLink(this, "type=22&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_bill);
					break;
				case 4:
					openServiceLink(this, "type=27&accNbr=%s&areaCode=025&proId=100020&familyId=2&ztInterSource=android", R.string.telecom_office_broadband);
					break;
				case 5:
					openServiceLink(this, "type=business1&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_business);
					break;
				case 6:
					openServiceLink(this, "http://wapzt.189.cn:8089/service/distri/chongzhi/index?p=PARTNER_ID&menuid=A5", R.string.telecom_office_charge);
					break;
				case 7:
					openServiceLink(this, "http://wapzt.189.cn:8089/service/distri/phone?p=PARTNER_ID&menuid=A6", R.string.telecom_office_buy_phone);
					break;
				case 8:
					openServiceLink(this, "http://wapzt.189.cn:8089/service/distri/haoka/index?p=PARTNER_ID&menuid=A7", R.string.telecom_office_buy_card);
					break;
			}
			this.finish();
		} else {
			super.onCreate(savedInstanceState);
		}
	}

	@Override
	public String getPageId() {
		return "P_29_4";
	}
	@Override
	protected View createTitleView() {
		// Sets the title on the shared title bar and returns no separate title view.
		getTitleBar().setTitleText(R.string.str_mobile_info);
		return null;
	}
	private View contentView;
	@Override
	protected void initContent() {
		// The menu layout is inflated and wired only once. Later calls reuse the same view and
		// just set it as the body again.
		if(contentView ==null) {
			contentView = getLayoutInflater().inflate(R.layout.layout_chinatelecom_office, null);
			View balance = contentView.findViewById(R.id.id_telecom_office_balance);
			View bandwidth = contentView.findViewById(R.id.id_telecom_office_bandwidth);
			View telecomPackage = contentView.findViewById(R.id.id_telecom_office_package);
			View bill = contentView.findViewById(R.id.id_telecom_office_bill);
			View broadband = contentView.findViewById(R.id.id_telecom_office_broadband);
			View business = contentView.findViewById(R.id.id_telecom_office_business);
            View charge = contentView.findViewById(R.id.id_telecom_office_charge);
            View buy_phone = contentView.findViewById(R.id.id_telecom_office_buy_phone);
            View buy_card = contentView.findViewById(R.id.id_telecom_office_buy_card);

			balance.setOnClickListener(this);
			bandwidth.setOnClickListener(this);
			telecomPackage.setOnClickListener(this);
			bill.setOnClickListener(this);
			broadband.setOnClickListener(this);
			business.setOnClickListener(this);
            charge.setOnClickListener(this);
            buy_phone.setOnClickListener(this);
            buy_card.setOnClickListener(this);
		}
		setBodyContent(contentView);
	}

	/**
	 * Encodes the parameter string with the platform default charset, encrypts it with the
	 * certificate read from the app assets, then Base64 encodes and URL encodes the result. The
	 * single-argument URLEncoder.encode also uses the platform default encoding. Any exception,
	 * such as a missing asset or a cipher failure, is printed and the method returns null.
	 */
	private static String encryptParam(String param){
		byte[] b=param.getBytes();//参数的字节数组	
		String paramString=null;
		try {
			paramString=URLEncoder.encode(Base64Coder.encode(CertCipher.encrypt(b, AppContext.getInstance().getAssets().open("jsztcer"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return paramString;
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.id_telecom_office_balance){
			openServiceLink(this, "type=18&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_balance);
		}else if(v.getId() == R.id.id_telecom_office_bandwidth){
			openServiceLink(this, "type=9&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_bandwidth);
		}else if(v.getId() == R.id.id_telecom_office_package){
			openServiceLink(this, "type=20&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_package);
		}else if(v.getId() == R.id.id_telecom_office_bill){
			openServiceLink(this, "type=22&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_bill);
		}else if(v.getId() == R.id.id_telecom_office_broadband){
			openServiceLink(this, "type=27&accNbr=%s&areaCode=025&proId=100020&familyId=2&ztInterSource=android", R.string.telecom_office_broadband);
		}else if(v.getId() == R.id.id_telecom_office_business){
			openServiceLink(this, "type=business1&accNbr=%s&areaCode=025&proId=100020&ztInterSource=android", R.string.telecom_office_business);
        }else if(v.getId() == R.id.id_telecom_office_buy_phone){
            openServiceLink(this, "http://wapzt.189.cn:8089/service/distri/phone?p=PARTNER_ID&menuid=A6",R.string.telecom_office_buy_phone);
        }else if(v.getId() == R.id.id_telecom_office_buy_card){
            openServiceLink(this, "http://wapzt.189.cn:8089/service/distri/haoka/index?p=PARTNER_ID&menuid=A7",R.string.telecom_office_buy_card);
        }else if(v.getId() == R.id.id_telecom_office_charge){
            openServiceLink(this, "http://wapzt.189.cn:8089/service/distri/chongzhi/index?p=PARTNER_ID&menuid=A5",R.string.telecom_office_charge);
		}else{
			// Clicks from any view other than the nine menu entries go to the parent class's
			// handler.
			super.onClick(v);
		}
	}

	private static void openServiceLink(Context context, String str, int messageResId){
		if(str.startsWith("http://")){
			Intent it=new Intent(context, ActCampusPkRuleLink.class);
			it.putExtra("title", context.getString(messageResId));
			it.putExtra("back", true);
			it.putExtra("intent_url", str);
			CampusActivityManager.launchIntent(context, it);
			return;
		}
		// The query template's single %s is replaced with the user's mobile number. For example,
		// "type=18&accNbr=%s&..." with number M becomes "type=18&accNbr=M&...".
		String s=String.format(str, LoochaCookie.getUserMobile());
		String paramString=encryptParam(s);	
		// When encryption fails and returns null, no page is launched and the user gets no
		// message.
		if(paramString!=null){
			Intent it=new Intent(context, ActCampusPkRuleLink.class);
			it.putExtra("title", context.getString(messageResId));
			it.putExtra("back", true);
			it.putExtra("intent_url", "http://203.0.113.1/ztWxCz/servlet/ProvidePortServlet?para="+paramString);
			CampusActivityManager.launchIntent(context, it);
		}
	}
}
