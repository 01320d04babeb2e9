/*
 * Shows a campus assistant page with a weather panel, a flashlight toggle and links to the
 * parcel-location and phone-info screens. The head shows a back or home button, depending on the
 * "back" intent extra. The light's on or off state is read from the static
 * FlashlightManager.isLightOn, so the icon follows the light itself and not this screen's
 * instance. On destroy, the weather control is released, and the flashlight manager is released
 * only when the light is off.
 */
package com.teltano.loochadroid.college.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.ui.control.CampusTitledHead;
import com.teltano.loochadroid.ui.controls.WeatherControl;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.FlashlightManager;

public class ActCampusAssistant extends BaseCampusActivity {

    private WeatherControl weatherControl;
    private ImageView flashlightIcon;
    private FlashlightManager flashlightManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so the manager already exists while the base-class
        // creation steps run.
        flashlightManager = new FlashlightManager();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createHeadView() {
        CampusTitledHead headView = new CampusTitledHead(this);
        headView.initView();
        headView.setTitle(R.string.my_university_assistant);
        // A true "back" extra shows a back icon that closes this screen; a missing intent or a
        // false extra shows a home icon.
        if (getIntent() != null && getIntent().getBooleanExtra("back", false)) {
            headView.getHeadHomeView().setImageResource(R.drawable.ic_page_head_icon_back);
            setBackButton(headView.getHeadHomeView());
        } else {
            headView.getHeadHomeView().setImageResource(R.drawable.ic_page_head_icon_home);
            setHomeButton(headView.getHeadHomeView());
        }
        return headView;
    }

    @Override
    protected void initContent() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_campus_assistant, null);
        weatherControl = (WeatherControl) contentView.findViewById(R.id.id_assistant_weather);
        flashlightIcon = (ImageView) contentView.findViewById(R.id.id_assistant_flashlight);
        View kuaidiView = contentView.findViewById(R.id.id_assistant_kuaidi);
        View phoneView = contentView.findViewById(R.id.id_assistant_phone);
        // The activity is the click listener for all three views, and onClick tells them apart by
        // view id.
        flashlightIcon.setOnClickListener(this);
        kuaidiView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        setBodyView(contentView);
        // Sets the icon to match the light at once, since the light may already be on when the
        // page opens.
        refreshFlashlightState();
    }

    /**
     * Picks the icon and background pair from the current light state; it does nothing before
     * initContent has found the icon.
     */
    public void refreshFlashlightState() {
        if (flashlightIcon != null) {
            if (FlashlightManager.isLightOn()) {
                flashlightIcon.setImageResource(R.drawable.ic_flashlight_open);
                flashlightIcon.setBackgroundResource(R.drawable.bg_select_type_picture_normal_3);
            } else {
                flashlightIcon.setImageResource(R.drawable.ic_flashlight_close);
                flashlightIcon.setBackgroundResource(R.drawable.bg_select_type_picture_normal_2);
            }
        }
    }

    /**
     * Reports every message as handled without acting on it.
     */
    @Override
    protected boolean handleMessage(int handlerId, Object obj) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (weatherControl != null) {
            weatherControl.release();
        }
        // The manager is not released while the light is on, so leaving the page does not switch
        // the light off.
        if (!FlashlightManager.isLightOn() && flashlightManager != null) {
            flashlightManager.release();
        }
    }

    @Override
    public void onClick(View v) {
        // The flashlight click flips the state and then redraws the icon; the other two clicks
        // open their screens through CampusActivityManager.
        if (v.getId() == R.id.id_assistant_flashlight) {
            if (FlashlightManager.isLightOn()) {
                flashlightManager.turnOff();
            } else {
                flashlightManager.turnOn(this);
            }
            refreshFlashlightState();
        } else if (v.getId() == R.id.id_assistant_kuaidi) {
            CampusActivityManager.launchIntent(this, new Intent(this, ActCampusPostLocation.class));
        } else if (v.getId() == R.id.id_assistant_phone) {
            CampusActivityManager.launchIntent(this, new Intent(this, ActCampusPhoneInfos.class));
        }
    }
}
