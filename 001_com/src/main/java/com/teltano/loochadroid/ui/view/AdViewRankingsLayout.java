/*
 * Ad pager page for a ranking of up to three users. Each slot pairs a user avatar with a rank
 * badge image and is filled from the first three entries of the ad's user list. The base
 * constructor inflates the rankings layout, and bindInflatedView caches the six image views.
 * setAdvContent reveals one slot per entry in order, loading the avatar and tagging both avatar
 * and badge with the ad, so a tap on either goes to the base onClick.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltano.loochadroid.cachebean.CacheAdverInfo;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.AdvertUser;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;

import java.util.List;

public class AdViewRankingsLayout extends AdViewPageLayout {
    private LoadableImageView userImage1;
    private LoadableImageView userImage2;
    private LoadableImageView userImage3;
    private ImageView rankImage1;
    private ImageView rankImage2;
    private ImageView rankImage3;

    public AdViewRankingsLayout(Context context) {
        super(context);
    }

    public AdViewRankingsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewRankingsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_rankings;
    }

    /**
     * Called from the base constructor before this class's constructor body. A null view leaves
     * every field null.
     */
    @Override
    public void bindInflatedView(View v) {
        if (v != null) {
            userImage1 = (LoadableImageView) v.findViewById(R.id.id_user1);
            userImage2 = (LoadableImageView) v.findViewById(R.id.id_user2);
            userImage3 = (LoadableImageView) v.findViewById(R.id.id_user3);
            rankImage1 = (ImageView) v.findViewById(R.id.id_no1);
            rankImage2 = (ImageView) v.findViewById(R.id.id_no2);
            rankImage3 = (ImageView) v.findViewById(R.id.id_no3);
        }
    }

    @Override
    public void setAdvContent(CacheAdverInfo cacheAdverInfo) {
        super.setAdvContent(cacheAdverInfo);
        // With a null user list, only the base images get set up.
        if (cacheAdverInfo.users != null) {
            List<AdvertUser> users = cacheAdverInfo.users;
            // Slot n is revealed when the list holds more than n-1 entries. Nothing here hides a
            // slot, so slots past the list keep their layout visibility. Entries from the fourth
            // onward are ignored.
            if (users.size() > 0) {
                // No user name is shown in this layout; only the avatar URL is read. An empty URL
                // skips the load, but the badge and avatar still appear.
                if (!TextUtils.isEmpty(users.get(0).avatar)) {
                    userImage1.loadImage(users.get(0).avatar);
                }
                // The badge is also tagged and clickable, so a tap on it reaches the listener just
                // as a tap on the avatar does.
                rankImage1.setTag(R.id.content, cacheAdverInfo);
                rankImage1.setOnClickListener(this);
                rankImage1.setVisibility(View.VISIBLE);
                userImage1.setTag(R.id.content, cacheAdverInfo);
                userImage1.setOnClickListener(this);
                userImage1.setVisibility(View.VISIBLE);
            }
            if (users.size() > 1) {
                if (!TextUtils.isEmpty(users.get(1).avatar)) {
                    userImage2.loadImage(users.get(1).avatar);
                }
                rankImage2.setTag(R.id.content, cacheAdverInfo);
                rankImage2.setOnClickListener(this);
                rankImage2.setVisibility(View.VISIBLE);
                userImage2.setTag(R.id.content, cacheAdverInfo);
                userImage2.setOnClickListener(this);
                userImage2.setVisibility(View.VISIBLE);
            }
            if (users.size() > 2) {
                if (!TextUtils.isEmpty(users.get(2).avatar)) {
                    userImage3.loadImage(users.get(2).avatar);
                }
                rankImage3.setTag(R.id.content, cacheAdverInfo);
                rankImage3.setOnClickListener(this);
                rankImage3.setVisibility(View.VISIBLE);
                userImage3.setTag(R.id.content, cacheAdverInfo);
                userImage3.setOnClickListener(this);
                userImage3.setVisibility(View.VISIBLE);
            }

        }
    }

}
