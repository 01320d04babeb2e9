/*
 * Ad pager page describing a single group, taken from the first entry of the ad's user list. It
 * shows the group's name as the title, plus lines for member count, location and description, each
 * drawn as a label prefix followed by the value in a second color. The base constructor inflates
 * the group layout, and bindInflatedView caches the four text views. setAdvContent fills them,
 * copies the group's redirect onto the ad, and makes every text view report taps with the ad as
 * its tag. Entries after the first are never read.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.AdvertUser;

import java.util.List;

public class AdViewGroupLayout extends AdViewPageLayout {
    private TextView titleText;
    private TextView numText;
    private TextView addressText;
    private TextView descText;

    public AdViewGroupLayout(Context context) {
        super(context);
    }

    public AdViewGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_group;
    }

    @Override
    public void bindInflatedView(View v) {
        if (v != null) {
            titleText = (TextView) v.findViewById(com.teltano.loochashareutil.R.id.id_text);
            numText = (TextView) v.findViewById(R.id.id_text_name);
            addressText = (TextView) v.findViewById(R.id.id_text_address);
            descText = (TextView) v.findViewById(R.id.id_text_content);
        }
    }

    @Override
    public void setAdvContent(CacheAdverInfo cacheAdverInfo) {
        super.setAdvContent(cacheAdverInfo);
        // For a null or empty user list, nothing below runs and the texts stay as inflated.
        if (cacheAdverInfo.users != null) {
            List<AdvertUser> users = cacheAdverInfo.users;
            if (users.size() > 0) {
                AdvertUser user = users.get(0);
                // One span object colors the label part of every line and the other colors every
                // value part.
                ForegroundColorSpan cs = new ForegroundColorSpan(0xff3c3c3c);
                ForegroundColorSpan cs1 = new ForegroundColorSpan(0xff606060);
                titleText.setText(user.name);
                // A missing count is written back into the shared user object as "0", so the count
                // line always shows a number.
                if (TextUtils.isEmpty(user.num)) {
                    user.num = "0";
                }
                SpannableStringBuilder builder = new SpannableStringBuilder("人数：" + user.num + "人");
                builder.setSpan(cs, 0, "人数：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Worked example for num "12": the text is a 3-character label, 2 digits and a
                // 1-character unit, 6 characters in all. The label span covers 0 to 3 and the
                // value span covers 3 to 6, so the unit takes the value's color.
                builder.setSpan(cs1, "人数：".length(), ("人数：" + user.num).length() + "人".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                numText.setText(builder);
                if (!TextUtils.isEmpty(user.address)) {
                    builder = new SpannableStringBuilder("位置：" + user.address);
                    builder.setSpan(cs, 0, "位置：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(cs1, "位置：".length(), ("位置：" + user.address).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    addressText.setText(builder);
                } else {
                    // An empty address hides the line with GONE, so the description line moves up
                    // into its place.
                    addressText.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(user.desc)) {
                    builder = new SpannableStringBuilder("简介：" + user.desc);
                    builder.setSpan(cs, 0, "简介：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(cs1, "简介：".length(), ("简介：" + user.desc).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    descText.setText(builder);
                } else {
                    descText.setVisibility(View.GONE);
                }
                // After this, click handlers that read the tagged ad receive the group's redirect
                // instead of the ad's own.
                cacheAdverInfo.redirect = user.redirect;
                // All four text lines share one tag and one listener, so a tap anywhere on the
                // group text reaches the same callback.
                titleText.setTag(R.id.content, cacheAdverInfo);
                titleText.setOnClickListener(this);
                numText.setTag(R.id.content, cacheAdverInfo);
                numText.setOnClickListener(this);
                addressText.setTag(R.id.content, cacheAdverInfo);
                addressText.setOnClickListener(this);
                descText.setTag(R.id.content, cacheAdverInfo);
                descText.setOnClickListener(this);
            }
        }

    }
}
