/*
 * Shows a topic ad page whose block, inflated from a stub, shows the ad's name as a title and its
 * description as body text. When the data is a CacheAdverInfo, a tap on the left image opens the
 * topic list screen, and other taps go to the base AdViewPage handling.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.IAdData;
import com.teltano.loochadroid.campuscloud.appui.ActTopices;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class AdViewTopicPage extends AdViewPage {

	private TextView titleView;
	private TextView contentView;
	
	public AdViewTopicPage(Context context) {
		super(context);
	}
	
	@Override
	protected void initView(Context context) {
		super.initView(context);
		ViewStub stub = (ViewStub)findViewById(com.teltano.loochadroid.college.R.id.id_ad_view_stub);
		stub.setLayoutResource(com.teltano.loochadroid.college.R.layout.layout_ad_pager_item_topic);
		View view = stub.inflate();
		titleView = (TextView)view.findViewById(com.teltano.loochadroid.vr.R.id.id_text);
		// No listeners are set on these text views here, so this class routes no taps from them to
		// onClick.
		contentView = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_text_content);
	}

	@Override
	public void setCacheData(IAdData cache) {
		super.setCacheData(cache);
		// Other data types are stored by the base call but leave the texts unchanged.
		if(cache instanceof CacheAdverInfo){
			CacheAdverInfo cacheAdverInfo = (CacheAdverInfo)cache;
			titleView.setText(cacheAdverInfo.name);
			contentView.setText(cacheAdverInfo.description);
		}
	}

	@Override
	public void onClick(View v) {
		// With data of any other type, taps are ignored entirely, including the base handling.
		if(cacheData instanceof CacheAdverInfo){
			if(v.getId() == com.teltano.loochadroid.college.R.id.id_ad_image_left){
				if(!TextUtils.isEmpty(eventName))
					StatisticsAgentUtil.onEvent(getContext(),eventName);
				Intent intent = new Intent(getContext(), ActTopices.class);
				// The tag extra is put as a long, 1L, not as an int.
				intent.putExtra("tag", 1l);
				CampusActivityManager.launchIntent(getContext(), intent);
			}else{
				super.onClick(v);
			}
		}
	}
}
