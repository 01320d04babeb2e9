/*
 * Standalone ad item, not built on AdvertItemBase, that shows an image, a title and a message from
 * an AdInfo the caller supplies; no loading step happens here. Tracking ids come from
 * setTrackParams. A click anywhere in the content area passes to the provider registered under 515
 * and uploads state "1".
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.ad.AdInfo;
import com.teltano.loochadroid.ad.AdInterface;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.controls.download.CropLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.widget.CampusFrameLayout;
import com.teltano.loochadroid.util.AdManager2;

public class AlBabaAdvertView extends CampusFrameLayout implements View.OnClickListener {
    private long adId;
    private String sessionId, pageId, positionId;

    private SimpleLoadableImageView albabaImage;
    private CropLoadableImageView avatarView;
    private TextView nameView;
    private TextView msgView;
    private View dividerView;

    public AlBabaAdvertView(@NonNull Context context) {
        super(context);
        initViews(context, null);
    }

    public AlBabaAdvertView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public AlBabaAdvertView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    protected void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_albaba_advert, this, true);
        albabaImage = (SimpleLoadableImageView) findViewById(R.id.id_albaba);
        avatarView = (CropLoadableImageView) findViewById(R.id.id_avatar);
        nameView = (TextView) findViewById(R.id.id_name);
        msgView = (TextView) findViewById(R.id.id_schoolmate_msg);
        dividerView = findViewById(R.id.id_divider);
        // Only the content area takes clicks; the whole ad counts as one target.
        findViewById(R.id.id_content_area).setOnClickListener(this);
    }

    public void bindAd(AdInfo adInfo, long adId) {
        this.adId = adId;
        albabaImage.load(adInfo.adImgUrl);
        // An empty title is written as "" so that a reused view does not keep the old title.
        nameView.setText(TextUtils.isEmpty(adInfo.title) ? "" : adInfo.title);
        // The message is used first, then the description, then ""; for example, an empty message
        // with desc "x" shows "x".
        msgView.setText(TextUtils.isEmpty(adInfo.message) ? TextUtils.isEmpty(adInfo.desc) ? "" : adInfo.desc : adInfo.message);
    }

    public void setTrackParams(String sessionId, String pageId, String positionId) {
        this.sessionId = sessionId;
        this.pageId = pageId;
        this.positionId = positionId;
    }

    public void hideDivider() {
        dividerView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // The provider is fetched on every click and not stored on the view.
        AdInterface adInterface = AdManager2.getInstance().getAdInstance(515);
        adInterface.handleClick(v, adId);
        // No check is made on the tracking ids here, so any not set through setTrackParams are
        // passed as null.
        adInterface.uploadState(sessionId, pageId, String.valueOf("1"), positionId, String.valueOf(515), String.valueOf(4));
    }

}
