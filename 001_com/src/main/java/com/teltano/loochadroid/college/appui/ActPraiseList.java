package com.teltano.loochadroid.college.appui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VisitorPraisePresenter;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.http.entity.EntityWrapper;

/**
 * Who praised the user's space (a subclass lists who visited it): the users, with today's count
 * and the total above them and the list's icon beside the total; a row opens the user's profile.
 */
public class ActPraiseList extends com.teltano.loochadroid.campuscloud.appui.ActPraiseList {

    protected TextView todayCountText;
    protected TextView totalCountText;

    /**
     * The praise list's presenter, named by its list ("visitor" or "praise"); it hands the
     * counts to the screen as they are.
     */
    public static class PraiseListPresenter extends VisitorPraisePresenter {

        public void setType(String type) {
            Intent intent = getContext().getIntent();
            if (!intent.hasExtra("space_owner_id")) {
                intent.putExtra("space_owner_id", LoochaCookie.getLoochaUserId());
            }
            intent.putExtra("type", "visitor".equals(type) ? 0 : 2);
        }

        @Override
        public void onNetDataLoadFinished(EntityWrapper<Object> result) {
            if (result.getEntity() instanceof Pair && getContext() instanceof ActPraiseList) {
                Pair<String, String> counts = (Pair<String, String>) result.getEntity();
                ((ActPraiseList) getContext()).showTotalVisitors(counts.first);
                ((ActPraiseList) getContext()).showTodayVisitors(counts.second);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        totalCountText = (TextView) findViewById(R.id.id_hint);
        todayCountText = (TextView) findViewById(R.id.id_content);
        totalCountText.setCompoundDrawablesWithIntrinsicBounds(getIconRes(), 0, 0, 0);
        setPresenter(new PraiseListPresenter());
        getPresenter().setType("praise");
    }

    @Override
    public PraiseListPresenter getPresenter() {
        return (PraiseListPresenter) super.getPresenter();
    }

    protected void setTitleBarText(int resId) {
        setTitleResource(resId);
    }

    protected int getIconRes() {
        return R.drawable.icon_praise;
    }

    public void showTodayVisitors(String sum) {
        todayCountText.setText(colorCount(R.string.praised_today, sum));
    }

    public void showTotalVisitors(String sum) {
        totalCountText.setText(colorCount(R.string.total_praise, sum));
    }

    /** The text with the count, which ends it, coloured; an empty count shows as "0". */
    private Spannable colorCount(int textRes, String sum) {
        if (TextUtils.isEmpty(sum)) {
            sum = "0";
        }
        String text = getString(textRes, sum);
        Spannable span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#03b7ce")), text.length() - sum.length(), text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}
