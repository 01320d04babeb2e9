/*
 * Shows a text, with mentions turned into spans, in a translucent full-screen overlay that closes
 * when its container is tapped. onCreate sets the body layout, enables sliding with no offset,
 * attaches DoublePickupPresenterImpl and then finds the views. The text arrives through showText,
 * the DoublePickupView callback.
 */
package com.teltano.loochadroid.college.appui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.DoublePickupView;
import com.teltano.loochadroid.college.mvp.presenter.DoublePickupPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.DoublePickupPresenterImpl;
import com.teltano.loochadroid.util.MentionParser;

public class ActSpaceDoublePickup extends ActSlidingBase<DoublePickupPresenter<DoublePickupView>> implements DoublePickupView {

    private TextView contentView2;
    private View containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_space_double_pick_up);
        setSlidingEnabled(true);
        setSlidingOffset(0);
        // The translucent pixel format, together with the translucent theme, lets the screen below
        // show through.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        attachPresenter(new DoublePickupPresenterImpl());
        initViews();
    }

    @Override
    protected int getThemeId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    private void initViews() {
        contentView2 = (TextView) findViewById(R.id.id_content);
        // Needed so that clickable spans in the text respond to taps.
        contentView2.setMovementMethod(LinkMovementMethod.getInstance());
        containerView = findViewById(R.id.id_container);
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void showText(String text) {
        SpannableString ss = MentionParser.toSpannable(text);
        // Falls back to the plain string when MentionParser returns no spannable.
        if (null != ss) {
            contentView2.setText(ss);
        } else {
            contentView2.setText(text);
        }
    }

    @Override
    protected int[] getPadding() {
        // Both values are zero, so the overlay body takes no padding.
        return new int[]{0, 0};
    }

    @Override
    protected int[] getMargin() {
        return new int[]{0, 0};
    }
}
