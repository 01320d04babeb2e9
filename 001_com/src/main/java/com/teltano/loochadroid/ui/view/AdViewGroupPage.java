/*
 * Shows a group ad page: a block inflated from a stub shows the first listed user's name, member
 * count, address and description. setCacheData builds labelled two-colour texts for these fields.
 * It also copies that user's redirect onto the ad, so the base page's click handling opens the
 * same link. onClick sends taps on any of the four text views to the first user's redirect and
 * passes other views to AdViewPage.onClick.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.cachebean.IAdData;
import com.teltano.loochadroid.campuscloud.appui.ActNewMain;
import com.teltano.loochadroid.model.server.campus.AdvertUser;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

public class AdViewGroupPage extends AdViewPage {
	private TextView titleView;
	private TextView nameView;
	private TextView addressView;
	private TextView contentView;
	
	/**
	 * initView fills the view fields during the base constructor, so the fields must stay without
	 * initializers or they would be reset afterwards.
	 */
	public AdViewGroupPage(Context context) {
		super(context);
	}
	
	@Override
	protected void initView(Context context) {
		super.initView(context);
		ViewStub stub = (ViewStub)findViewById(com.teltano.loochadroid.college.R.id.id_ad_view_stub);
		stub.setLayoutResource(com.teltano.loochadroid.college.R.layout.layout_ad_pager_item_group);
		View view = stub.inflate();
		titleView = (TextView)view.findViewById(com.teltano.loochadroid.vr.R.id.id_text);
		nameView = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_text_name);
		addressView = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_text_address);
		contentView = (TextView)view.findViewById(com.teltano.loochadroid.college.R.id.id_text_content);
		// All four text views share one click target, and onClick below treats them alike.
		titleView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		contentView.setOnClickListener(this);
	}

	@Override
	public void setCacheData(IAdData cacheElement) {
		super.setCacheData(cacheElement);
		if(cacheElement instanceof  CacheAdverInfo){
			CacheAdverInfo cacheAdverInfo = (CacheAdverInfo)cacheElement;
			if(cacheAdverInfo.users != null){
				List<AdvertUser> users = cacheAdverInfo.users;
				// Only the first user is used. An empty or null list leaves the views as they were
				// and does not change the ad's redirect.
				if(users.size() > 0){
					AdvertUser user = users.get(0);
					// Labels are coloured 0xff3c3c3c and values 0xff606060. The same two span
					// objects are attached to every builder below.
					ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xff3c3c3c);
                    ForegroundColorSpan foregroundColorSpan2 = new ForegroundColorSpan(0xff606060);
					titleView.setText(user.name);

                    // A missing count is written back into the user as "0", so the label always
                    // shows a number, and later readers of user.num also see "0".
                    if (TextUtils.isEmpty(user.num)) {
                        user.num = "0";
                    }

                    SpannableStringBuilder blackBuilder = new SpannableStringBuilder("人数：" + user.num + "人");
                    blackBuilder.setSpan(foregroundColorSpan,0,"人数：".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The value span ends one past the count so that it also covers the trailing
                    // unit character. With num "12" the text has length 6: the three-character
                    // label spans 0 to 3 and the value spans 3 to 6.
                    blackBuilder.setSpan(foregroundColorSpan2,"人数：".length(),("人数：" + user.num).length()+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

					nameView.setText(blackBuilder);

                    if (!TextUtils.isEmpty(user.address)) {
                        SpannableStringBuilder blackBuilder2 = new SpannableStringBuilder("位置：" + user.address);
                        blackBuilder2.setSpan(foregroundColorSpan,0,"位置：".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        blackBuilder2.setSpan(foregroundColorSpan2,"位置：".length(),("位置：" + user.address).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        addressView.setText(blackBuilder2);
                    }else{
                        // An empty address hides the row with GONE, so it takes no space in the
                        // layout.
                        addressView.setVisibility(GONE);
                    }

                    if (!TextUtils.isEmpty(user.desc)) {
                        SpannableStringBuilder blackBuilder3 = new SpannableStringBuilder("简介：" + user.desc);
                        blackBuilder3.setSpan(foregroundColorSpan,0,"简介：".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        blackBuilder3.setSpan(foregroundColorSpan2,"简介：".length(),("简介：" + user.desc).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

							contentView.setText(blackBuilder3);
                    }else{
                        contentView.setVisibility(GONE);
                    }


					// Overwriting the ad's redirect with the user's makes the base handling, which
					// the right image reaches, open the same link as the text views.
					cacheAdverInfo.redirect = user.redirect;
					titleView.setTag(com.example.portalgd_gd_lib.R.id.content, cacheAdverInfo);
					nameView.setTag(com.example.portalgd_gd_lib.R.id.content, cacheAdverInfo);
					addressView.setTag(com.example.portalgd_gd_lib.R.id.content, cacheAdverInfo);
					contentView.setTag(com.example.portalgd_gd_lib.R.id.content, cacheAdverInfo);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(cacheData instanceof CacheAdverInfo){
			CacheAdverInfo cacheAdverInfo = (CacheAdverInfo)cacheData;
			// A left-image tap opens the main screen with tab_index 2 and sub_tab_index 1.
			if(v.getId() == com.teltano.loochadroid.college.R.id.id_ad_image_left){
				if(!TextUtils.isEmpty(eventName))
					StatisticsAgentUtil.onEvent(getContext(),eventName);

				Intent intent = new Intent(getContext(),ActNewMain.class);
				intent.putExtra("tab_index",2);
				intent.putExtra("sub_tab_index",1);
				CampusActivityManager.launchIntent(getContext(), intent);
			}else if(v.getId() == com.teltano.loochadroid.vr.R.id.id_text
					|| v.getId() == com.teltano.loochadroid.college.R.id.id_text_name
					|| v.getId() == com.teltano.loochadroid.college.R.id.id_text_address
					|| v.getId() == com.teltano.loochadroid.college.R.id.id_text_content){
				// Text taps open the first user's redirect directly and do not go through the base
				// handling, so no ad report is sent for them.
				if(!TextUtils.isEmpty(eventName))
					StatisticsAgentUtil.onEvent(getContext(),eventName);
				if(cacheAdverInfo.users != null && !cacheAdverInfo.users.isEmpty())
					LoochaNavigation.openUrl(getContext(),cacheAdverInfo.users.get(0).redirect);
			}else{
				super.onClick(v);
			}
		}
	}
}
