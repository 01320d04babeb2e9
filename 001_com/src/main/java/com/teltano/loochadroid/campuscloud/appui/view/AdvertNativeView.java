/*
 * List item that shows an ad paired with a user, filled directly by bindUser from the caller's
 * values rather than loaded through a provider. Binding shows the image, avatar, name and message,
 * then reports state "0"; a click opens the click URL and reports state "1". Both reports need the
 * page, position and event ids, plus a second position id that comes from the ad id.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.util.AdManager2;
import com.teltano.loochadroid.util.LoochaNavigation;

public class AdvertNativeView extends AdvertItemBase{
	CropLoadableImageView avatarView;
	TextView nameView;
	TextView msgView;
	RelativeLayout contentView;
	View dividerView;
	long adId;
	String imageUrl,clickUrl;
	public AdvertNativeView(Context context) {
		super(context);
	}

	public AdvertNativeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AdvertNativeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(Context context,AttributeSet attrs){
		super.initView(context, attrs);
		avatarView = (CropLoadableImageView) findViewById(R.id.id_avatar);
		nameView = (TextView) findViewById(R.id.id_name);
		msgView = (TextView) findViewById(R.id.id_schoolmate_msg);
		dividerView = findViewById(R.id.id_divider);
		contentView = (RelativeLayout) findViewById(R.id.id_content_view);
		this.contentView.setOnClickListener(this);
		avatarView.setUseInRecycleView(true);
	}

    @Override
    public void hideContent() {
        dividerView.setVisibility(GONE);
    }

    @Override
	protected int getLayoutResource() {
		return R.layout.layout_gdt_view;
	}

	/**
	 * An empty name keeps the previous text, while an empty message hides the message line.
	 */
	public void bindText(String avatarUrl, String name, String msg) {
		avatarView.load(avatarUrl);
		if (!TextUtils.isEmpty(name)) {
			nameView.setText(name);
		}
		if (!TextUtils.isEmpty(msg)) {
			msgView.setText(msg);
			msgView.setVisibility(VISIBLE);
		} else {
		    msgView.setVisibility(GONE);
		}

	}


	@Override
	public void onClick(View v) {
		if(!TextUtils.isEmpty(clickUrl)){
			LoochaNavigation.openUrl(getContext(), clickUrl);
		}
		// positionId2 is null until bindUser runs, so a click before binding opens the URL but
		// sends no report.
		if (!TextUtils.isEmpty(this.pageId)
				&& !TextUtils.isEmpty(positionId)
                && !TextUtils.isEmpty(positionId2)
                && !TextUtils.isEmpty(eventId)) {
            AdManager2.getInstance().reportAdEvent(eventId,this.pageId,String.valueOf("1"), positionId,positionId2,String.valueOf(0));
		}
	}

    private String positionId2;
    public void bindUser(long adId,CacheUser user, String message, String url, String clickUrl) {
        this.adId = adId;
        // For example, ad id 42 gives "42", so this value is never empty once bound.
        this.positionId2 = String.valueOf(adId);
		this.imageUrl = url;
        this.clickUrl = clickUrl;
		contentView.setVisibility(VISIBLE);
		// Both areas are made visible, which undoes a content area hidden by an earlier load
		// failure.
		contentArea.setVisibility(VISIBLE);
        mainImage.load(url);
        // The user is dereferenced here, so it must not be null.
        bindText(user.avatar,user.getDisplayName(),message);
		if (!TextUtils.isEmpty(this.pageId)
				&& !TextUtils.isEmpty(positionId)
                && !TextUtils.isEmpty(positionId2)
                && !TextUtils.isEmpty(eventId)) {
            AdManager2.getInstance().reportAdEvent(eventId, this.pageId, String.valueOf("0"),positionId,positionId2,String.valueOf(0));
		}
	}
}
