/*
 * Shows the user's reward history as a list that grows page by page. init builds the presenter,
 * registers it as the dialog's close listener and hands it over last. Pages arrive through
 * addRewards and are appended to mRewards, which the adapter reads directly. When the adapter
 * binds the last row, it asks the presenter for the next page, so scrolling to the end drives
 * loading. A null page shows the empty view only if nothing was loaded before.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view.impl;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltano.loochadroid.model.server.SFReward;
import com.teltano.loochadroid.model.server.SFTaskReward;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.IPresenterGiftsHistory;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl.GiftsHistoryPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.IViewGiftsHistory;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 领取记录
 */
public class ActGiftsHistory extends DLActFragmentBaseForSunflowerPlan<IPresenterGiftsHistory<IViewGiftsHistory>> implements IViewGiftsHistory, View.OnClickListener {

    private View mBack;

    /**
     * Holds every reward page received so far, in arrival order. The adapter indexes into it
     * directly, so it must exist before the adapter is set.
     */
    private ArrayList<SFReward> mRewards;
    private ListView mListView;
    private GiftsHistoryAdapter mAdapter;
    private View mEmptyView;

    private View mLine;

    private SunflowerPlanDialogView mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sun_layout_sun_flower_plan_gifts_history);

        init();
    }

    public void init() {
        mBack = findViewById(R.id.id_sun_back);
        mEmptyView = findViewById(R.id.id_empty_view);
        mLine = findViewById(R.id.id_line);
        mBack.setOnClickListener(this);
        // The presenter is created before the dialog lookup because the dialog reports its close
        // events to it.
        GiftsHistoryPresenter p = new GiftsHistoryPresenter();

        mDialog = (SunflowerPlanDialogView) findViewById(R.id.id_sun_dialog);
        mDialog.setOnClosedListener(p);

        mRewards = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.sun_list_view);
        // A divider height of zero removes the separators between rows.
        mListView.setDividerHeight(0);
        mAdapter = new GiftsHistoryAdapter();
        mListView.setAdapter(mAdapter);

        // setPresenter runs last, after the list, adapter and empty view are all in place.
        setPresenter(p);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_sun_back:
                finish();
                break;
        }
    }

    @Override
    public void addRewards(ArrayList<SFReward> rewards) {
        // A null page leaves the list unchanged. It shows the empty view only when no rewards were
        // loaded earlier.
        if (rewards == null) {
            if (mRewards.size() == 0) {
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Any non-null page, even an empty list, shows the line and refreshes the adapter, and
            // the empty view is not shown in that case.
            mLine.setVisibility(View.VISIBLE);
            mRewards.addAll(rewards);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The loading callbacks from IViewDataLoading are left empty, so this screen has no loading or
     * no-data state apart from the empty view.
     */
    @Override
    public void showDataLoading(String s) {

    }

    @Override
    public void showNoData(String s) {

    }

    @Override
    public void dismissDataLoadingView() {

    }

    /**
     * Binds each SFReward to a row showing year, month and up to two task blocks. Binding the last
     * row requests the next page.
     */
    public class GiftsHistoryAdapter extends BaseAdapter{
        /**
         * Row type codes: position 0 uses a separate first-row layout and every other position
         * uses the common one.
         */
        final int FIRST_ITEM = 0;
        final int OTHER_ITEM = 1;

        @Override
        public int getViewTypeCount() {
            // Must equal the number of distinct values from getItemViewType. ListView then only
            // recycles a row into a position of the same layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return FIRST_ITEM;
            }
            return OTHER_ITEM;
        }

        @Override
        public int getCount() {
            return mRewards.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the reward; getView reads mRewards itself.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // A recycled convertView always comes from the same view type, so its tag is a
            // ViewHolder for the matching layout.
            if (convertView == null) {
                switch (getItemViewType(position)) {
                    case FIRST_ITEM:
                        view = ActGiftsHistory.this.getLayoutInflater().inflate(R.layout.sun_layout_sun_flower_plan_gifts_history_item_first, null);
                        break;
                    default:
                        view = ActGiftsHistory.this.getLayoutInflater().inflate(R.layout.sun_layout_sun_flower_plan_gifts_history_item, null);
                        break;
                }

                viewHolder = new ViewHolder();
                viewHolder.year = (TextView) view.findViewById(R.id.id_sun_year);
                viewHolder.month = (TextView) view.findViewById(R.id.id_sun_month);
                viewHolder.title1 = (TextView) view.findViewById(R.id.id_sun_title_1);
                viewHolder.text1 = (TextView) view.findViewById(R.id.id_sun_text_1);
                viewHolder.title2 = (TextView) view.findViewById(R.id.id_sun_title_2);
                viewHolder.text2 = (TextView) view.findViewById(R.id.id_sun_text_2);

                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            SFReward reward = mRewards.get(position);
            // SimpleDateFormat.format accepts a Date or a Number of epoch milliseconds. For a
            // March date the month text is "03", which is inserted into the R.string.month
            // template.
            viewHolder.year.setText(new SimpleDateFormat("yyyy").format(reward.time));
            viewHolder.month.setText(getString(R.string.month, new SimpleDateFormat("MM").format(reward.time)));
            ArrayList<SFTaskReward> tasks = reward.tasks;
            // Recycled rows keep the previous reward's text and visibility, so all four fields are
            // cleared and hidden before the tasks are bound.
            viewHolder.title1.setText("");
            viewHolder.text1.setText("");
            viewHolder.title2.setText("");
            viewHolder.text2.setText("");

            viewHolder.title1.setVisibility(View.GONE);
            viewHolder.text1.setVisibility(View.GONE);
            viewHolder.title2.setVisibility(View.GONE);
            viewHolder.text2.setVisibility(View.GONE);
            if (tasks != null) {
                for (int i = 0; i < tasks.size(); i++) {
                    SFTaskReward reward1 = tasks.get(i);
                    TextView title = null;
                    TextView text = null;
                    // The first task fills title1/text1, and every later task writes into
                    // title2/text2. With three tasks, the third therefore replaces the second.
                    switch (i) {
                        case 0:
                            title = viewHolder.title1;
                            text = viewHolder.text1;
                            break;

                        default:
                            title = viewHolder.title2;
                            text = viewHolder.text2;
                            break;
                    }
                    title.setText(reward1.title);
                    // descs are joined with line breaks, e.g. ["a","b"] gives "a<br>b". The result is
                    // then parsed as HTML, so markup in them is rendered.
                    StringBuilder builder = new StringBuilder();
                    if (reward1.descs != null) {
                        for (int j = 0; j < reward1.descs.size(); j++) {
                            String str = reward1.descs.get(j);
                            builder.append(str);
                            if (j < reward1.descs.size() - 1) {
                                builder.append("<br>");
                            }
                        }
                    }
                    String string = builder.toString();
                    text.setText(Html.fromHtml(string));
                    // A task block is shown only when its joined descs text is non-empty. A task
                    // with a title but no descs stays hidden.
                    if (!TextUtils.isEmpty(string)) {
                        title.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);
                    }
                }
            }
            // This runs each time the last row is bound, so rebinding that row calls loadMore
            // again.
            if (position == getCount() -1){
                getPresenter().loadMore();
            }
            return view;
        }
    }

    /**
     * Caches the six TextView lookups per row so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView year, month, title1, text1, title2, text2;
    }
}
