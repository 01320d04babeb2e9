/*
 * Translucent overlay without a title bar. Its body layout is chosen by the ApplyChatPresenter
 * through scrollToPosition, which installs the layout and then binds its apply and close buttons.
 * Both buttons report clicks back to the presenter by view id. The apply button's bottom margin
 * and height scale with the display width.
 */
package com.teltano.loochadroid.college.appui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.mvp.view.ListPositionView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ApplyChatContract;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ApplyChatPresenter;

public class ActAnonymousChatUnmasked extends ActSlidingBase<ApplyChatContract<ListPositionView>>
        implements View.OnClickListener,ListPositionView {
    @Override
    protected int getThemeId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The width is captured once here; bindViews, run later from scrollToPosition, sizes the
        // apply button from it.
        displayWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        setTitleBarHidden(true);
        setForegroundColor(0);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        attachPresenter(new ApplyChatPresenter());
    }

    private TextView applyButton;
    private ImageView closeButton;
    private int displayWidth;

    private void bindViews() {
        applyButton = (TextView) findViewById(R.id.id_apply);
        closeButton = (ImageView) findViewById(R.id.id_close);
        applyButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        setMargin(applyButton);
        setHeight(applyButton);
    }

    public void setMargin(View v) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // For example, a 1080 px wide display gives a bottom margin of 50 px (1080 × 0.046875 =
        // 50.625, truncated by the int cast).
        params.setMargins(0, 0, 0, (int) ((displayWidth) * 0.046875f));
        v.setLayoutParams(params);
    }

    public void setHeight(View v) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        // The height uses twice the margin ratio: a 1080 px wide display gives 101 px (101.25,
        // truncated).
        params.height = (int) ((displayWidth) * 0.09375f);
        v.setLayoutParams(params);
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    @Override
    public void onClick(View v) {
        getPresenter().setApplyState(v.getId());
    }

    @Override
    public void scrollToPosition(int resId) {
        // The body must be replaced before bindViews runs, because its findViewById calls search
        // the new layout. Each call swaps the layout and binds the buttons again.
        setBodyLayout(resId);
        bindViews();
    }
}
