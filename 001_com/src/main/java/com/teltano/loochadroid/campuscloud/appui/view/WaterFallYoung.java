/*
 * Shows one activity card above a pull-to-refresh waterfall grid, with text fields, a row of up to
 * six action slots and a refresh button that spins while loading. removeItem turns a bit mask into
 * operateIds, an ordered list of string resource ids, and it must run before setActivity, which
 * reads that list directly. setActivity may add spokesperson entries, calls refreshOperateItems to
 * paint the slots, then sets labels and visibility from the ActivityInfo. Slot i always shows list
 * entry i, so onClick, getItemState, setItemChecked and updateItemCount all convert between a
 * string id and a slot by list position. Every presenter call casts to YoungPresenter, which holds
 * because createPresenter returns an ActivityPresenter.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.BasePresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.YoungPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ActivityPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ActivityListView;
import com.teltano.loochadroid.model.server.campus.ActivityInfo;
import com.teltano.loochadroid.ui.adapter.WaterfallAdapter;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动view
 */
public class WaterFallYoung extends WaterFallBaseNew<ActivityListView, BasePresenter2<Object, ActivityListView>> implements ActivityListView {
    // 活动logo
    private LoadableImageView logoImage;
    // 操作区域
    private View operateGroup;
    // 更多操作button
    private ImageView operateButton;
    // 头像
    private UserAvatarView avatarView;
    // 名字
    private TextView nameText;
    // 时间
    private TextView timeText;
    // 报名人数
    private TextView signUpText;
    // 详情操作分隔
    private View detailLine;
    // 活动名称
    private TextView titleText;
    // 地址
    private TextView addressText;
    // 详情
    private TextView detailText;
    // 详情操作分隔
    private View operateLine;
    // 操作按钮组(整体)
    private View[] operateGroups;
    // 操作按钮(图标)
    private ImageView[] operateImages;
    // 操作按钮(文字)
    private TextView[] operateTexts;
    /**
     * Tapping it logs a statistics event and then asks the presenter to handle enrolment.
     */
    private TextView showButton;
    // 刷新按钮
    private ImageView refreshButton;
    // 刷新动画
    private Animation rotateAnimation;
    // 是否有报名操作
    private boolean hasEnroll = false;

    /**
     * Action string ids in slot order, rebuilt by removeItem and extended by setActivity; null
     * until removeItem first runs.
     */
    private List<Integer> operateIds;

    /**
     * The presenter comes from onCancel, which builds a new ActivityPresenter, and the
     * YoungPresenter casts in onClick and setActivity rely on that type.
     */
    @Override
    protected BasePresenter2<Object, ActivityListView> createPresenter() {
        return onCancel();
    }

    public WaterFallYoung(Context context) {
        super(context);
    }

    public WaterFallYoung(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterFallYoung(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pull gestures are accepted only from the end of the list.
        return PullToRefreshBase.Mode.PULL_FROM_END;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_waterfall_young;
    }

    /**
     * Binds every card view and click listener. The three operate arrays are parallel, with index
     * i of each belonging to the same slot, and all later slot code depends on that.
     */
    @Override
    protected void updateLabel() {
        logoImage = (LoadableImageView) findViewById(R.id.id_logo);
        operateGroup = findViewById(R.id.id_operate_group);
        // The operate group starts hidden, and nothing in this class shows it again.
        operateGroup.setVisibility(View.GONE);
        operateButton = (ImageView) findViewById(R.id.id_operate);
        avatarView = (UserAvatarView) findViewById(R.id.id_avatar);
        nameText = (TextView) findViewById(R.id.id_name);
        timeText = (TextView) findViewById(R.id.id_time);
        signUpText = (TextView) findViewById(R.id.id_sign_up);
        detailLine = findViewById(R.id.id_detail_line);
        titleText = (TextView) findViewById(R.id.id_title);
        addressText = (TextView) findViewById(R.id.id_address);
        detailText = (TextView) findViewById(R.id.id_detail);
        operateLine = findViewById(R.id.id_operate_line);
        operateGroups = new View[]{findViewById(R.id.id_operate_item_group_1), findViewById(R.id.id_operate_item_group_2),
                findViewById(R.id.id_operate_item_group_3), findViewById(R.id.id_operate_item_group_4),
                findViewById(R.id.id_operate_item_group_5), findViewById(R.id.id_operate_item_group_6)};
        operateImages = new ImageView[]{(ImageView) findViewById(R.id.id_operate_item_img_1), (ImageView) findViewById(R.id.id_operate_item_img_2),
                (ImageView) findViewById(R.id.id_operate_item_img_3), (ImageView) findViewById(R.id.id_operate_item_img_4),
                (ImageView) findViewById(R.id.id_operate_item_img_5), (ImageView) findViewById(R.id.id_operate_item_img_6)};
        operateTexts = new TextView[]{(TextView) findViewById(R.id.id_operate_item_txt_1), (TextView) findViewById(R.id.id_operate_item_txt_2),
                (TextView) findViewById(R.id.id_operate_item_txt_3), (TextView) findViewById(R.id.id_operate_item_txt_4),
                (TextView) findViewById(R.id.id_operate_item_txt_5), (TextView) findViewById(R.id.id_operate_item_txt_6)};
        showButton = (TextView) findViewById(R.id.id_show);
        refreshButton = (ImageView) findViewById(R.id.id_refresh);
        // The avatar is made non-clickable and its listener removed, so taps on it do nothing
        // here.
        avatarView.setClickable(false);
        avatarView.setOnClickListener(null);
        // 为操作建立点击事件
        operateButton.setOnClickListener(this);
        operateImages[0].setOnClickListener(this);
        operateImages[1].setOnClickListener(this);
        operateImages[2].setOnClickListener(this);
        operateImages[3].setOnClickListener(this);
        operateImages[4].setOnClickListener(this);
        operateImages[5].setOnClickListener(this);
        showButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    /**
     * 定制活动加载的adapter
     */
    @Override
    protected WaterfallAdapter getWaterFallAdapter() {
        // Each call builds a fresh adapter bound to the gridView inherited from WaterFallBaseNew.
        WaterfallAdapter adapter = new WaterfallAdapter(getContext(), gridView);
        adapter.setFromWhere(-1);
        adapter.setClickType(0);
        return adapter;
    }

    /**
     * Returns a new ActivityPresenter on each call, and createPresenter is its caller in this
     * class.
     */
    protected YoungPresenter<ActivityListView> onCancel() {
        return new ActivityPresenter();
    }


    @Override
    public synchronized void showLoading() {
        // Calls super first, then restarts the spinner: clearAnimation stops any running spin, and
        // the animation is built once and reused. It turns 360 degrees about the button centre
        // every 1000 ms and repeats with no end, and showEmpty is the place in this class that
        // stops it.
        super.showLoading();
        refreshButton.clearAnimation();
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setRepeatMode(Animation.RESTART);
        }
        refreshButton.startAnimation(rotateAnimation);
    }


    @Override
    public void showEmpty() {
        // Stops the refresh spinner that showLoading started once the empty state is shown.
        super.showEmpty();
        refreshButton.clearAnimation();
    }

    @Override
    public void onClick(View v) {
        // Slot images 1 to 6 map to operateIds positions 0 to 5, so the presenter receives the
        // string id shown in that slot. Slots past the list size are hidden by refreshOperateItems
        // and so receive no clicks.
        if (v.getId() == R.id.id_operate) {
            // 更多操作按钮不响应点击
        } else if (v.getId() == R.id.id_operate_item_img_1) {
            ((YoungPresenter) getPresenter()).onActionClick(operateIds.get(0));
        } else if (v.getId() == R.id.id_operate_item_img_2) {
            ((YoungPresenter) getPresenter()).onActionClick(operateIds.get(1));
        } else if (v.getId() == R.id.id_operate_item_img_3) {
            ((YoungPresenter) getPresenter()).onActionClick(operateIds.get(2));
        } else if (v.getId() == R.id.id_operate_item_img_4) {
            ((YoungPresenter) getPresenter()).onActionClick(operateIds.get(3));
        } else if (v.getId() == R.id.id_operate_item_img_5) {
            ((YoungPresenter) getPresenter()).onActionClick(operateIds.get(4));
        } else if (v.getId() == R.id.id_operate_item_img_6) {
            ((YoungPresenter) getPresenter()).onActionClick(operateIds.get(5));
        } else if (v.getId() == R.id.id_show) {
            // The event is logged before the presenter handles the enrol tap.
            StatisticsAgentUtil.onEvent(getContext(), "E_21_3_8");
            ((YoungPresenter) getPresenter()).onEnrollClick();
        } else if (v.getId() == R.id.id_refresh) {
            ((YoungPresenter) getPresenter()).refreshData();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Rebuilds operateIds from the bit mask in a fixed order, and that order becomes the slot
     * order; the list object is reused rather than replaced. For example, 1|4|8 = 13 yields
     * detail, comment and enroll, and sets hasEnroll.
     */
    @Override
    public void removeItem(long itemId) {
        if (operateIds == null) {
            operateIds = new ArrayList<Integer>();
        } else {
            operateIds.clear();
        }
        if ((itemId & 1) != 0) {
            operateIds.add(R.string.str_campus_young_detail);
        }
        if ((itemId & 0x80000) != 0) {
            operateIds.add(R.string.young_grab_start_game);
        }
        if ((itemId & 0x100000) != 0) {
            operateIds.add(R.string.young_grab_beauty);
        }
        if ((itemId & 4) != 0) {
            operateIds.add(R.string.str_campus_young_comment);
        }
        // Bit 0x80 takes precedence over 0x10, so a mask with both gets only the reward support
        // entry.
        if ((itemId & 0x80) != 0) {
            operateIds.add(R.string.str_campus_young_support_reward);
        } else if ((itemId & 0x10) != 0) {
            operateIds.add(R.string.str_campus_young_support);
        }
        // hasEnroll is reset on each call and set only by bit 8. Bit 0x8000 adds the same enroll
        // entry but leaves the sign-up count hidden in setActivity.
        hasEnroll = false;
        if ((itemId & 8) != 0) {
            operateIds.add(R.string.str_campus_young_enroll);
            hasEnroll = true;
        } else if ((itemId & 0x8000) != 0) {
            operateIds.add(R.string.str_campus_young_enroll);
        }
        if ((itemId & 0x40) != 0) {
            operateIds.add(R.string.str_campus_young_list);
        }
        if ((itemId & 0x10000) != 0) {
            operateIds.add(R.string.str_campus_young_player);
        }
        // Bits 2 and 0x2000 add the same result string, so with both set it appears twice and
        // indexOf finds the first one.
        if ((itemId & 2) != 0) {
            operateIds.add(R.string.str_campus_young_result);
        }

        if ((itemId & 0x400) != 0) {
            operateIds.add(R.string.young_live_video);
        }

        if ((itemId & 0x2000) != 0) {
            operateIds.add(R.string.str_campus_young_result);
        }
        if ((itemId & 0x40000) != 0) {
            operateIds.add(R.string.young_grab_ticket);
        }
    }

    /**
     * 设置活动
     */
    @Override
    public void setActivity(ActivityInfo activityInfo) {
        // A null activity changes nothing. operateIds is read below without a null check, so
        // removeItem must already have filled it.
        if (activityInfo != null) {
            // 设置logo
            if (!TextUtils.isEmpty(activityInfo.page_logo)) {
                logoImage.load(activityInfo.page_logo);
                logoImage.setVisibility(View.VISIBLE);
            } else {
                logoImage.setVisibility(View.GONE);
            }
            //设置校花投票
            int index = operateIds.indexOf(R.string.young_grab_beauty);
            // indexOf gives -1 when the beauty entry is absent, so after this increment index > 0
            // simply means it is present.
            index ++;
            if(activityInfo.realtimeInfo!=null && ((YoungPresenter)getPresenter()).hasDeleteAuthority() && index > 0 && !TextUtils.isEmpty(activityInfo.realtimeInfo.show_message_flag)){
                Integer applyId = R.string.young_spokesperson_apply;
                if (operateIds.contains(applyId)){
                    operateIds.add(applyId);
                }
                // Flag "0" removes the apply entry; "2", "3" and "4" add the checking, add or mine
                // entry; any other non-empty value adds the plain apply entry.
                if(String.valueOf(0).equals(activityInfo.realtimeInfo.show_message_flag)){
                    operateIds.remove(applyId);
                }else if(String.valueOf(2).equals(activityInfo.realtimeInfo.show_message_flag)){
                    operateIds.add(R.string.young_spokesperson_checking);
                }else if(String.valueOf(3).equals(activityInfo.realtimeInfo.show_message_flag)){
                    operateIds.add(R.string.young_spokesperson_apply_add);
                }else if(String.valueOf(4).equals(activityInfo.realtimeInfo.show_message_flag)){
                    operateIds.add(R.string.young_spokesperson_apply_mine);
                }else{
                    operateIds.add(R.string.young_spokesperson_apply);
                }
            }
            // Slots are painted only after the spokesperson entries are settled, so those entries
            // take the slots after the mask-derived ones.
            refreshOperateItems();
            if (hasEnroll) {
                signUpText.setVisibility(View.VISIBLE);
                // The count text is set only when user_sum is non-empty; otherwise whatever text
                // the view already held stays.
                if (activityInfo.realtimeInfo != null && !TextUtils.isEmpty(activityInfo.realtimeInfo.user_sum)) {
                    signUpText.setText(formatString(R.string.str_campus_activities_proposer,
                            activityInfo.realtimeInfo.user_sum));
                }
            } else {
                signUpText.setVisibility(View.GONE);
            }
            try {
                // A missing or non-numeric start_time makes parseLong throw NumberFormatException,
                // and the time is then hidden with INVISIBLE so its space stays in the layout.
                Long startTime = Long.parseLong(activityInfo.start_time);
                String time = DateUtil.formatWithPattern(startTime, "MM月dd日开始");
                timeText.setText(time);
                timeText.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                timeText.setVisibility(View.INVISIBLE);
            }
            // Empty fields are hidden with GONE, but non-empty ones only get their text; this
            // method never sets them back to VISIBLE.
            if (!TextUtils.isEmpty(activityInfo.name)) {
                titleText.setText(activityInfo.name);
            } else {
                titleText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(activityInfo.address)) {
                addressText.setText(formatString(R.string.str_campus_young_activity_address_pre, activityInfo.address));
            } else {
                addressText.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(activityInfo.description)) {
                detailText.setText(formatString(R.string.str_campus_young_activity_detail_pre, activityInfo.description));
            } else {
                detailText.setVisibility(View.GONE);
            }
            //设置是否已经赞过
            index = operateIds.indexOf(R.string.str_campus_young_support);
            // The list index is also the operateTexts index, because refreshOperateItems fills
            // slots in list order. A praise_flag of "true" marks the presenter as praised;
            // otherwise only the label changes and the presenter flag is left as it was.
            if (index > -1) {
                if (activityInfo.realtimeInfo != null && !TextUtils.isEmpty(activityInfo.realtimeInfo.praise_flag) && "true".equals(activityInfo.realtimeInfo.praise_flag)) {
                    ((YoungPresenter) getPresenter()).setHasPraised(true);
                    operateTexts[index].setText(R.string.young_has_favor);
                } else {
                    operateTexts[index].setText(R.string.str_campus_young_support);
                }
            }
            //设置是否已经赞过(打赏版)
            index = operateIds.indexOf(R.string.str_campus_young_support_reward);
            // Same handling for the reward variant; removeItem adds at most one of the two support
            // entries.
            if (index > -1) {
                if (activityInfo.realtimeInfo != null && !TextUtils.isEmpty(activityInfo.realtimeInfo.praise_flag) && "true".equals(activityInfo.realtimeInfo.praise_flag)) {
                    ((YoungPresenter) getPresenter()).setHasPraised(true);
                    operateTexts[index].setText(R.string.young_has_favor_reward);
                } else {
                    operateTexts[index].setText(R.string.str_campus_young_support_reward);
                }
            }

            // "true" when any of enroll_flag, realtimeInfo.enter_flag or play_flag equals "true",
            // and "false" otherwise. A missing realtimeInfo counts as false for enter_flag.
            String enrollFlag = String.valueOf(String.valueOf(true).equals(activityInfo.enroll_flag) || (activityInfo.realtimeInfo != null && String.valueOf(true).equals(activityInfo.realtimeInfo.enter_flag)) || String.valueOf(true).equals(activityInfo.play_flag));
            //设置是否已经报名过
            index = operateIds.indexOf(R.string.str_campus_young_enroll);
            if (index > -1) {
                // Both branches set the presenter's enrolled flag to match enrollFlag. They differ
                // only in the label for an enrolled user: the delete text for the enroll type and
                // the already-enrolled text for ordinary enrolment.
                if (((YoungPresenter) getPresenter()).isEnrollType()) {
                    //类target报名
                    if (!TextUtils.isEmpty(enrollFlag) && "true".equals(enrollFlag)) {
                        ((YoungPresenter) getPresenter()).setHasEnrolled(true);
                        operateTexts[index].setText(R.string.str_campus_activities_proposer_delete);
                    } else {
                        ((YoungPresenter) getPresenter()).setHasEnrolled(false);
                        operateTexts[index].setText(R.string.str_campus_young_enroll);
                    }
                } else {
                    //普通报名
                    if (!TextUtils.isEmpty(enrollFlag) && "true".equals(enrollFlag)) {
                        ((YoungPresenter) getPresenter()).setHasEnrolled(true);
                        operateTexts[index].setText(R.string.str_campus_young_enroll_already);
                    } else {
                        ((YoungPresenter) getPresenter()).setHasEnrolled(false);
                        operateTexts[index].setText(R.string.str_campus_young_enroll);
                    }
                }
            }
            /**
             * 通过目标确定是否显示用户信息
             */
            int flag = ((YoungPresenter) getPresenter()).isEnrollType() ? View.GONE : View.VISIBLE;
            // 是否显示头像
            avatarView.setVisibility(flag);
            // For the enroll type, the avatar, name and both separator lines are hidden; otherwise
            // these three views plus operateLine are forced visible.
            nameText.setVisibility(flag);
            detailLine.setVisibility(flag);
            // Time, sign-up, title, address and detail are only forced hidden. When flag is VISIBLE
            // they keep the visibility chosen above, so views hidden there stay hidden.
            if (flag == View.GONE) {
                timeText.setVisibility(flag);
                signUpText.setVisibility(flag);
                titleText.setVisibility(flag);
                addressText.setVisibility(flag);
                detailText.setVisibility(flag);
            }
            operateLine.setVisibility(flag);
        }
    }

    /**
     * Hides all six slots, then fills the first min(operateIds.size(), 6) in list order, so with 8
     * entries the last two get no slot. Each slot's text is its string id, and its icon is chosen
     * from that id.
     */
    private void refreshOperateItems() {
        for (int i = 0; i < operateGroups.length; i++) {
            operateGroups[i].setVisibility(View.GONE);
            operateImages[i].setVisibility(View.GONE);
            operateImages[i].setVisibility(View.GONE);
        }
        int resourceId;
        for (int i = 0; i < operateIds.size() && i < operateImages.length; i++) {
            switch (operateIds.get(i)) {
                case R.string.str_campus_young_list:
                    resourceId = R.drawable.ic_campus_young_operate_player;
                    break;
                case R.string.str_campus_young_player:
                    resourceId = R.drawable.ic_campus_young_operate_player;
                    break;
                case R.string.str_campus_young_enroll:
                    resourceId = R.drawable.ic_campus_young_operate_join;
                    break;
                case R.string.str_campus_young_result:
                    resourceId = R.drawable.ic_campus_young_operate_result;
                    break;
                case R.string.str_campus_young_comment:
                    resourceId = R.drawable.ic_campus_young_operate_comment;
                    break;
                case R.string.str_campus_young_support:
                    resourceId = R.drawable.ic_campus_young_operate_support;
                    break;
                case R.string.str_campus_young_support_reward:
                    resourceId = R.drawable.ic_campus_young_operate_reward;
                    break;
                case R.string.str_campus_young_detail:
                    resourceId = R.drawable.ic_campus_young_operate_detail;
                    break;
                case R.string.young_spokesperson_apply:
                    resourceId = R.drawable.ic_campus_young_operate_join;
                    break;
                case R.string.young_spokesperson_apply_add:
                    resourceId = R.drawable.ic_campus_young_operate_join;
                    break;
                case R.string.young_spokesperson_apply_mine:
                    resourceId = R.drawable.ic_campus_young_operate_join;
                    break;
                case R.string.young_spokesperson_checking:
                    resourceId = R.drawable.ic_campus_young_operate_join;
                    break;
                case R.string.young_grab_ticket:
                    resourceId = R.drawable.ic_campus_young_operate_reward;
                    break;
                case R.string.young_grab_start_game:
                    resourceId = R.drawable.ic_campus_young_operate_join;
                    break;
                case R.string.young_grab_beauty:
                    resourceId = R.drawable.ic_campus_young_operate_player;
                    break;
                case R.string.young_live_video:
                    resourceId = R.drawable.ic_campus_young_operate_video;
                    break;
                // An unmatched id gets resource 0, which leaves the slot with no image while its
                // text still shows.
                default:
                    resourceId = 0;
            }
            operateImages[i].setImageResource(resourceId);
            operateTexts[i].setText(operateIds.get(i));
            operateGroups[i].setVisibility(View.VISIBLE);
            operateImages[i].setVisibility(View.VISIBLE);
            operateTexts[i].setVisibility(View.VISIBLE);
        }
    }


    /**
     * Returns the list position of a string id, which equals its slot index, or -1 when absent;
     * setItemChecked and updateItemCount skip -1.
     */
    @Override
    public int getItemState(int itemId) {
        return operateIds.indexOf(itemId);
    }

    @Override
    public void setItemChecked(int itemId, boolean checked) {
        int index = getItemState(itemId);
        if (index > -1) {
            // The slot image's enabled state follows checked.
            operateImages[index].setEnabled(checked);
        }
    }

    @Override
    public void updateItemCount(int itemId, int stringId) {
        int index = getItemState(itemId);
        if (index > -1) {
            // Replaces only the slot label, and a later refreshOperateItems call sets it back to
            // the string id from operateIds.
            operateTexts[index].setText(stringId);
        }
    }

    /**
     * Formats a string resource with Context.getString, and the varargs array supplies the format
     * arguments in order.
     */
    private String formatString(int resourcesId, Object... param) {
        return getContext().getString(resourcesId, param);
    }
}
