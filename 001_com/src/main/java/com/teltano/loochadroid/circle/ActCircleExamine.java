/*
 * Shows a circle record for review: banner, logo, name and id, plus the creator name, phone
 * number, school and description taken from the CommunityEntry that ApplyPresenter passes to
 * showCircle. Confirm, refuse and the name and phone rows share one click listener that hands the
 * clicked view straight to the presenter.
 */
package com.teltano.loochadroid.circle;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.presenter.ApplyContract;
import com.teltano.loochadroid.circle.presenter2.ApplyPresenter;
import com.teltano.loochadroid.circle.view.CircleInfoView;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

public class ActCircleExamine extends ActSlidingFrame<ApplyContract<CircleInfoView>> implements View.OnClickListener,
        CircleInfoView {
    LoadableImageView bannerImage;
    LoadableImageView logoImage;
    TextView nameText;
    TextView descText;
    TextView personNameText;
    TextView mobileText;
    TextView schoolText;
    TextView selfProfileText;
    TextView refuseButton;
    TextView confirmButton;
    ViewGroup nameLayout;
    ViewGroup mobileLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_circle_examine);
        bannerImage = (LoadableImageView) findViewById(R.id.id_circle_banner);
        logoImage = (LoadableImageView) findViewById(R.id.id_circle_logo);
        nameText = (TextView) findViewById(R.id.id_circle_name);
        descText = (TextView) findViewById(R.id.id_circle_desc);
        personNameText = (TextView) findViewById(R.id.id_name_l);
        mobileText = (TextView) findViewById(R.id.id_circle_mobile);
        schoolText = (TextView) findViewById(R.id.id_circle_school);
        selfProfileText = (TextView) findViewById(R.id.id_self_profile);
        confirmButton = (TextView) findViewById(R.id.id_confirm_ok);
        refuseButton = (TextView) findViewById(R.id.id_confirm_refuse);
        nameLayout = (ViewGroup) findViewById(R.id.id_circle_name_l);
        mobileLayout = (ViewGroup) findViewById(R.id.id_circle_mobile_l);
        confirmButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        // Set after every view field is bound and every listener registered.
        setPresenter2(new ApplyPresenter());
    }

    @Override
    public void showCircle(CommunityEntry circle) {
        setTitleText(circle.name);
        bannerImage.load(circle.logo);
        logoImage.load(circle.logo);
        nameText.setText(circle.name);
        // getString fills the circle id into the string's format placeholder.
        descText.setText(getString(R.string.str_circle_id, circle.id));
        personNameText.setText(circle.creatorName);
        mobileText.setText(circle.phoneNum);
        schoolText.setText(circle.schoolName);
        selfProfileText.setText(circle.description);
    }

    @Override
    public void onClick(View v) {
        // The view itself, not its id, is passed, leaving the presenter to tell the buttons and
        // rows apart.
        getPresenter().onClick(v);
    }
}
