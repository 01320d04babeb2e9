/*
 * Lays out three image views in a row inside a RelativeLayout. At each measure pass, each icon is
 * sized to a third of the available width after two side margins, and one click listener is shared
 * by all three icons.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.utils.ConvertUtil;

/**
 * meme function view.
 */
public class MemeFuncView extends RelativeLayout {

    ImageView leftIcon, centerIcon, rightIcon;

    public MemeFuncView(Context context) {
        super(context);
        initIcons(context);
    }

    public MemeFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initIcons(context);
    }

    public MemeFuncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initIcons(context);
    }

    /**
     * Runs in every constructor, so these three views sit at child indices 0 to 2 before any
     * children added later.
     */
    private void initIcons(Context context) {
        leftIcon = new ImageView(context);
        centerIcon = new ImageView(context);
        rightIcon = new ImageView(context);
        addView(leftIcon, 0);
        addView(centerIcon, 1);
        addView(rightIcon, 2);
    }

    /**
     * The listener goes to the three icons, not to this layout. Callers can tell them apart by the
     * ids set in onMeasure.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        leftIcon.setOnClickListener(l);
        centerIcon.setOnClickListener(l);
        rightIcon.setOnClickListener(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int iconMargin = ConvertUtil.convertDpToPixel(10);
        // Three equal icons share the given width minus two outer margins. For example, 700px
        // wide with a 20px margin gives (700 - 40) / 3 = 220px each.
        int iconWidth = (MeasureSpec.getSize(widthMeasureSpec) - iconMargin * 2) / 3;
        // The center icon gets a width but keeps its own height, while the side icons below are
        // made square.
        LayoutParams params = (LayoutParams) centerIcon.getLayoutParams();
        params.width = iconWidth;
        params.addRule(CENTER_IN_PARENT);
        centerIcon.setScaleType(ImageView.ScaleType.CENTER);
        // The center id is assigned before the side rules that refer to it, so LEFT_OF and
        // RIGHT_OF can place the side icons around it.
        centerIcon.setId(R.id.id_icon_1);

        params = (LayoutParams) leftIcon.getLayoutParams();
        params.width = iconWidth;
        params.height = iconWidth;
        params.leftMargin = iconMargin;
        params.addRule(LEFT_OF, R.id.id_icon_1);
        params.addRule(CENTER_VERTICAL);
        leftIcon.setScaleType(ImageView.ScaleType.CENTER);
        leftIcon.setId(R.id.id_icon_0);

        params = (LayoutParams) rightIcon.getLayoutParams();
        params.width = iconWidth;
        params.height = iconWidth;
        params.rightMargin = iconMargin;
        params.addRule(RIGHT_OF, R.id.id_icon_1);
        params.addRule(CENTER_VERTICAL);
        rightIcon.setScaleType(ImageView.ScaleType.CENTER);
        rightIcon.setId(R.id.id_icon_2);
        // The parent measures with the layout params just changed in place, so the new sizes and
        // rules take effect in this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
