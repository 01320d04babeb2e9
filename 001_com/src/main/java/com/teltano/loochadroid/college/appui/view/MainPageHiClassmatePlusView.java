/*
 * A single-page screen with entries for groups, anonymous chat and nearby, plus a horizontal list
 * of recommended hot groups. Clicks on the entries go to the HiClassmatePresenter by view id, and
 * clicks on list rows open the chosen group through the same presenter. Each time the page is
 * shown, onPageShown asks the presenter to load hot groups and queues a HiClassmateTask on the
 * background executor. setHotGroupView hands a group list to the adapter, which copies it and
 * rebuilds its rows. Statistics run between onResume and onPause.
 */
package com.teltano.loochadroid.college.appui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.callback.MainPageCallback;
import com.teltano.loochadroid.campuscloud.mvp.view.HotGroupView;
import com.teltano.loochadroid.college.mvp.view.PageHost;
import com.teltano.loochadroid.college.mvp.presenter.HiClassmatePresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.HiClassmatePresenterImpl;
import com.teltano.loochadroid.college.task.HiClassmateTask;
import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.model.server.campus.GroupRecommend;
import com.teltano.loochadroid.statistic.SimpleStatisticModel;
import com.teltano.loochadroid.statistic.StatisticManager;
import com.teltano.loochadroid.statistic.StatisticPage;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.HotGroupProgressView;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.loochadroid.utils.executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

public class MainPageHiClassmatePlusView extends BaseLayout<HiClassmatePresenter<HotGroupView>> implements View.OnClickListener, HotGroupView, PageHost,
        StatisticPage{

    private View groupEnter;
    private View anonyChatEnter;
    private View nearbyEnter;
    /**
     * The horizontal list of recommended groups, fed by hotGroupAdapter.
     */
    HorizontalListView classList;
    HotGroupAdapter hotGroupAdapter;

    public MainPageHiClassmatePlusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("WrongViewCast")
    private void initViews(Context context){
        // Inflating with this as root attaches the children, so the lookups below succeed.
        LayoutInflater.from(context).inflate(R.layout.layout_hi_classmate_plus,this);
        classList = (HorizontalListView)findViewById(R.id.id_list);
        anonyChatEnter = findViewById(R.id.id_anonychat_enter);
        nearbyEnter = findViewById(R.id.id_nearby_enter);
        groupEnter = findViewById(R.id.id_group);
        // The adapter starts empty and shows nothing until setHotGroupView supplies groups.
        hotGroupAdapter = new HotGroupAdapter();
        classList.setAdapter(hotGroupAdapter);
        View [] views = new View[]{groupEnter,anonyChatEnter,nearbyEnter};
        for (View view : views) {
            if(view!=null){
                view.setOnClickListener(this);
            }
        }
        // Set after the views are wired. onClick and the adapter's row clicks both call
        // getPresenter.
        this.setPresenter(new HiClassmatePresenterImpl());
    }

    /**
     * Of the two constructors, only this one calls initViews, which inflates the layout and
     * installs the presenter.
     */
    public MainPageHiClassmatePlusView(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.startStatistic();
    }

    @Override
    public void onPause() {
        this.stopStatistic();
        super.onPause();
    }

    @Override
    public String getModel() {
        // Returns the simple class name, here "MainPageHiClassmatePlusView".
        return this.getClass().getSimpleName();
    }

    @Override
    public void startStatistic() {
        // Statistic failures are printed and swallowed, so they cannot break onResume.
        try {
            StatisticManager.getInstance().markStart(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopStatistic() {
        try {
            // Same as startStatistic: exceptions are printed and do not reach onPause.
            StatisticManager.getInstance().onEnd(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        getPresenter().onViewClick(view.getId());
    }

    @Override
    public CharSequence[] getTabTitles() {
        return new String[]{AppContext.getInstance().getString(R.string.hi_classmate)};
    }

    @Override
    public SparseArray<int[]> getNoticeTypeMap() {
        return null;
    }

    @Override
    public void refreshPage(int position) {

    }

    @Override
    public void onPageShown() {
        // Runs on every show, so hot groups are requested again each time the page appears.
        getPresenter().loadHotGroups();
        BackgroundExecutor.getInstance().execute(
                new HiClassmateTask());
    }

    @Override
    public void onPageHidden() {

    }

    @Override
    public void onTabSelected(int position) {

    }

    @Override
    public void setOnPageScrollChangeListener(MainPageCallback listener) {

    }

    @Override
    public TitleType getTitleType() {
        return TitleType.TITLE;
    }

    public void setInvalidateListener(Reloadable invalidateListener) {

    }

    @Override
    public void setTitleMenu(TitleMenu menu) {

    }

    @Override
    public boolean isRollItemSelected(int position) {
        return false;
    }

    @Override
    public int getCurrentPopIndex(int position) {
        return 0;
    }

    @Override
    public void onPageResume() {

    }

    @Override
    public void setHotGroupView(List<GroupRecommend> groups) {
        // The path by which groups reach the list. The adapter copies them and redraws.
        hotGroupAdapter.setGroups(groups);
    }


    /**
     * 热门群组推荐列表的适配器
     */
    private class HotGroupAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Owned by the adapter. setGroups replaces its contents instead of keeping the caller's
         * list.
         */
        List<GroupRecommend> groups = new ArrayList<GroupRecommend>();

        public void setGroups(List<GroupRecommend> groups){
            // Clears first, so an empty argument leaves zero rows. notifyDataSetChanged then
            // rebinds the visible rows.
            this.groups.clear();
            this.groups.addAll(groups);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.groups.size();
        }

        @Override
        public Object getItem(int i) {
            return this.groups.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id, even though hasStableIds reports true.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row is inflated without a parent, so layout params are set explicitly below.
            // The holder is cached in the tag, and the click listener is attached once per row
            // view.
            if(view==null){
                view = LayoutInflater.from(getContext()).inflate(R.layout.college_layout_hot_group_recommend,null);
                holder = new ViewHolder();
                holder.avatar = (LoadableImageView) view.findViewById(R.id.id_avatar);
                holder.title = (TextView) view.findViewById(R.id.id_title);
                holder.category = (TextView) view.findViewById(R.id.id_category);
                holder.subTitle = (TextView) view.findViewById(R.id.id_sub_title);
                holder.content = (TextView) view.findViewById(R.id.id_content);
                holder.image = (LoadableImageView)view.findViewById(R.id.id_image);
                holder.progress = (HotGroupProgressView)view.findViewById(R.id.id_progress);
                holder.divider = view.findViewById(R.id.id_divider2);
                view.setOnClickListener(this);
                view.setTag(holder);

                ViewGroup.LayoutParams params = createItemLayoutParams();
                view.setLayoutParams(params);
            }else{
                holder = (ViewHolder)view.getTag();
            }
            // Brings the progress view in front of its siblings so nothing in the row draws over
            // it.
            holder.progress.bringToFront();
            // Only the last row shows its divider. With 3 groups, rows 0 and 1 hide it and row 2
            // shows it.
            if(i<getCount()-1){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            // Stores the group id under the R.id.group key for onClick to read back. Each bind
            // overwrites it, so recycled rows carry the right id.
            view.setTag(R.id.group,groups.get(i).groupId);
            holder.avatar.load(groups.get(i).logo);
            holder.title.setText(groups.get(i).name);
            // Types 1 and 3 allow 5 subtitle lines and type 2 allows 3. Any other type keeps the
            // background and maxLines already on the recycled row.
            if(groups.get(i).type == 1){
                holder.category.setBackgroundResource(R.drawable.bg_hot_group_recommend);
                holder.subTitle.setMaxLines(5);
            }else if(groups.get(i).type == 2){
                holder.category.setBackgroundResource(R.drawable.bg_hot_group_share);
                holder.subTitle.setMaxLines(3);
            }else if(groups.get(i).type == 3){
                holder.category.setBackgroundResource(R.drawable.bg_hot_group_recruit);
                holder.subTitle.setMaxLines(5);
            }
            // A null or empty message hides the subtitle. Otherwise the text goes through
            // TextFormatUtil.format before display.
            if(!TextUtils.isEmpty(groups.get(i).message)){
                SpannableString spannableString = TextFormatUtil.format(groups.get(i).message,getContext(),true);
                holder.subTitle.setText(spannableString);
                holder.subTitle.setVisibility(View.VISIBLE);
            }else{
                holder.subTitle.setVisibility(View.GONE);
            }
            // The content field is hidden for every row.
            holder.content.setVisibility(View.GONE);
            // When an image URL is present, the loading drawable is used for both the default and
            // the broken state before the image is loaded.
            if(!TextUtils.isEmpty(groups.get(i).image)){
                holder.image.setDefaultImage(R.drawable.ic_thumb_loading_default);
                holder.image.setBrokenImage(R.drawable.ic_thumb_loading_default);
                holder.image.setVisibility(View.VISIBLE);
                holder.image.load(groups.get(i).image);
            }else{
                holder.image.setVisibility(View.GONE);
            }
            // Converts the score string with ConvertUtil.stringToDouble, passing 0 as the second
            // argument, and narrows the result to float for the progress view.
            holder.progress.setProgress((float) ConvertUtil.stringToDouble(groups.get(i).score, 0));
            return view;
        }

        private ViewGroup.LayoutParams createItemLayoutParams(){
            ViewGroup.LayoutParams params = null;
            // Uses the list's current height. Below 10 px, for example 0 before layout, the row
            // fills its parent instead. A height of 300 gives rows 300 px tall.
            int height = classList.getHeight();
            if(height<10){
                height = ViewGroup.LayoutParams.FILL_PARENT;
            }
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    height);
            return params;
        }

        @Override
        public void onClick(View view) {
            // Records a begin event under "HotGroupRecommend" before opening the group. The tag
            // holds the boxed groupId set in getView.
            StatisticManager.getInstance().onBegin(new SimpleStatisticModel("HotGroupRecommend"));
            getPresenter().openGroup((Long)view.getTag(R.id.group));
        }

        /**
         * Caches a row's child views so that recycled rows skip the findViewById lookups.
         */
        class ViewHolder{

            LoadableImageView avatar;

            TextView title;
            TextView category;
            TextView subTitle;
            TextView content;
            LoadableImageView image;
            HotGroupProgressView progress;
            View divider;
        }
    }
}
