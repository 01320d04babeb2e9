/*
 * Shows up to three profiles in fixed slots, each with an avatar, a name and a count styled by
 * setBeautyNum, or else an empty panel or a network-error panel. It is the MVP view for a
 * BeautyPresenterImpl, which delivers data through setResultData or showState. Tapping an avatar
 * opens ActFallInLove for a result and records that slot in the pending fields. onActivityResult
 * then raises the shown count by one. setOvalScrollView must be called before the first layout,
 * because onLayout reads that field to place the tip view.
 */
package com.teltano.loochadroid.college.appui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.ActFallInLove;
import com.teltano.loochadroid.college.mvp.view.BeautyLoversView;
import com.teltano.loochadroid.college.mvp.presenter.BeautyPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.BeautyPresenterImpl;
import com.teltano.loochadroid.college.ui.view.OvalScrollView;
import com.teltano.loochadroid.college.ui.view.OvalScrollerViewPager;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.CircleImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.List;

public class BeautyView extends BaseLayout<BeautyPresenter<BeautyLoversView>> implements View.OnClickListener, BeautyLoversView, OvalScrollerViewPager.MinHeightProvider {
    CircleImageView avatarView0;
    CircleImageView avatarView1;
    CircleImageView avatarView2;
    TextView nameView0;
    TextView nameView1;
    TextView nameView2;
    TextView beautyNumView0;
    TextView beautyNumView1;
    TextView beautyNumView2;
    View beautyContainer0;
    View beautyContainer1;
    View beautyContainer2;
    View emptyView;
    View tipView;
    OvalScrollView ovalScrollView;
    /**
     * Set once the tip view has been placed, so that onLayout positions it only on the first pass
     * after the scroll view has a height.
     */
    boolean layoutApplied;
    View netErrorView;
    TextView tipsView;

    public BeautyView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Unlike the one-argument constructor, this one and the next do not call initView, so no
     * layout is inflated and no presenter is set.
     */
    public BeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BeautyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_beauty, this);
        avatarView0 = (CircleImageView) findViewById(R.id.id_avatar_0);
        avatarView1 = (CircleImageView) findViewById(R.id.id_avatar_1);
        avatarView2 = (CircleImageView) findViewById(R.id.id_avatar_2);
        nameView0 = (TextView) findViewById(R.id.id_name_0);
        nameView1 = (TextView) findViewById(R.id.id_name_1);
        nameView2 = (TextView) findViewById(R.id.id_name_2);
        beautyNumView0 = (TextView) findViewById(R.id.id_beauty_num_0);
        beautyNumView1 = (TextView) findViewById(R.id.id_beauty_num_1);
        beautyNumView2 = (TextView) findViewById(R.id.id_beauty_num_2);
        beautyContainer0 = findViewById(R.id.id_beauty_0);
        beautyContainer1 = findViewById(R.id.id_beauty_1);
        beautyContainer2 = findViewById(R.id.id_beauty_2);
        tipView = findViewById(R.id.id_tip);

        // When AppContext reports a screen height above 854, the three slots get a 35dp top
        // margin; getMinHeight uses the same threshold.
        if (AppContext.getInstance().getScreenHeight() > 854) {
            int marginTop = DensityUtil.dpToPx(getContext(), 35);
            ((RelativeLayout.LayoutParams) beautyContainer0.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            ((RelativeLayout.LayoutParams) beautyContainer1.getLayoutParams()).setMargins(0, marginTop, 0, 0);
            ((RelativeLayout.LayoutParams) beautyContainer2.getLayoutParams()).setMargins(0, marginTop, 0, 0);
        }

        emptyView = findViewById(R.id.id_content_empty);
        netErrorView = findViewById(R.id.id_content_net_err);
        tipsView = (TextView) findViewById(R.id.id_tips);
        tipsView.setOnClickListener(this);

        // Splits the width left after three 82dp slots into four equal gaps; e.g. at 3x density a
        // 1080px width gives (1080 - 3 * 246) / 4 = 85px. Slot 0 takes it as a right margin and
        // slot 2 as a left margin.
        int margin = (AppContext.getInstance().getScreenWidth() - DensityUtil.dpToPx(getContext(), 82) * 3) / 4;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) beautyContainer0.getLayoutParams();
        params.rightMargin = margin;
        beautyContainer0.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) beautyContainer1.getLayoutParams();
        // The middle slot's params are set back unchanged.
        beautyContainer1.setLayoutParams(params);

        params = (RelativeLayout.LayoutParams) beautyContainer2.getLayoutParams();
        params.leftMargin = margin;
        beautyContainer2.setLayoutParams(params);
        setPresenter(new BeautyPresenterImpl());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The first pass with a measured scroll view does the placement; later passes skip it,
        // even if the size changes.
        if (!layoutApplied && ovalScrollView.getHeight() > 0) {
            layoutApplied = true;
            // The tip is shown only if the scroll view height minus 380dp exceeds the minimum
            // height minus 35dp. E.g. on a tall screen at 3x the minimum is 705px - 105px = 600px,
            // so an 1800px scroll view gives 1800 - 1140 = 660 > 600, and the tip sits 660px from
            // the top.
            int tipViewMarginTop = ovalScrollView.getHeight() - DensityUtil.dpToPx(getContext(), 380);
            if (tipViewMarginTop > getMinHeight() - DensityUtil.dpToPx(getContext(), 35)) {
                int margin = DensityUtil.dpToPx(getContext(), 10);
                tipView.setVisibility(VISIBLE);
                ((RelativeLayout.LayoutParams) tipView.getLayoutParams()).setMargins(margin, tipViewMarginTop, margin, 0);
            }
        }
    }

    public void setOvalScrollView(OvalScrollView ovalScrollView) {
        this.ovalScrollView = ovalScrollView;
    }

    @Override
    public void setResultData(List<FirstSightLover> lovers) {
        // An empty list changes nothing, so the previous state stays on screen. With more than
        // three entries no case matches: both panels are hidden but no slot is filled. Slots are
        // only made visible here, never hidden.
        if (lovers.isEmpty()) {
            return;
        }
        emptyView.setVisibility(INVISIBLE);
        netErrorView.setVisibility(INVISIBLE);
        // Cases fall through on purpose: fill the slots from the last one down to the first
        switch (lovers.size()) {
            case 3:
                beautyContainer2.setVisibility(VISIBLE);
                FirstSightLover lover = lovers.get(2);
                avatarView2.load(lover.avatar);
                nameView2.setText(lover.name);
                setBeautyNum(beautyNumView2, lover.state);
                avatarView2.setOnClickListener(this);
                // The three tags carry the user id, the slot's count view and its current count to
                // onClick, so a tap knows which slot it came from and what to update.
                avatarView2.setTag(R.id.id_cache_data, lover.userId);
                avatarView2.setTag(R.id.id_view_stub, beautyNumView2);
                avatarView2.setTag(R.id.id_number, lover.state);
            case 2:
                beautyContainer1.setVisibility(VISIBLE);
                lover = lovers.get(1);
                avatarView1.load(lover.avatar);
                nameView1.setText(lover.name);
                setBeautyNum(beautyNumView1, lover.state);
                avatarView1.setOnClickListener(this);
                avatarView1.setTag(R.id.id_cache_data, lover.userId);
                avatarView1.setTag(R.id.id_view_stub, beautyNumView1);
                avatarView1.setTag(R.id.id_number, lover.state);
            case 1:
                beautyContainer0.setVisibility(VISIBLE);
                lover = lovers.get(0);
                avatarView0.load(lover.avatar);
                nameView0.setText(lover.name);
                setBeautyNum(beautyNumView0, lover.state);
                avatarView0.setOnClickListener(this);
                avatarView0.setTag(R.id.id_cache_data, lover.userId);
                avatarView0.setTag(R.id.id_view_stub, beautyNumView0);
                avatarView0.setTag(R.id.id_number, lover.state);
        }
    }

    @Override
    public void showState(int state) {
        // All slots are hidden first. State 0 shows the empty panel and -1 the network-error
        // panel; any other value leaves both panels as they were.
        beautyContainer0.setVisibility(INVISIBLE);
        beautyContainer1.setVisibility(INVISIBLE);
        beautyContainer2.setVisibility(INVISIBLE);
        if (state == 0) {
            netErrorView.setVisibility(INVISIBLE);
            emptyView.setVisibility(VISIBLE);
        } else if (state == -1) {
            emptyView.setVisibility(INVISIBLE);
            netErrorView.setVisibility(VISIBLE);
        }
    }

    private void setBeautyNum(TextView view, int state) {
        // Negative counts show as 0. The span colours the first num.length() characters, which
        // covers the number only when the string resource puts it first; e.g. 12 colours two
        // characters.
        String num = String.valueOf(state > 0 ? state : 0);
        SpannableStringBuilder sb = new SpannableStringBuilder(getContext().getString(R.string.str_beauty_lovers, num));
        sb.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.col_beauty_num)), 0, num.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setText(sb);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_tips) {
            getPresenter().onTipClick();
        } else {
            // Any clicked view other than the tips text is treated as an avatar and must carry the
            // three tags set in setResultData. Request code 0 here matches the check in
            // onActivityResult.
            String userId = (String) v.getTag(R.id.id_cache_data);
            pendingNumView = (TextView) v.getTag(R.id.id_view_stub);
            pendingNumber = (Integer) v.getTag(R.id.id_number);
            pendingAvatarView = v;
            Intent intent = new Intent(getContext(), ActFallInLove.class);
            intent.putExtra("friendUserId", userId);
            intent.putExtra("from_beauty", true);
            CampusActivityManager.launchIntentForResult((Activity) getContext(), intent, 0);
        }
    }

    /**
     * Hold the slot of the last tapped avatar until its result returns; a second tap before then
     * overwrites it, so only one slot is tracked.
     */
    TextView pendingNumView;
    Integer pendingNumber;
    View pendingAvatarView;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for request 0 adds one to the stored count and writes it to the
        // slot's text and tag, so a later visit increments from the new value. The pending state
        // is then cleared.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            if (pendingNumView != null) {
                setBeautyNum(pendingNumView, pendingNumber + 1);
                if (pendingAvatarView != null) {
                    pendingAvatarView.setTag(R.id.id_number, pendingNumber + 1);
                    pendingAvatarView = null;
                }
                pendingNumView = null;
                pendingNumber = 0;
            }
        }
    }

    @Override
    public int getMinHeight() {
        // 235dp on tall screens and 195dp otherwise, with the same 854 threshold as the slot
        // margins. The value serves both onLayout's tip check and the MinHeightProvider contract.
        return AppContext.getInstance().getScreenHeight() > 854 ? DensityUtil.dpToPx(getContext(), 235) : DensityUtil.dpToPx(getContext(), 195);
    }
}
