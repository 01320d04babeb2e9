/*
 * Shows a live-stream anchor's profile card: avatar, name with a gender icon, school, a follow
 * button, counters and a contributor avatar strip. initViews inflates the layout, binds the child
 * views, routes the four tappable items to onClick and installs a LiveUserInfoPresenter. The
 * AnchorInfoView callbacks fill the views, and showUserInfo tags each tappable item with the
 * user's id or a CacheUser. onClick does no work itself: it hands the clicked view to the
 * presenter's bindView, so the tags are what tell it which user the tap refers to.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VideoRoomPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LiveUserInfoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.AnchorInfoView;
import com.teltano.loochadroid.live.model.server.AnchorInfo;
import com.teltano.loochadroid.live.mvp.view.impl.MinePageAvatarView;
import com.teltano.loochadroid.model.server.campus.UserInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.util.List;

public class LiverInfoView extends BaseLayout<VideoRoomPresenter<AnchorInfoView>> implements View.OnClickListener, AnchorInfoView {

    LoadableImageView avatar;
    TextView nameView;
    TextView schoolView;
    TextView followButton;
    TextView fansNumView;
    TextView followNumView;
    TextView sendNumView;
    MinePageAvatarView fansAvatar;
    TextView contributionView;
    TextView liveHistoryView;
    TextView liveMoreInfoView;

    public LiverInfoView(Context context) {
        super(context);
        initViews(context);
    }

    public LiverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LiverInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors call this method. The presenter is set last, after every child view
     * has been found.
     */
    private void initViews(Context context) {
        inflate(context, R.layout.layout_live_info_view, this);
        avatar = (LoadableImageView) findViewById(R.id.id_avatar);
        nameView = (TextView) findViewById(R.id.id_name);
        schoolView = (TextView) findViewById(R.id.id_school);
        followButton = (TextView) findViewById(R.id.id_follow);
        fansNumView = (TextView) findViewById(R.id.id_fans_num);
        followNumView = (TextView) findViewById(R.id.id_follow_num);
        sendNumView = (TextView) findViewById(R.id.id_send_num);
        fansAvatar = (MinePageAvatarView) findViewById(R.id.id_fans_avatar);
        contributionView = (TextView) findViewById(R.id.id_contribution);
        liveHistoryView = (TextView) findViewById(R.id.id_live_history_list);
        liveMoreInfoView = (TextView) findViewById(R.id.id_live_more_info);
        followButton.setOnClickListener(this);
        contributionView.setOnClickListener(this);
        liveHistoryView.setOnClickListener(this);
        liveMoreInfoView.setOnClickListener(this);
        setPresenter(new LiveUserInfoPresenter());
    }

    @Override
    public void onClick(View view) {
        this.getPresenter().bindView(view);
    }

    @Override
    public void showUserInfo(UserInfo userInfo, Integer flag) {
        avatar.load(userInfo.avatar);
        nameView.setText(userInfo.name);
        // A sex of "1" gets the boy icon, "2" the girl icon, and anything else clears the drawable
        // so an icon from an earlier user does not remain.
        if (TextUtils.equals(userInfo.sex, "1")) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_boy_blue, 0);
        } else if (TextUtils.equals(userInfo.sex, "2")) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_girl_red, 0);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        schoolView.setText(userInfo.schoolName);
        // The follow button is hidden when the profile belongs to the signed-in user, whose id
        // comes from LoochaCookie.
        if (!TextUtils.equals(LoochaCookie.getLoochaUserId(), userInfo.getId())) {
            followButton.setVisibility(VISIBLE);
            if (flag.intValue() == 1) {
                followButton.setClickable(false);
                followButton.setBackgroundResource(R.drawable.bg_corner_gray_13dp);
                followButton.setText(R.string.top_ten_has_attention);
                followButton.setTextColor(getResources().getColor(R.color.color_live_already_follow));
            } else {
                followButton.setClickable(true);
                followButton.setBackgroundResource(R.drawable.bg_corner_blue_13dp);
                followButton.setText(R.string.str_live_focus);
                followButton.setTextColor(getResources().getColor(R.color.color_live_follow));
            }
        } else {
            followButton.setVisibility(GONE);
        }
        // The tags are set even when the follow button is gone. The more-info item carries a full
        // CacheUser under a different key from the id tags.
        followButton.setTag(R.id.id_user_info, userInfo.id);
        contributionView.setTag(R.id.id_user_info, userInfo.id);
        liveHistoryView.setTag(R.id.id_user_info, userInfo.id);
        liveMoreInfoView.setTag(R.id.id_user_function,
                new CacheUser(userInfo.id, userInfo.name, userInfo.avatar));
    }

    @Override
    public void setInfo(AnchorInfo info) {
        // followerCount feeds the fans counter and favorCount the follow counter. moneySent is
        // unboxed, so it must be non-null.
        fansNumView.setText(String.valueOf(info.followerCount));
        followNumView.setText(String.valueOf(info.favorCount));
        sendNumView.setText(CommonTextUtils.formatMoneyWithUnit(info.moneySent.intValue(), true));
    }

    @Override
    public void setContributeInfo(List<String> avatarList) {
        fansAvatar.setAvatar(avatarList);
    }

    @Override
    public void clearInfo() {
        followButton.setClickable(false);
        followButton.setBackgroundResource(R.drawable.bg_corner_gray_13dp);
        followButton.setText(R.string.top_ten_has_attention);
        followButton.setTextColor(getResources().getColor(R.color.color_live_already_follow));
    }
}
