/*
 * Ad pager page listing up to three groups, each shown as an image with a name, drawn from the
 * first three entries of the ad's user list. The base constructor inflates the group-list layout,
 * and bindInflatedView caches the six views. setAdvContent then fills one slot per entry, in
 * order, and makes both the image and the name of each filled slot visible and clickable. Each is
 * tagged with the whole ad, so the base onClick hands it to the listener.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.AdvertUser;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.List;

public class AdViewGroupListLayout extends AdViewPageLayout {
    private LoadableImageView groupImage1;
    private LoadableImageView groupImage2;
    private LoadableImageView groupImage3;
    private TextView groupName1;
    private TextView groupName2;
    private TextView groupName3;

    public AdViewGroupListLayout(Context context) {
        super(context);
    }

    public AdViewGroupListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGroupListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_group_list;
    }

    /**
     * Called from the base constructor before this class's constructor body. setAdvContent relies
     * on every one of these views having been found here.
     */
    @Override
    public void bindInflatedView(View v) {
        if (v != null) {
            groupImage1 = (LoadableImageView) v.findViewById(R.id.id_group1);
            groupImage2 = (LoadableImageView) v.findViewById(R.id.id_group2);
            groupImage3 = (LoadableImageView) v.findViewById(R.id.id_group3);
            groupName1 = (TextView) v.findViewById(R.id.id_name1);
            groupName2 = (TextView) v.findViewById(R.id.id_name2);
            groupName3 = (TextView) v.findViewById(R.id.id_name3);
        }
    }

    @Override
    public void setAdvContent(CacheAdverInfo cacheAdverInfo) {
        super.setAdvContent(cacheAdverInfo);
        // With a null user list, no slot is touched.
        if (cacheAdverInfo.users != null) {
            List<AdvertUser> users = cacheAdverInfo.users;
            // Slots are revealed here but never hidden. Unlike the game layout there is no reset
            // pass, so slots beyond the list size keep the visibility set in the layout file.
            // Entries after the third are ignored.
            if (users.size() > 0) {
                // An empty avatar URL skips the load, but the slot is still shown and named.
                if (!TextUtils.isEmpty(users.get(0).avatar)) {
                    groupImage1.loadImage(users.get(0).avatar);
                }
                // The image and the name both get the ad as tag and this layout as listener, so a
                // tap on either reaches the same callback.
                groupImage1.setTag(R.id.content, cacheAdverInfo);
                groupImage1.setOnClickListener(this);
                groupImage1.setVisibility(View.VISIBLE);
                groupName1.setText(users.get(0).name);
                groupName1.setTag(R.id.content, cacheAdverInfo);
                groupName1.setOnClickListener(this);
                groupName1.setVisibility(View.VISIBLE);
            }
            if (users.size() > 1) {
                if (!TextUtils.isEmpty(users.get(1).avatar)) {
                    groupImage2.loadImage(users.get(1).avatar);
                }
                groupImage2.setTag(R.id.content, cacheAdverInfo);
                groupImage2.setOnClickListener(this);
                groupImage2.setVisibility(View.VISIBLE);
                groupName2.setText(users.get(1).name);
                groupName2.setTag(R.id.content, cacheAdverInfo);
                groupName2.setOnClickListener(this);
                groupName2.setVisibility(View.VISIBLE);
            }
            if (users.size() > 2) {
                if (!TextUtils.isEmpty(users.get(2).avatar)) {
                    groupImage3.loadImage(users.get(2).avatar);
                }
                groupImage3.setTag(R.id.content, cacheAdverInfo);
                groupImage3.setOnClickListener(this);
                groupImage3.setVisibility(View.VISIBLE);
                groupName3.setText(users.get(2).name);
                groupName3.setTag(R.id.content, cacheAdverInfo);
                groupName3.setOnClickListener(this);
                groupName3.setVisibility(View.VISIBLE);
            }
        }
    }
}
