/*
 * Shows one text value in a translucent window with no head. onCreate sets the body layout, hides
 * the head, makes the window translucent and attaches a TextContentPresenter, which hands the text
 * back through showValue. A tap anywhere on the container closes the activity.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SharePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.TextContentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.TextValueView;
import com.teltano.loochadroid.util.MentionParser;

public class ActSpaceDoublePickup extends ActSlidingBase<SharePresenter<TextValueView>> implements TextValueView {

    private TextView contentView;
    private View containerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_space_double_pick_up);
        hideHead();
        setForegroundColor(0);
        // Together with the translucent theme from getThemeResId, this lets the activity below
        // show through.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setPresenter(new TextContentPresenter());
        initViews();
    }

    @Override
    public int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.id_content);
        // Without LinkMovementMethod, clickable spans produced by MentionParser would not respond
        // to taps.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        containerView = findViewById(R.id.id_container);
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void showValue(String Value) {
        SpannableString spannableString =MentionParser.toSpannable(Value);
        // MentionParser may return null, and the raw string is then shown as it is.
        if(spannableString!=null) {
            contentView.setText(spannableString);
        }else {
            contentView.setText(Value);
        }
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

}
