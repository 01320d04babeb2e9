/*
 * Ad pager page that shows the ad's name as a title and its description as body text alongside the
 * shared icon and background images. The base constructor inflates the topic layout, and
 * bindInflatedView caches the two text views.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.college.R;

public class AdViewTopicLayout extends AdViewPageLayout {
    private TextView titleText;
    private TextView contentText;

    public AdViewTopicLayout(Context context) {
        super(context);
    }

    public AdViewTopicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewTopicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_topic;
    }

    @Override
    public void bindInflatedView(View v) {
        if (v != null) {
            titleText = (TextView) v.findViewById(com.teltano.loochashareutil.R.id.id_text);
            contentText = (TextView) v.findViewById(R.id.id_text_content);
        }
    }

    @Override
    public void setAdvContent(CacheAdverInfo cacheAdverInfo) {
        super.setAdvContent(cacheAdverInfo);
        // For a null ad, both texts keep their current content. Neither text view gets a listener
        // here; only the base images are clickable.
        if (cacheAdverInfo != null) {
            titleText.setText(cacheAdverInfo.name);
            contentText.setText(cacheAdverInfo.description);
        }
    }
}
