/*
 * Title bar with a home icon and a title text. The constructors inflate nothing, so a caller must
 * call initView before using it. Subclasses can swap the layout through getInflateLayout if the
 * new layout keeps the same two view ids.
 */
package com.teltano.loochadroid.campuscloud.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.campuscloud.R;

public class CampusTitledHead extends RelativeLayout {
    protected ImageView headHomeView;
    protected TextView titleView;

    public CampusTitledHead(Context context) {
        super(context);
    }

    public CampusTitledHead(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Until this runs both views are null, so the getters return null and setTitle does nothing.
     */
    public void initView() {
        LayoutInflater.from(getContext()).inflate(getInflateLayout(), this, true);
        headHomeView = (ImageView) findViewById(R.id.id_campus_head_home);
        titleView = (TextView) findViewById(R.id.id_campus_head_title);
    }

    protected int getInflateLayout() {
        return R.layout.layout_campus_titled_head_control;
    }

    public ImageView getHeadHomeView() {
        return headHomeView;
    }

    public TextView getHeadTitle() {
        return titleView;
    }

    public void setTitle(int title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
