/*
 * A space module tile built from an inflated item layout. Background, click and clickable calls go
 * to the inner background ImageView rather than to the layout itself, so the tile's touch area is
 * that image. The public setters show a content line, change the count's text size, or replace the
 * count with an icon.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class SpaceModuleView extends RelativeLayout {

    private View leftView;
    private View rightView;
    private TextView titleView;
    private TextView nameView;
    private TextView contentView;
    private TextView countView;
    private ImageView iconView;
    private ImageView backgroundView;

    public SpaceModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the inflated children become this view's own children, and the
        // findViewById lookups that follow can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_space_module_item, this, true);
        leftView = findViewById(R.id.id_space_module_left);
        rightView = findViewById(R.id.id_space_module_right);
        titleView = (TextView) findViewById(R.id.id_space_module_title);
        nameView = (TextView) findViewById(R.id.id_space_module_name);
        contentView = (TextView) findViewById(R.id.id_space_module_content);
        countView = (TextView) findViewById(R.id.id_space_module_count);
        iconView = (ImageView) findViewById(R.id.id_space_module_icon);
        backgroundView = (ImageView) findViewById(R.id.id_space_module_background);
    }

    @Override
    public void setBackgroundResource(int resid) {
        // Until initViews has assigned backgroundView the field is null, and the call is ignored.
        if (backgroundView != null) {
            backgroundView.setBackgroundResource(resid);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The wrapper passes this SpaceModuleView, not the inner image, to the listener. A null
        // listener leaves a wrapper that does nothing.
        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(SpaceModuleView.this);
                }
            }
        });
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only the background image's clickable state changes. The layout's own state is left as
        // it was.
        backgroundView.setClickable(clickable);
    }

    public void setInscribed(String inscribed) {
        contentView.setVisibility(View.VISIBLE);
        contentView.setText(inscribed);
    }

    public void setCountTextSize(int size) {
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * CENTER and CENTER_HORIZONTAL show both side views, RIGHT shows only the left one and LEFT
     * only the right one. Any other value leaves both unchanged.
     */
    private void setGravityControl(int gravity) {
        switch (gravity) {
            case Gravity.CENTER_HORIZONTAL:
            case Gravity.CENTER:
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
                break;
            case Gravity.RIGHT:
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.GONE);
                break;
            case Gravity.LEFT:
                leftView.setVisibility(View.GONE);
                rightView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The count is hidden whenever an icon is set, so the two never show together.
     */
    public void setIcon(int drawable) {
        countView.setVisibility(View.GONE);
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(drawable);
    }

    public View getIcon() {
        return iconView;
    }

}
