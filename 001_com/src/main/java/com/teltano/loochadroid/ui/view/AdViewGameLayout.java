/*
 * Ad pager page that adds a title and up to four user avatars with names to the shared icon and
 * background area of AdViewPageLayout. The base constructor inflates the game layout into its stub
 * and passes the result to bindInflatedView, which caches the nine views. Later, setAdv calls
 * setAdvContent, which sets the title, hides all four slots and then reveals one slot for each
 * user, in list order. Each revealed avatar carries the whole ad as its R.id.content tag and sends
 * taps to the base onClick.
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

public class AdViewGameLayout extends AdViewPageLayout {
    private TextView titleText;
    private LoadableImageView userImage1;
    private LoadableImageView userImage2;
    private LoadableImageView userImage3;
    private LoadableImageView userImage4;
    private TextView userNameText1;
    private TextView userNameText2;
    private TextView userNameText3;
    private TextView userNameText4;

    public AdViewGameLayout(Context context) {
        super(context);
    }

    public AdViewGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdViewGameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.layout_ad_pager_item_game;
    }

    /**
     * Runs from the base constructor, before this class's constructor body. The fields have no
     * initializers, so the values assigned here are not overwritten afterwards. A null view leaves
     * every field null.
     */
    @Override
    public void bindInflatedView(View v) {
        if (v != null) {
            titleText = (TextView) v.findViewById(com.teltano.loochashareutil.R.id.id_text);
            userImage1 = (LoadableImageView) v.findViewById(R.id.id_user1);
            userImage2 = (LoadableImageView) v.findViewById(R.id.id_user2);
            userImage3 = (LoadableImageView) v.findViewById(R.id.id_user3);
            userImage4 = (LoadableImageView) v.findViewById(R.id.id_user4);
            userNameText1 = (TextView) v.findViewById(R.id.id_user_text1);
            userNameText2 = (TextView) v.findViewById(R.id.id_user_text2);
            userNameText3 = (TextView) v.findViewById(R.id.id_user_text3);
            userNameText4 = (TextView) v.findViewById(R.id.id_user_text4);
        }
    }

    @Override
    public void setAdvContent(CacheAdverInfo cacheAdverInfo) {
        // The base call runs first so the icon or background image gets its tag and click
        // listener. cacheAdverInfo must be non-null; setAdv checks this before calling.
        super.setAdvContent(cacheAdverInfo);
        titleText.setText(cacheAdverInfo.name);
        // With a null user list, the slots keep whatever visibility and content they already had.
        if (cacheAdverInfo.users != null) {
            List<AdvertUser> users = cacheAdverInfo.users;
            // Slots start INVISIBLE rather than GONE, so hidden slots keep their space and shown
            // ones stay in place. For example, two users leave slots three and four blank but
            // still laid out.
            userImage1.setVisibility(View.INVISIBLE);
            userImage2.setVisibility(View.INVISIBLE);
            userImage3.setVisibility(View.INVISIBLE);
            userImage4.setVisibility(View.INVISIBLE);
            userNameText1.setVisibility(View.INVISIBLE);
            userNameText2.setVisibility(View.INVISIBLE);
            userNameText3.setVisibility(View.INVISIBLE);
            userNameText4.setVisibility(View.INVISIBLE);
            // Slot n is revealed only when the list holds more than n-1 entries. Users after the
            // fourth are ignored.
            if (users.size() > 0) {
                // An empty avatar URL skips the load and leaves the view's current drawable. The
                // name is still set and the slot is still shown.
                if (!TextUtils.isEmpty(users.get(0).avatar)) {
                    userImage1.loadImage(users.get(0).avatar);
                }
                userNameText1.setText(users.get(0).name);
                // Only the avatar gets the tag and click listener. The name text below it has no
                // listener set here.
                userImage1.setTag(R.id.content, cacheAdverInfo);
                userImage1.setOnClickListener(this);
                userImage1.setVisibility(View.VISIBLE);
                userNameText1.setVisibility(View.VISIBLE);
            }
            if (users.size() > 1) {
                if (!TextUtils.isEmpty(users.get(1).avatar)) {
                    userImage2.loadImage(users.get(1).avatar);
                }
                userNameText2.setText(users.get(1).name);
                userImage2.setTag(R.id.content, cacheAdverInfo);
                userImage2.setOnClickListener(this);
                userImage2.setVisibility(View.VISIBLE);
                userNameText2.setVisibility(View.VISIBLE);
            }
            if (users.size() > 2) {
                if (!TextUtils.isEmpty(users.get(2).avatar)) {
                    userImage3.loadImage(users.get(2).avatar);
                }
                userNameText3.setText(users.get(2).name);
                userImage3.setTag(R.id.content, cacheAdverInfo);
                userImage3.setOnClickListener(this);
                userImage3.setVisibility(View.VISIBLE);
                userNameText3.setVisibility(View.VISIBLE);
            }
            if (users.size() > 3) {
                if (!TextUtils.isEmpty(users.get(3).avatar)) {
                    userImage4.loadImage(users.get(3).avatar);
                }
                userNameText4.setText(users.get(3).name);
                userImage4.setTag(R.id.content, cacheAdverInfo);
                userImage4.setOnClickListener(this);
                userImage4.setVisibility(View.VISIBLE);
                userNameText4.setVisibility(View.VISIBLE);
            }
        }

    }

}
