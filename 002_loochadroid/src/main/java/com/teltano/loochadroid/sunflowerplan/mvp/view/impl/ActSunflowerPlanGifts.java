/*
 * Shows a paged gift screen: the pages for the activities come first, then 11 level pages, each
 * built once and kept in mViewMap by its position. setCurrentLevel must come first, since it
 * stores the activity list and current level, fills that level's slot in levelsData and, on its
 * first call only, attaches LevelAdapter and jumps to the start page. Later data goes through
 * addLevelInfo and updateTask, which change levelsData and call updateData to rebind one page.
 * Clicks on the task buttons and the header go to the presenter, and the dialog view sends its
 * close event to that same presenter.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view.impl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltano.loochadroid.model.server.SFActivity;
import com.teltano.loochadroid.model.server.SFLevel;
import com.teltano.loochadroid.model.server.SFTask;
import com.teltano.loochadroid.sunflowerplan.R;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.IPresenterSunflowerPlanGifts;
import com.teltano.loochadroid.sunflowerplan.mvp.presenter.impl.SunflowerPlanGiftsPresenter;
import com.teltano.loochadroid.sunflowerplan.mvp.view.IViewSunflowerPlanGifts;
import com.teltano.loochadroid.sunflowerplan.views.SunflowerPlanDialogView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ActSunflowerPlanGifts extends DLActFragmentBaseForSunflowerPlan<IPresenterSunflowerPlanGifts<IViewSunflowerPlanGifts>> implements IViewSunflowerPlanGifts, View.OnClickListener {

    /**
     * Caches the views of one page; updateData looks them up once at inflation and stores the
     * holder as the view's tag. Each layout holds only some of these ids, so a field can be null
     * for a page type.
     */
    public static class ViewHolder {
        public View loading;
        public LoadableImageView bigImage;
        public TextView title;
        public TextView subTitle;
        public TextView desc;

        public TextView text1;
        public TextView text2;
        public Button button1;
        public Button button2;

        public LoadableImageView icon1;
        public LoadableImageView icon2;
        public TextView name1;
        public TextView name2;
        public Button getMoreScore;

    }
    /**
     * Pager whose items are laid out as described at toPosition.
     */
    private ViewPager mViewPager;
    /**
     * Holds 11 slots, for levels 0 to 10, made as empty SFLevel objects in init. addLevelInfo
     * fills them in place, so a level number outside 0 to 10 will fail on get.
     */
    private ArrayList<SFLevel> levelsData;
    /**
     * Activity list of the current level; its size moves every level page, because level positions
     * start after the activity pages.
     */
    private ArrayList<SFActivity> mActivityList;

    /**
     * Page views keyed by pager position. destroyItem only detaches a view and leaves it here, so
     * instantiateItem and later updates reuse the same inflated view.
     */
    private HashMap<Integer, View> mViewMap;
    private LevelAdapter mAdapter;
    /**
     * Stays -1 until the first setCurrentLevel. updateTask indexes levelsData with it, so it must
     * not be called before then.
     */
    private int currentLevel = -1;
    /**
     * Id of the activity page to open first, read from the launching intent; it may stay null.
     */
    private String targetActivityId;
    /**
     * Set by the first setCurrentLevel, so the adapter is created only once and onResume knows
     * data has arrived.
     */
    private boolean inited;

    private View mBack;
    private View mHistory;
    private SunflowerPlanDialogView mDialog;

    /**
     * Page kinds returned by getItemType: an activity page, the page at offset 0 (level 0), and
     * every later level page.
     */
    private static final int TYPE_ACTIVITY = 0;
    private static final int TYPE_NEWER = 1;
    private static final int TYPE_LEVEL = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sun_layout_sun_flower_plan_gifts);
        init();
    }

    public void init(){
        Intent intent = getIntent();
        if(intent.hasExtra("activity_id")){
           targetActivityId = intent.getStringExtra("activity_id");
        }

        mViewMap = new HashMap<>();
        mViewPager = (ViewPager) findViewById(R.id.sun_view_pager);
        // Keeps three pages on each side built, so nearby pages are instantiated and may query
        // their level data before they are shown.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setHorizontalFadingEdgeEnabled(false);
        mViewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);


        mBack = findViewById(R.id.id_sun_back);
        mHistory = findViewById(R.id.id_sun_history);
        mBack.setOnClickListener(this);
        mHistory.setOnClickListener(this);

        levelsData = new ArrayList<>();
        // Pre-fills the 11 level slots so the adapter can count the level pages and index them
        // before any server data arrives.
        for(int i = 0; i < 11; i++){
            levelsData.add(new SFLevel());
        }
        SunflowerPlanGiftsPresenter presenter = new SunflowerPlanGiftsPresenter();
        mDialog = (SunflowerPlanDialogView)findViewById(R.id.id_sun_dialog);
        // The presenter is made here so the same instance gets the dialog's close events and
        // becomes this view's presenter.
        mDialog.setOnClosedListener(presenter);
        setPresenter(presenter);
    }

    @Override
    public void showDialog(int id, String title, String content, String action){
        mDialog.showText(id, title, content, action);
    }

    @Override
    public void setCurrentLevel(SFLevel level){
        mActivityList = level.activities;
        currentLevel = ConvertUtil.stringToInt(level.level);
        addLevelInfo(level);
        if(!inited) {
            mAdapter = new LevelAdapter();
            mViewPager.setAdapter(mAdapter);
            // Only on the first call does the pager jump to the start page; later calls leave the
            // user's current page as it is.
            mViewPager.setCurrentItem(getInitPosition(currentLevel));
        }
        inited = true;
    }

    /**
     * Opens on the activity whose id matches targetActivityId, or on the first page if there is no
     * match or no target. If there are no activity pages, it opens on the current level's page;
     * that value comes from the field, not from the parameter.
     */
    public int getInitPosition(int level){
        int position = 0;
        if(getActivitiesCount() > 0){
            if(!TextUtils.isEmpty(targetActivityId)) {
                for(int i = 0; i < mActivityList.size(); i++){
                   // Compares the id as a string, since the intent extra is a string.
                   if(targetActivityId.equals(mActivityList.get(i).getId().toString())){
                       position = i;
                       break;
                   }
                }
            }else{
                position = 0;
            }
        }else{
            position = toPosition(currentLevel);
        }

        return  position;
    }

    @Override
    public void addLevelInfo(SFLevel level){
        int lv = ConvertUtil.stringToInt(level.level);
        SFLevel sfLevel = levelsData.get(lv);
        sfLevel.level = level.level;
        sfLevel.tasks = level.tasks;
        sfLevel.title = level.title;
        sfLevel.desc = level.desc;
        updateData(toPosition(lv));
    }

    @Override
    public void updateTask(long taskId, boolean finished){
        // Only the current level's tasks are searched; the first task with a matching id is
        // updated, and only its page is rebound.
        SFLevel level = levelsData.get(currentLevel);
        ArrayList<SFTask> tasks = level.tasks;
        if(tasks != null){
            for(SFTask task : tasks){
                if(task.taskId == taskId){
                    task.finished = finished;
                    updateData(toPosition(currentLevel));
                    break;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Before the first level has been received there is nothing to refresh, so nothing is
        // requeried.
        if(inited) {
            getPresenter().requeryCurrentLevel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.id_sun_btn_1:
            case R.id.id_sun_btn_2:
                // Disabled at once so the task cannot be sent twice while the request runs.
                // updateData turns it on again only if the task shows as not finished.
                v.setEnabled(false);
                // The task was stored on the button under R.id.id_task_id by updateData when the
                // page was bound.
                SFTask task = (SFTask)v.getTag(R.id.id_task_id);
                // A task with no link is submitted by its id; a task with a link instead opens
                // that link.
                if(TextUtils.isEmpty(task.link)){
                    getPresenter().submitTask(String.valueOf(task.taskId));
                }else {
                    getPresenter().jumpToFreePrize(task.link);
                }

                break;
            case R.id.id_sun_get_more_score:
                getPresenter().jumpToGrowUpRecord();
                break;
            case R.id.id_sun_back:
                finish();
                break;
            case R.id.id_sun_history:
                getPresenter().jumpToGiftsHistory();
                break;
            default:
                break;
        }
    }

    @Override
    public void showDataLoading(String message) {

    }

    @Override
    public void showNoData(String emptyText) {

    }

    @Override
    public void dismissDataLoadingView() {

    }

    /**
     * Serves pages from mViewMap, built through updateData, instead of inflating a new view each
     * time.
     */
    class LevelAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its root view, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public int getCount() {

            // Example: 2 activities plus 11 level slots gives 13 pages.
            return getActivitiesCount() + (levelsData == null ? 0 : levelsData.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the map keeps it for reuse.
            View view = mViewMap.get(position);
            if(view != null) {
                container.removeView(view);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = updateData(position);
            container.addView(view);
            // Level pages whose slot has no tasks yet ask the presenter for that level. Activity
            // pages map to -1 and are skipped.
            if(toLevel(position) >= 0) {
                SFLevel sfLevel = levelsData.get(toLevel(position));
                if (sfLevel.tasks == null) {
                    getPresenter().qryLevelInfo(toLevel(position));
                }
            }
            return view;
        }
    }

    public int getActivitiesCount(){
        return mActivityList == null ? 0 : mActivityList.size();
    }

    /**
     * Example with 2 activities: positions 0 and 1 are activity pages, position 2 is the level-0
     * page, and positions 3 to 12 are level pages.
     */
    public int getItemType(int position) {
        int offset = position - getActivitiesCount();
        if(offset < 0) {
            return TYPE_ACTIVITY;
        } else if(offset == 0){
            return TYPE_NEWER;
        } else {
            return TYPE_LEVEL;
        }
    }

    /**
     * Returns -1 for activity pages; otherwise the index into levelsData.
     */
    public int toLevel(int position){
        return (position < getActivitiesCount()) ? -1 : position - getActivitiesCount();
    }

    /**
     * Reverse of toLevel. With 2 activities, level 4 is at position 6.
     */
    public int toPosition(int level){
        return getActivitiesCount() + level;
    }

    /**
     * Builds and caches the page view on first use, then binds the current data to it on every
     * call. This keeps the fixed row layout of two task rows per page.
     */
    public View updateData(final int position){
        View view = mViewMap.get(position);
        ViewHolder holder;
        if(view == null){
            switch (getItemType(position)){
                case TYPE_ACTIVITY: {
                    view = getLayoutInflater().inflate(R.layout.sun_layout_sun_flower_plan_gifts_page_activity, null);
                    break;
                }
                case TYPE_NEWER: {
                    view = getLayoutInflater().inflate(R.layout.sun_layout_sun_flower_plan_gifts_page_newer, null);
                    break;
                }
                case TYPE_LEVEL: {
                    // Levels up to currentLevel get the unlocked layout and later ones the locked
                    // layout. The choice is made once, at inflation, and the cached view keeps it
                    // afterwards. Example: currentLevel 4 with 2 activities makes position 6
                    // unlocked and position 7 locked.
                    view = getLayoutInflater().inflate(position <= toPosition(currentLevel) ? R.layout.sun_layout_sun_flower_plan_gifts_page_unlocked : R.layout.sun_layout_sun_flower_plan_gifts_page_locked, null);
                    break;
                }
                default:
                    break;
            }
            // Cached before binding, so later calls and destroyItem see the same view.
            mViewMap.put(position, view);
            holder = new ViewHolder();
            holder.bigImage = (LoadableImageView)view.findViewById(R.id.id_newer);
            holder.title = (TextView)view.findViewById(R.id.id_sun_level_title);
            holder.subTitle = (TextView)view.findViewById(R.id.id_sun_level_sub_title);
            holder.desc = (TextView)view.findViewById(R.id.id_sun_level_desc);

            holder.button1 = (Button)view.findViewById(R.id.id_sun_btn_1);
            holder.button2 = (Button)view.findViewById(R.id.id_sun_btn_2);

            holder.text1 = (TextView)view.findViewById(R.id.id_sun_content_1);
            holder.text2 = (TextView)view.findViewById(R.id.id_sun_content_2);

            holder.name1 = (TextView)view.findViewById(R.id.id_sun_name_1);
            holder.name2 = (TextView)view.findViewById(R.id.id_sun_name_2);
            holder.icon1 = (LoadableImageView)view.findViewById(R.id.id_sun_icon_1);
            holder.icon2 = (LoadableImageView)view.findViewById(R.id.id_sun_icon_2);
            holder.getMoreScore = (Button)view.findViewById(R.id.id_sun_get_more_score);
            holder.loading = view.findViewById(R.id.id_sun_loading);

            if(holder.button1 != null){
                holder.button1.setOnClickListener(this);
            }

            if(holder.button2 != null){
                holder.button2.setOnClickListener(this);
            }

            if(holder.getMoreScore != null){
                holder.getMoreScore.setOnClickListener(this);
            }

            // The holder is stored on the root view, and the branch below reads it back for cached
            // pages.
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        if(holder != null){
            switch (getItemType(position)){
                case TYPE_ACTIVITY: {
                    // Activity pages start at position 0, so the position is also the list index.
                    SFActivity activity = mActivityList.get(position);
                    if(activity == null){
                        return view;
                    }
                    if(View.INVISIBLE != holder.loading.getVisibility()){
                        holder.loading.setVisibility(View.INVISIBLE);
                    }
                    holder.title.setText(activity.title);
                    if(holder.subTitle != null && !TextUtils.isEmpty(activity.subTitle)){
                        holder.subTitle.setText(activity.subTitle);
                        holder.subTitle.setVisibility(View.VISIBLE);
                    }
                    if(holder.desc != null && !TextUtils.isEmpty(activity.desc)) {
                        holder.desc.setText(activity.desc);
                        holder.desc.setVisibility(View.VISIBLE);
                    }
                    holder.bigImage.load(activity.themeUrl);
                    if(activity.tasks != null && !activity.tasks.isEmpty()){
                        // At most two tasks are shown, one per fixed row; any further tasks are
                        // ignored.
                        for(int i = 0; i < activity.tasks.size() && i < 2; i++){
                            TextView name = null;
                            TextView text = null;
                            Button button = null;
                            LoadableImageView icon = null;
                            switch (i){
                                case 0:
                                    name = holder.name1;
                                    text = holder.text1;
                                    button = holder.button1;
                                    icon = holder.icon1;
                                    break;
                                case 1:
                                    name = holder.name2;
                                    text = holder.text2;
                                    button = holder.button2;
                                    icon = holder.icon2;
                                    break;
                                default:
                                    break;
                            }
                            SFTask task = activity.tasks.get(i);
                            if(task != null){
                                // Each property is set only when it differs, so a repeated bind
                                // does not reset unchanged views.
                                if(!button.getText().equals(task.button)){
                                    button.setText(task.button);
                                }
                                if(View.VISIBLE != button.getVisibility()){
                                    button.setVisibility(View.VISIBLE);
                                }
                                button.setBackgroundResource(R.drawable.sun_choujiang_current_level);
                                // Finished tasks keep the button off; unfinished ones turn it back
                                // on, which also undoes the disable from onClick.
                                if(task.finished){
                                    if(button.isEnabled()){
                                        button.setEnabled(false);
                                    }
                                }else if(true != button.isEnabled()){
                                    button.setEnabled(true);
                                }
                                button.setTag(R.id.id_task_id, task);
                                // Description, name and icon are filled only while empty or not
                                // yet loaded, so later binds do not overwrite them.
                                if(TextUtils.isEmpty(text.getText())) {
                                    text.setText(task.desc);
                                }
                                if(View.VISIBLE != text.getVisibility()) {
                                    text.setVisibility(View.VISIBLE);
                                }
                                if(TextUtils.isEmpty(name.getText())) {
                                    name.setText(task.name);
                                }
                                if(View.VISIBLE != name.getVisibility()) {
                                    name.setVisibility(View.VISIBLE);
                                }
                                if(!icon.isSuccess()) {
                                    icon.load(task.icon);
                                }
                                if(View.VISIBLE != icon.getVisibility()) {
                                    icon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    break;
                }
                // There is no break here, so the level-0 page sets its image and then also runs
                // the level binding below, with toLevel giving 0.
                case TYPE_NEWER: {
                    holder.bigImage.setImageResource(R.drawable.ic_newer);
                }
                case TYPE_LEVEL: {
                    SFLevel level = levelsData.get(toLevel(position));
                    if(level == null){
                        return view;
                    }
                    if(View.INVISIBLE != holder.loading.getVisibility()){
                        holder.loading.setVisibility(View.INVISIBLE);
                    }
                    holder.title.setText(level.title);
                    // Level pages show the level's desc in the subtitle field.
                    if(holder.subTitle != null && !TextUtils.isEmpty(level.desc)){
                        holder.subTitle.setText(level.desc);
                        holder.subTitle.setVisibility(View.VISIBLE);
                    }
                    if(level.tasks != null && !level.tasks.isEmpty()){
                        for(int i = 0; i < level.tasks.size() && i < 2; i++){
                            TextView name = null;
                            TextView text = null;
                            Button button = null;
                            LoadableImageView icon = null;
                            switch (i){
                                case 0:
                                    name = holder.name1;
                                    text = holder.text1;
                                    button = holder.button1;
                                    icon = holder.icon1;
                                    break;
                                case 1:
                                    name = holder.name2;
                                    text = holder.text2;
                                    button = holder.button2;
                                    icon = holder.icon2;
                                    break;
                                default:
                                    break;
                            }
                            SFTask task = level.tasks.get(i);
                            if(task != null){
                                if(!button.getText().equals(task.button)){
                                    button.setText(task.button);
                                }
                                if(View.VISIBLE != button.getVisibility()){
                                    button.setVisibility(View.VISIBLE);
                                }
                                // Tasks of levels before the current one always get a disabled
                                // button with the other background, whatever their finished flag.
                                if(toLevel(position) < currentLevel){
                                    button.setBackgroundResource(R.drawable.sun_choujiang);
                                    if(button.isEnabled()) {
                                        button.setEnabled(false);
                                    }
                                    if(name.isEnabled()){
                                        name.setEnabled(false);
                                    }
                                }else {
                                    // Current and later levels follow the task's finished flag, as
                                    // on activity pages.
                                    button.setBackgroundResource(R.drawable.sun_choujiang_current_level);
                                    if(task.finished){
                                        if(button.isEnabled()){
                                            button.setEnabled(false);
                                        }
                                    }else if(true != button.isEnabled()){
                                        button.setEnabled(true);
                                    }
                                }
                                button.setTag(R.id.id_task_id, task);
                                if(TextUtils.isEmpty(text.getText())) {
                                    text.setText(task.desc);
                                }
                                if(View.VISIBLE != text.getVisibility()) {
                                    text.setVisibility(View.VISIBLE);
                                }
                                if(TextUtils.isEmpty(name.getText())) {
                                    name.setText(task.name);
                                }
                                if(View.VISIBLE != name.getVisibility()) {
                                    name.setVisibility(View.VISIBLE);
                                }
                                if(!icon.isSuccess()) {
                                    icon.load(task.icon);
                                }
                                if(View.VISIBLE != icon.getVisibility()) {
                                    icon.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    break;
                }
                default:
                    break;
            }
        }

        return view;
    }

    @Override
    public void onBackPressed() {
        // An open dialog handles back first. Only when it does not handle the event does the
        // activity run the default back handling and then finish.
        if(mDialog == null || !mDialog.onBackPressed()) {
            super.onBackPressed();
            finish();
        }
    }
}
