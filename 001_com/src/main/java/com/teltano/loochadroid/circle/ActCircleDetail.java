/*
 * Shows a circle's detail page: banner, logo, name and id, owner, school, notice setting, join
 * option, apply question, member avatars and an action button labelled by the viewer's privilege.
 * CircleDetailPresenter2 fills the page through showCircle and showMembers. User input goes back
 * to the presenter as a circle type, a receive-message choice or a clicked view id. The join check
 * box maps checked to type 0 and unchecked to type 2, and because showCircle sets the box from the
 * same values, a change there also calls the presenter back.
 */
package com.teltano.loochadroid.circle;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.circle.cache.CommunityEntry;
import com.teltano.loochadroid.circle.presenter.CircleDetailContract;
import com.teltano.loochadroid.circle.presenter2.CircleDetailPresenter2;
import com.teltano.loochadroid.circle.view.GroupMembersView;
import com.teltano.loochadroid.model.server.GMembers;
import com.teltano.loochadroid.model.server.campus.UserEntity;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.dialog.TranslationDialog;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class ActCircleDetail extends ActSlidingFrame<CircleDetailContract<GroupMembersView>> implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, GroupMembersView {

    LoadableImageView bannerImage;
    LoadableImageView logoImage;
    TextView nameText;
    TextView descText;
    TextView ownerNameText;
    TextView schoolText;
    CheckBox joinCheckBox;
    View qrCodeLayout;
    View applyVerifyLayout;
    TextView applyQuestionText;
    View memberLayout;
    LinearLayout membersContainer;
    TextView memberCountText;
    View noticeLayout;
    TextView noticeText;
    View shareLayout;
    View reportLayout;
    TextView reportText;
    View profileLayout;
    ImageView profileArrow;
    TextView selfProfileText;
    TextView confirmOkButton;
    View joinLayout;
    ViewGroup ownerLayout;
    /**
     * Rebuilt on every notice click; the field holds the latest dialog.
     */
    TranslationDialog translationDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBodyLayout(R.layout.layout_circle_deatil);
        bannerImage = (LoadableImageView) findViewById(R.id.id_circle_banner);
        logoImage = (LoadableImageView) findViewById(R.id.id_circle_logo);
        nameText = (TextView) findViewById(R.id.id_circle_name);
        descText = (TextView) findViewById(R.id.id_circle_desc);
        ownerNameText = (TextView) findViewById(R.id.id_circle_owner_name);
        schoolText = (TextView) findViewById(R.id.id_circle_school);
        joinCheckBox = (CheckBox) findViewById(R.id.id_allow_join_check);
        qrCodeLayout = findViewById(R.id.id_qr_code_l);
        applyVerifyLayout = findViewById(R.id.id_apply_verify_l);
        applyQuestionText = (TextView) findViewById(R.id.id_apply_question);
        memberLayout = findViewById(R.id.id_circle_member_l);
        membersContainer = (LinearLayout) findViewById(R.id.id_circle_members_layout);
        memberCountText = (TextView) findViewById(R.id.id_circle_member_count);
        noticeLayout = findViewById(R.id.id_circle_notice_l);
        noticeText = (TextView) findViewById(R.id.id_circle_notice);
        shareLayout = findViewById(R.id.id_circle_share_l);
        reportLayout = findViewById(R.id.id_circle_report_l);
        reportText = (TextView) findViewById(R.id.id_circle_report);
        profileLayout = findViewById(R.id.id_circle_profile_l);
        profileArrow = (ImageView) profileLayout.findViewById(R.id.id_item_detail);
        selfProfileText = (TextView) findViewById(R.id.id_self_profile);
        confirmOkButton = (TextView) findViewById(R.id.id_confirm_ok);
        joinLayout = findViewById(R.id.id_allow_join_l);
        ownerLayout = (ViewGroup) findViewById(R.id.id_circle_owner_l);
        // These rows share one click listener; profileLayout is attached or detached later in
        // showCircle depending on ownership.
        View[] views = {joinLayout, qrCodeLayout, applyVerifyLayout, memberLayout, noticeLayout, shareLayout, reportLayout, confirmOkButton, ownerLayout};
        for (View v : views) {
            v.setOnClickListener(this);
        }
        joinCheckBox.setOnCheckedChangeListener(this);
        setPresenter2(new CircleDetailPresenter2());
    }

    @Override
    public String getPageName() {
        return "P_35_4";
    }

    /**
     * The notice row logs a statistics event and opens the choice dialog here. The join row flips
     * the check box, whose listener then tells the presenter. Every other id, including the
     * confirm button, owner row and profile row, goes to handleClick.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_circle_notice_l) {
            StatisticsAgentUtil.onEvent(this, "E_35_4_4");
            showNoticeDialog();
        } else if (v.getId() == R.id.id_allow_join_l) {
            if (joinCheckBox.isChecked()) {
                joinCheckBox.setChecked(false);
            } else {
                joinCheckBox.setChecked(true);
            }
        } else {
            getPresenter().handleClick(v.getId());
        }
    }

    /**
     * Checked maps to circle type 0 and unchecked to type 2, the same values showCircle reads
     * back.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            getPresenter().setCircleType(0);
        } else {
            getPresenter().setCircleType(2);
        }
    }

    @Override
    public void showCircle(CommunityEntry circle) {
        setTitleText(circle.name);
        // receiveMsg is unboxed, so it must not be null; values other than 1 and 0 leave the
        // notice label as it was.
        if (circle.receiveMsg.intValue() == 1) {
            noticeText.setText(R.string.str_accept_notice);
        } else if (circle.receiveMsg.intValue() == 0) {
            noticeText.setText(R.string.str_no_accept_msg);
        }
        // Integer.MAX_VALUE shows the join and verify rows and hides the action button, whose
        // dismiss label is set anyway. 52 or 116 hide both rows and label the button quit. Any
        // other value also hides the notice row and labels the button join.
        if (circle.getPrivilege() == Integer.MAX_VALUE) {
            joinLayout.setVisibility(View.VISIBLE);
            applyVerifyLayout.setVisibility(View.VISIBLE);
            confirmOkButton.setText(R.string.str_dismiss_circle);
            confirmOkButton.setVisibility(View.GONE);
        } else if (circle.getPrivilege() == 52 || circle.getPrivilege() == 116) {
            joinLayout.setVisibility(View.GONE);
            applyVerifyLayout.setVisibility(View.GONE);
            confirmOkButton.setText(R.string.str_quit_circle);
        } else {
            joinLayout.setVisibility(View.GONE);
            applyVerifyLayout.setVisibility(View.GONE);
            noticeLayout.setVisibility(View.GONE);
            confirmOkButton.setText(R.string.str_join_circle);
        }
        ownerNameText.setText(circle.creatorName);
        schoolText.setText(circle.schoolName);
        // Types other than 0 and 2 leave the box unchanged; a change here fires onCheckedChanged
        // and so setCircleType.
        if (circle.getType() == 0) {
            joinCheckBox.setChecked(true);
        } else if (circle.getType() == 2) {
            joinCheckBox.setChecked(false);
        }
        applyQuestionText.setText(circle.verifyQuestion);
        // Only when the logged-in user id equals circle.userId does the profile row show its arrow
        // and take clicks.
        if (TextUtils.equals(LoochaCookie.getLoochaUserId(), circle.userId)) {
            profileArrow.setVisibility(View.VISIBLE);
            profileLayout.setOnClickListener(this);
        } else {
            profileArrow.setVisibility(View.INVISIBLE);
            profileLayout.setOnClickListener(null);
        }
        selfProfileText.setText(circle.description);
        memberCountText.setText(String.valueOf(circle.getMemberCount()));
        nameText.setText(circle.name);
        descText.setText(String.format(getString(R.string.str_circle_id), circle.id));
        logoImage.load(circle.logo);
        bannerImage.load(circle.logo);
    }

    /**
     * Rebuilds the avatar strip from scratch. Members whose disabled value is the string "true"
     * are skipped. Each other member gets a 50dp square avatar with rounded corners and a 9dp
     * right margin. A member whose privilege string equals Integer.MAX_VALUE is inserted at index
     * 0 so it leads the strip.
     */
    @Override
    public void showMembers(GMembers membersEntity) {
        membersContainer.removeAllViews();
        LinearLayout.LayoutParams layoutParams;
        int w = ConvertUtil.convertDpToPixel(50f);
        int m = ConvertUtil.convertDpToPixel(9f);
        for (int i = 0; i < membersEntity.getList().size(); i++) {
            if (!TextUtils.equals(membersEntity.getList().get(i).getDisabled(), "true")) {
                LoadableImageView img = new LoadableImageView(this);
                layoutParams = new LinearLayout.LayoutParams(w, w);
                layoutParams.setMargins(0, 0, m, 0);
                img.setCornerRadius(ConvertUtil.convertDpToPixel(4f));
                img.setBrokenImage(R.drawable.ic_face_avatar);
                img.setDefaultImage(R.drawable.ic_face_avatar);
                img.setLayoutParams(layoutParams);
                // Without a member entity the avatar keeps the default image.
                if (membersEntity.getList().get(i).member != null) {
                    UserEntity userEntity = membersEntity.getList().get(i).member;
                    img.load(userEntity.avatar);
                }

                if (membersEntity.getList().get(i).privilege != null && membersEntity.getList().get(i).privilege.equals(String.valueOf(Integer.MAX_VALUE))) {
                    membersContainer.addView(img, 0);
                } else {
                    membersContainer.addView(img);
                }
            }
        }
    }

    /**
     * which 0 and 1 follow the order of items. The label updates at once, and the presenter
     * receives 1 for accept or 0 for decline. Touching outside does not dismiss the dialog.
     */
    private void showNoticeDialog() {
        String[] items = new String[]{getString(R.string.str_accept_notice), getString(R.string.str_no_accept_msg)};
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    noticeText.setText(getString(R.string.str_accept_notice));
                    getPresenter().setReceiveMsg(1);
                } else if (which == 1) {
                    noticeText.setText(getString(R.string.str_no_accept_msg));
                    getPresenter().setReceiveMsg(0);
                }
            }
        };
        translationDialog = new TranslationDialog.Builder(this).setItems(items, onClickListener).build();
        translationDialog.setCanceledOnTouchOutside(false);
        translationDialog.show();
    }

}
