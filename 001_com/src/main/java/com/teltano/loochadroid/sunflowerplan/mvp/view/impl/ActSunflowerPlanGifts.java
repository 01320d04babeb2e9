/*
 * Shows the sunflower plan's gift pages in a horizontal pager: one page per promotional activity
 * comes first, followed by eleven fixed level slots, the first of which is the newcomer gift page.
 * Level data arrives from the presenter through showLevel, showLevelUp and showTaskResult. It is
 * merged into the shared levels list and pushed onto cached page views by getPageView. The pager
 * adapter is created only on the first showLevel call, because page positions depend on the
 * activity list that call delivers. Clicks on page buttons go back to the presenter as share, load
 * or dismiss requests.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.model.server.SFActivity;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFTask;
import com.teltano.loochadroid.model.server.SFTaskResult;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.adapter.SfpTaskAdapter;
import com.teltano.loochadroid.sunflowerplan.base.PlanClickListener;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.SunflowerSharePresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl.SunflowerLevelPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.LevelTaskView;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.ui.ActSlidingFrame;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ActSunflowerPlanGifts extends ActSlidingFrame<SunflowerSharePresenter<LevelTaskView>> implements View.OnClickListener, PlanClickListener, LevelTaskView {
    private ViewPager viewPager;
    /**
     * Page views cached by pager position; a view stays here after destroyItem, so showing the
     * page again reuses and rebinds the same view.
     */
    private HashMap<Integer, View> pageViews;
    private SunflowerPlanDialogView dialogView;
    /**
     * Eleven placeholder levels are created in initViews; showLevelUp fills entries 0 to 10 in
     * place rather than replacing them.
     */
    private ArrayList<SFLevel> levels;
    /**
     * Activities of the last delivered level; their count shifts every level page to the right, so
     * every position calculation depends on it.
     */
    private ArrayList<SFActivity> activities;
    /**
     * Index of the user's current level, -1 until showLevel runs; level pages at or before its
     * position get the unlocked layout.
     */
    private int currentLevel = -1;
    private View backButton, historyButton;
    /**
     * Optional activity id from the launching intent, used only to choose the first page shown.
     */
    private String activityId;
    /**
     * Set after the first showLevel so the adapter and the starting page are set up only once.
     */
    private boolean initialized;
    private LevelPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sun_layout_sun_flower_plan_gifts);
        initViews();
    }

    /**
     * Reads the optional target activity, wires the pager and buttons, and pre-fills the level
     * slots before the presenter is attached, so presenter callbacks always find eleven entries.
     */
    public void initViews() {
        Intent intent = getIntent();
        if (intent.hasExtra("_activity_id")){
            activityId = intent.getStringExtra("_activity_id");
        }
        pageViews = new HashMap<Integer, View>();
        viewPager = (ViewPager) findViewById(R.id.sun_view_pager);
        // Keeps three pages on each side of the current one alive, so short swipes do not destroy
        // neighbouring pages.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setHorizontalFadingEdgeEnabled(false);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        backButton = findViewById(R.id.id_sun_back);
        historyButton = findViewById(R.id.id_sun_history);
        backButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);
        levels = new ArrayList<SFLevel>();
        // Fixed slot count: showLevelUp and showTaskResult index this list directly with level
        // numbers, so those numbers must lie from 0 to 10.
        for (int i = 0; i < 11; i++) {
            levels.add(new SFLevel());
        }
        SunflowerLevelPresenter presenter = new SunflowerLevelPresenter();
        dialogView = (SunflowerPlanDialogView) findViewById(R.id.id_sun_dialog);
        // The presenter is registered for dialog closes before it is attached as this screen's
        // presenter.
        dialogView.setOnClosedListener(presenter);
        setPresenter2(presenter);
    }

    @Override
    public void showResultDialog(int code, String title, String message, String button) {
        dialogView.showTextDialog(code, title, message, button);
    }

    /**
     * Stores the activities first, since page positions and page types depend on their count;
     * showLevelUp then fills the current level's slot and builds its page view before the adapter
     * exists.
     */
    @Override
    public void showLevel(SFLevel level) {
        activities = level.activities;
        currentLevel = ConvertUtil.stringToInt(level.level);
        showLevelUp(level);
        // Only the first call sets the adapter and jumps to the starting page; later calls only
        // refresh the level's cached page through showLevelUp.
        if (!initialized) {
            pagerAdapter = new LevelPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            int p = getInitialPosition();
            viewPager.setCurrentItem(p);
        }
        initialized = true;
    }

    /**
     * Returns the position of the activity whose id matches the intent's id, else the current
     * level's page; with two activities, no match and currentLevel 3, the result is 2 + 3 = 5.
     */
    public int getInitialPosition(){
        int p;
        if (getActivityCount() > 0 && !TextUtils.isEmpty(activityId)){
            for (p = 0; p < activities.size(); p++) {
                SFActivity activity = activities.get(p);
                // The id is compared as text because the intent carries it as a string.
                if (activityId.equals(activity.getId().toString())){
                    return p;
                }
            }
        }
        p = getLevelPosition(currentLevel);
        return p;
    }

    /**
     * Copies the new level's fields into the existing slot instead of replacing the object, then
     * rebinds that level's page, or builds it if it is not cached yet; level "0" maps to the
     * newcomer page.
     */
    @Override
    public void showLevelUp(SFLevel newLevel) {
        int index = ConvertUtil.stringToInt(newLevel.level);
        SFLevel level = levels.get(index);
        level.level = newLevel.level;
        level.tasks = newLevel.tasks;
        level.title = newLevel.title;
        level.desc = newLevel.desc;
        getPageView(getLevelPosition(index));
    }

    /**
     * Updates only the first task of the current level whose id matches the result, then rebinds
     * that level's page; nothing happens when the level has no tasks yet or no id matches.
     */
    @Override
    public void showTaskResult(SFTaskResult result) {
        SFLevel level = levels.get(currentLevel);
        ArrayList<SFTask> tasks = level.tasks;
        if (tasks != null) {
            for (SFTask task : tasks) {
                // The result carries the task id as text, so it is converted to a long before it
                // is compared with the task's numeric id.
                if (task.taskId == ConvertUtil.returnLong(result.taskId)) {
                    task.finished = result.finished;
                    task.button = result.button;
                    getPageView(getLevelPosition(currentLevel));
                    return;
                }
            }
        }
    }

    /**
     * Routes page and toolbar clicks by view id; task buttons find their task through the tag set
     * under id_task_id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_sun_btn) {
            // The button is disabled and greyed before the request is sent, so repeated taps do
            // not send the share twice; getPageView re-enables an activity page's button on rebind
            // while its task is unfinished.
            v.setEnabled(false);
            if (v instanceof TextView){
                ((TextView) v).setTextColor(getResources().getColor(R.color.sun_button_tequan_disable));
            }
            // Activity pages set this tag in getPageView; the cast assumes every view with this id
            // carries a task.
            SFTask task = (SFTask) v.getTag(R.id.id_task_id);
            // Level tasks open the share dialog with their link; activity tasks share their link
            // text directly, or open the dialog in activity mode when they have no link.
            if (!task.fromActivity) {
                getPresenter().showShareDialog(String.valueOf(task.taskId), task.link, false);
            } else {
                if (!TextUtils.isEmpty(task.link)){
                    getPresenter().shareWithText(task.link);
                } else {
                    getPresenter().showShareDialog(String.valueOf(task.taskId), null, true);
                }
            }
        } else if (id == R.id.id_sun_get_more_score) {
            getPresenter().loadSharePage();
        } else if (id == R.id.id_sun_back){
            finish();
        } else if (id == R.id.id_sun_history){
            getPresenter().dismissShare();
        } else if (id == R.id.id_sun_info || id == R.id.id_sun_btn_placeholder){
            SFTask task = (SFTask) v.getTag(R.id.id_task_id);
            if (task != null && task.finished) {
                if (!TextUtils.isEmpty(task.link)) {
                    getPresenter().shareWithText(task.link);
                }
            }
        }
    }

    @Override
    public void showDataLoading(String text) {

    }

    @Override
    public void showNoData(String text) {

    }

    @Override
    public void dismissDataLoadingView() {

    }

    /**
     * Serves pages from the getPageView cache; the count is the activities plus the eleven level
     * slots, so two activities give 13 pages.
     */
    class LevelPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public int getCount() {
            return (levels == null ? 0 : (levels.size())) + getActivityCount();
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = pageViews.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getPageView(position);
            container.addView(view);
            // Level pages whose tasks were never delivered ask the presenter to load that level
            // index; activity pages have index -1 and are skipped.
            if (getLevelIndex(position)>=0 && levels.get(getLevelIndex(position)).tasks == null) {
                getPresenter().loadShareByType(getLevelIndex(position));
            }
            return view;
        }
    }

    /**
     * Zero until a level has been delivered, which makes every position a level position.
     */
    public int getActivityCount(){
        return activities==null?0:activities.size();
    }

    /**
     * Maps a position to 0 for an activity page, 1 for the newcomer page right after the
     * activities, and 2 for later level pages; with two activities, position 1 gives 0, position 2
     * gives 1 and position 5 gives 2.
     */
    public int getPageType(int position){
        int p = position - getActivityCount();
        if (p < 0){ //活动
            return 0;
        } else if (p == 0) { //新手礼包
            return 1;
        } else { //等级
            return 2;
        }
    }

    /**
     * Inverse of getLevelPosition: -1 for activity positions, otherwise the level slot index; with
     * two activities, position 5 gives 3.
     */
    public int getLevelIndex(int position){
        if (position < getActivityCount()){
            return -1;
        } else {
            return position - getActivityCount();
        }
    }

    public int getLevelPosition(int levelIndex){
        return getActivityCount() + levelIndex;
    }

    /**
     * Builds and caches a page view on the first request for a position, then always rebinds it
     * from current data, so callers use it both to create pages and to refresh them.
     */
    public View getPageView(int position) {
        View view = pageViews.get(position);
        PageViewHolder holder;
        if (view == null) {
            switch (getPageType(position)){
                case 0:
                    view = getLayoutInflater().inflate(R.layout.sun_layout_sun_flower_plan_gifts_page_activity, null);
                    break;
                case 1:
                    view = getLayoutInflater().inflate(R.layout.sun_layout_sun_flower_plan_gifts_page_newer, null);
                    break;
                case 2:
                    // Locked or unlocked is decided only at inflation, from the current level at
                    // that moment; the cached view keeps that layout on later rebinds.
                    view = getLayoutInflater().inflate(position <= getLevelPosition(currentLevel) ? R.layout.sun_layout_sun_flower_plan_gifts_page_unlocked : R.layout.sun_layout_sun_flower_plan_gifts_page_locked, null);
                    break;
            }
            pageViews.put(position, view);

            // Looks up every possible child; each layout holds only some of them, so any holder
            // field may be null.
            holder = new PageViewHolder();
            holder.themeImage = (LoadableImageView) view.findViewById(R.id.id_newer);
            holder.titleText = (TextView) view.findViewById(R.id.id_sun_level_title);
            holder.subTitleText = (TextView) view.findViewById(R.id.id_sun_level_sub_title);
            holder.descText = (TextView) view.findViewById(R.id.id_sun_level_desc);
            holder.actionButton = (Button) view.findViewById(R.id.id_sun_btn);
            holder.contentText = (TextView) view.findViewById(R.id.id_sun_content);
            holder.nameText = (TextView) view.findViewById(R.id.id_sun_name);
            holder.iconImage = (LoadableImageView) view.findViewById(R.id.id_sun_icon);
            holder.moreScoreButton = (Button) view.findViewById(R.id.id_sun_get_more_score);
            holder.loadingView = view.findViewById(R.id.id_sun_loading);
            holder.listView = (RecyclerView) view.findViewById(R.id.id_sun_list);
            // Only layouts containing a list get a task adapter and layout manager.
            if (holder.listView != null) {
                holder.taskAdapter = new SfpTaskAdapter(this, this);
                holder.listView.setLayoutManager(new WrapLinearLayoutManager(this,WrapLinearLayoutManager.VERTICAL,false));
                holder.listView.setAdapter(holder.taskAdapter);
            }
            if (holder.actionButton != null){
                holder.actionButton.setOnClickListener(this);
            }
            if (holder.moreScoreButton != null){
                holder.moreScoreButton.setOnClickListener(this);
            }
            view.setTag(holder);
        } else {
            holder = (PageViewHolder) view.getTag();
        }

        if (holder != null){
            switch (getPageType(position)) {
                case 0:
                    // Activity pages come first, so the position is also the index into
                    // activities.
                    SFActivity activity = activities.get(position);
                    if (activity != null) {
                        holder.loadingView.setVisibility(View.INVISIBLE);
                        holder.titleText.setText(activity.title);
                        if (holder.subTitleText != null && !TextUtils.isEmpty(activity.subTitle)){
                            holder.subTitleText.setText(activity.subTitle);
                            holder.subTitleText.setVisibility(View.VISIBLE);
                        } else {
                            holder.subTitleText.setVisibility(View.GONE);
                        }
                        if (holder.descText != null && !TextUtils.isEmpty(activity.desc)){
                            holder.descText.setText(activity.desc);
                            holder.descText.setVisibility(View.VISIBLE);
                        } else {
                            holder.descText.setVisibility(View.GONE);
                        }
                        holder.themeImage.load(activity.themeUrl);
                        // Only an activity's first task is shown; marking it fromActivity makes
                        // onClick take the activity sharing branch.
                        if (activity.tasks != null && !activity.tasks.isEmpty()){
                            SFTask task = activity.tasks.get(0);
                            if (task != null) {
                                task.fromActivity = true;
                                holder.actionButton.setText(task.button);
                                holder.actionButton.setBackgroundResource(R.drawable.sun_choujiang_current_level);
                                // Finished tasks keep the button disabled, and unfinished ones
                                // re-enable it after a click disabled it.
                                if (task.finished) {
                                    holder.actionButton.setEnabled(false);
                                } else {
                                    holder.actionButton.setEnabled(true);
                                }
                                holder.actionButton.setTag(R.id.id_task_id, task);
                                holder.contentText.setText(task.desc);
                                holder.nameText.setText(task.name);
                                holder.iconImage.load(task.icon);
                            }
                        }
                    }
                    break;
                case 1:
                    // The header is created once per adapter and reused on later rebinds, so it is
                    // never added twice.
                    View headerView = holder.taskAdapter.getHeader();
                    if (headerView == null){
                        headerView = getLayoutInflater().inflate(R.layout.sun_layout_gifts_newer_header, null);
                        holder.taskAdapter.addHeader(headerView);
                    }
                    TextView subTitleText = (TextView) headerView.findViewById(R.id.id_sun_level_sub_title);
                    SFLevel newLevel = levels.get(getLevelIndex(position));
                    if (newLevel != null) {
                        subTitleText.setText(newLevel.desc);
                        holder.loadingView.setVisibility(View.INVISIBLE);
                        holder.titleText.setText(newLevel.title);
                        holder.taskAdapter.setLevels(currentLevel, getLevelIndex(position));
                        holder.taskAdapter.setTasks(newLevel.tasks);
                    }
                    // falls through: the newer page also gets the level content
                case 2:
                    // For the newcomer page this repeats the title and task binding from case 1
                    // and also sets the page's own subtitle.
                    SFLevel level = levels.get(getLevelIndex(position));
                    if (level != null) {
                        holder.loadingView.setVisibility(View.INVISIBLE);
                        holder.titleText.setText(level.title);
                        if (holder.subTitleText != null){
                            if (!TextUtils.isEmpty(level.desc)){
                                holder.subTitleText.setText(level.desc);
                                holder.subTitleText.setVisibility(View.VISIBLE);
                            } else {
                                holder.subTitleText.setVisibility(View.GONE);
                            }
                        }
                        holder.taskAdapter.setLevels(currentLevel, getLevelIndex(position));
                        holder.taskAdapter.setTasks(level.tasks);
                    }
                    break;
            }
        }
        return view;
    }

    /**
     * Child views of one page, stored as the page view's tag; a field stays null when that page's
     * layout lacks the view.
     */
    public static class PageViewHolder {
        public LoadableImageView themeImage;
        public TextView titleText;
        public TextView subTitleText;
        public TextView descText;
        public Button actionButton;
        public TextView nameText;
        public TextView contentText;
        public LoadableImageView iconImage;
        public Button moreScoreButton;
        public View loadingView;
        public RecyclerView listView;
        public SfpTaskAdapter taskAdapter;
    }

    /**
     * A visible dialog takes the back press; the screen closes only when no dialog was showing.
     */
    @Override
    public void onBackPressed() {
        if (dialogView == null || !dialogView.dismissIfShowing()) {
            super.onBackPressed();
            finish();
        }
    }
}
