/*
 * Shows the user's secret crushes in a pull-to-refresh list, with three tabs in the list header:
 * crushes made, unlocked and locked. Changing tabs clears the list and asks the presenter to
 * select index 0, 1 or 2. The presenter answers through showRelations, showPendingRelations,
 * showRelationTitle or showRelationEmpty. The adapter picks each row's layout from whichever tab
 * is checked, not from the item, so the tab buttons must exist before any row is built and the
 * list content must match the checked tab. Relation rows show avatar, name, time and heart state,
 * while the locked tab shows placeholder rows with an unlock button.
 */
package com.teltano.loochadroid.campuscloud.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.IntPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SecretCrushPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.RelationView;
import com.teltano.loochadroid.model.server.Relation;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusSecretCrush extends ActSlidingPullToRefreshListView<IntPresenter<RelationView>,ListView> implements AdapterView.OnItemClickListener
        ,RadioGroup.OnCheckedChangeListener,RelationView{

    public PullToRefreshListView pullListView;
    public CrushAdapter adapter;
    public RadioGroup titleGroup;
    public RadioButton crushedButton;
    public RadioButton unlockedButton;
    public RadioButton lockedButton;
    private LoadableImageView headerBackground;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new SecretCrushPresenter());
        setTitleResource(R.string.str_mine_plus_unrequited_love);
    }

    @Override
    public String getPageId() {
        return "P_24_11";
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // The locked tab allows no pull at all. The crushed and unlocked tabs allow a pull from
        // the end only, and with no tab checked the list also stays disabled.
        if (lockedButton.isChecked()){
            return PullToRefreshBase.Mode.DISABLED;
        }
        if (crushedButton.isChecked() || unlockedButton.isChecked()){
            return PullToRefreshBase.Mode.PULL_FROM_END;
        }
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.id_list);
        pullListView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.color_secret_crush_divider));
        // The header holding the tab group is added before setAdapter, as ListView requires on
        // older platform versions. Being a header, it scrolls with the list and counts as position
        // 0 in item clicks.
        pullListView.getRefreshableView().addHeaderView(createHeaderView());
        adapter = new CrushAdapter();
        pullListView.getRefreshableView().setAdapter(adapter);
        pullListView.getRefreshableView().setOnItemClickListener(this);
        return pullListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_frag_secret_crushq;
    }

    private View createHeaderView(){
        View head = LayoutInflater.from(this).inflate(R.layout.layout_campus_secret_crush_head,null);
        titleGroup = (RadioGroup) head.findViewById(R.id.id_layout_content_title);
        crushedButton = (RadioButton) head.findViewById(R.id.id_already_crush);
        unlockedButton = (RadioButton) head.findViewById(R.id.id_already_unlock);
        lockedButton = (RadioButton) head.findViewById(R.id.id_no_unlock);
        headerBackground = (LoadableImageView) head.findViewById(R.id.id_head_bg);
        headerBackground.setDefaultImage(0);
        headerBackground.setBrokenImage(0);
        // The header background is loaded from a JPEG under the outer assets folder, after its
        // default and broken images are set to 0.
        headerBackground.loadFromFile(new File(FileUtils.getOuterAssertsFilePath() + File.separator + "res/drawable/ic_campus_secret_crush_bg.jpg"));
        titleGroup.setOnCheckedChangeListener(this);
        return head;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click anywhere on a row is forwarded to that row's avatar view, if one is found. Rows
        // without an avatar view do nothing.
        UserAvatarView userAvatarView = UserAvatarView.findAvatarView(view);
        if(userAvatarView != null){
            userAvatarView.performClick();
        }
    }

    @Override
    public void showRelations(List<Relation> relations) {
        if(adapter != null){
            adapter.setRelations(relations);
        }
    }

    @Override
    public void showPendingRelations(List<Relation> relations) {
        // Pending relations fill the list exactly like regular ones. The adapter does not tell
        // them apart; the checked tab decides their layout.
        if(adapter != null){
            adapter.setRelations(relations);
        }
    }

    @Override
    public void showRelationTitle(String unlockNum) {
        if(adapter != null){
            // The unlock count arrives as a string and becomes that many placeholder rows, so "3"
            // gives items 0, 1 and 2. Integer.parseInt throws NumberFormatException for a
            // non-numeric string.
            adapter.setPlaceholderCount(Integer.parseInt(unlockNum));
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Clearing first matters because the new tab changes getItemViewType for every row.
        // Leftover items would otherwise reach the wrong builder, for example Integer placeholders
        // from the locked tab cast to Relation by the crushed layout.
        clearAdapter();
        // Each branch logs its statistics event, colours the chosen tab as selected, greys the
        // other two, and asks the presenter for the matching index.
        if(checkedId == R.id.id_already_crush){
            StatisticsAgentUtil.onEvent(this, "E_24_11_1");
            crushedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_sel));
            unlockedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            lockedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            getPresenter().selectIndex(0);
        }else
        if(checkedId == R.id.id_already_unlock){
            StatisticsAgentUtil.onEvent(this,"E_24_11_2");
            unlockedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_sel));
            crushedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            lockedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            getPresenter().selectIndex(1);
        }else
        if(checkedId == R.id.id_no_unlock){
            StatisticsAgentUtil.onEvent(this, "E_24_11_3");
            lockedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_sel));
            crushedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            unlockedButton.setTextColor(getResources().getColor(R.color.color_secret_crush_title_unsel));
            getPresenter().selectIndex(2);
        }
    }

    @Override
    public void showRelationEmpty() {
        // Unchecking the locked tab and checking the unlocked one moves the user to the unlocked
        // tab. The RadioGroup listener then runs onCheckedChanged, which clears the list and
        // selects index 1.
        if(lockedButton != null){
            lockedButton.setChecked(false);
        }
        if(unlockedButton != null){
            unlockedButton.setChecked(true);
        }
    }

    public void clearAdapter(){
        if(adapter != null){
            adapter.clearItems();
        }
    }

    /**
     * One holder class serves all three row layouts, and each builder fills only the fields its
     * layout has. For example, the lock layout sets only headView, bottomView and unlockView.
     */
    class CrushItemHolder{
        UserAvatarView avatarView;
        TextView nameView;
        TextView remindView;
        TextView timeView;
        ImageView heartView;
        View headView;
        View bottomView;
        TextView unlockView;
    }

    class CrushAdapter extends BaseAdapter{

        /**
         * Holds Relation objects for the crushed and unlocked tabs, or Integer placeholders for
         * the locked tab.
         */
        private List<Object> items;
        private final int VIEW_TYPE_CRUSH = 0;
        private final int VIEW_TYPE_UNLOCK = 1;
        private final int VIEW_TYPE_LOCK = 2;
        private final int VIEW_TYPE_MAX = 3;

        CrushAdapter(){
            items = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the checked tab, not on the item, so all rows share one type at
            // a time. For example, with the unlocked tab checked, every row is VIEW_TYPE_UNLOCK.
            return crushedButton.isChecked() ? VIEW_TYPE_CRUSH : unlockedButton.isChecked() ? VIEW_TYPE_UNLOCK :
                    lockedButton.isChecked() ? VIEW_TYPE_LOCK : -1 ;
        }

        @Override
        public int getViewTypeCount() {
            // Three types let ListView keep separate recycled views per layout. A convertView
            // handed to a builder was therefore made by that same builder, and its holder fields
            // are filled.
            return VIEW_TYPE_MAX;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemViewType = getItemViewType(position);
            switch (itemViewType){
                case VIEW_TYPE_CRUSH:
                    return buildCrushView(position, convertView, parent);
                case VIEW_TYPE_UNLOCK:
                    return buildUnlockView(position, convertView, parent);
                case VIEW_TYPE_LOCK:
                    return buildLockView(position, convertView, parent);
            }
            return null;
        }

        public void setRelations(List<Relation> relations){
            items.clear();
            // The incoming list fully replaces the current items, including any placeholders.
            items.addAll(relations);
            notifyDataSetChanged();
        }

        // the locked tab only shows placeholder rows, one per locked crush
        public void setPlaceholderCount(int count){
            items.clear();
            for(int i = 0; i < count; i++){
                items.add(i);
            }
            notifyDataSetChanged();
        }

        public void clearItems(){
            items.clear();
            notifyDataSetChanged();
        }

        public View buildCrushView(final int position, View convertView, ViewGroup parent){
            CrushItemHolder holder = null;
            if(convertView == null){
                holder = new CrushItemHolder();
                convertView = LayoutInflater.from(ActCampusSecretCrush.this).inflate(R.layout.layout_secret_crush,null);
                holder.avatarView = UserAvatarView.findAvatarView(convertView);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.remindView = (TextView) convertView.findViewById(R.id.id_remind);
                holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
                holder.heartView= (ImageView) convertView.findViewById(R.id.id_secret_crush_heart);
                // The avatar's presenter is registered with the page presenter only when a row
                // view is first inflated. Recycled rows reuse the avatar that is already
                // registered.
                getPresenter().addSubPresenter(holder.avatarView.getPresenter());
                holder.headView = convertView.findViewById(R.id.id_item_head);
                holder.bottomView = convertView.findViewById(R.id.id_item_bottom);
                convertView.setTag(holder);
            }else {
                holder = (CrushItemHolder) convertView.getTag();
            }
            // The avatar is set to the relation's user id, name and avatar on every bind, because
            // a recycled row still holds the previous user.
            holder.avatarView.setCacheUser(new CacheUser(((Relation) items.get(position)).user_id, ((Relation) items.get(position)).name, ((Relation) items.get(position)).avatar));
            // The name is cut to a width of 14, with the one-character-plus-dots string appended
            // when cut. The view is then passed with the user id to
            // LoochaNavigation.setVerifyNameText.
            holder.nameView.setText(CommonTextUtils.truncateByWidth(((Relation) items.get(position)).name, 14, getResources().getString(R.string.one_char_with_three_dot), false));
            LoochaNavigation.setVerifyNameText(holder.nameView, ((Relation) items.get(position)).user_id);
            String update = ((Relation) items.get(position)).update;
            // A non-empty update string is parsed as a long and shown as elapsed time. When it is
            // empty, the time view is left unchanged.
            if(!TextUtils.isEmpty(update)){
                holder.timeView.setText(DateUtil.formatTimeAgo(ActCampusSecretCrush.this, Long.parseLong(update)));
            }
            // State "1" gives the red heart and the mutual text, while "0" or any other number
            // gives the grey heart and the one-sided text. The state must parse as an integer.
            if (Integer.parseInt(((Relation) items.get(position)).state) == 0) {
                holder.heartView.setImageResource(R.drawable.ic_campus_secret_crush_heart_gray);
                holder.remindView.setText(R.string.campus_single_love);
            } else if(Integer.parseInt(((Relation) items.get(position)).state) == 1){
                holder.heartView.setImageResource(R.drawable.ic_campus_secret_crush_heart_red);
                holder.remindView.setText(R.string.campus_both_love);
            }else {
                holder.heartView.setImageResource(R.drawable.ic_campus_secret_crush_heart_gray);
                holder.remindView.setText(R.string.campus_single_love);
            }
            // Only the first row shows the head strip, and the last row hides its bottom strip
            // while keeping its space. For example, with three items, row 0 shows the head and row
            // 2 has an invisible bottom.
            holder.headView.setVisibility(position == 0 ? View.VISIBLE:View.GONE);
            holder.bottomView.setVisibility(position == getCount() -1 ? View.INVISIBLE:View.VISIBLE);
            return convertView;
        }

        public View buildUnlockView(int position, View convertView, ViewGroup parent){
            CrushItemHolder holder = null;
            if(convertView == null){
                holder = new CrushItemHolder();
                convertView = LayoutInflater.from(ActCampusSecretCrush.this).inflate(R.layout.layout_secret_crush_unlock,null);
                holder.avatarView = UserAvatarView.findAvatarView(convertView);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.id_time);
                holder.headView = convertView.findViewById(R.id.id_item_head);
                holder.bottomView = convertView.findViewById(R.id.id_item_bottom);
                getPresenter().addSubPresenter(holder.avatarView.getPresenter());
                convertView.setTag(holder);
            }else {
                holder = (CrushItemHolder) convertView.getTag();
            }
            // Binds the same user fields as the crushed row, but without the heart and remind
            // text.
            Relation relation = (Relation) items.get(position);
            holder.avatarView.setCacheUser(new CacheUser(relation.user_id, relation.name, relation.avatar));
            holder.nameView.setText(CommonTextUtils.truncateByWidth(relation.name, 14, getResources().getString(R.string.one_char_with_three_dot), false));
            LoochaNavigation.setVerifyNameText(holder.nameView, relation.user_id);
            String update = relation.update;
            if(!TextUtils.isEmpty(update)){
                holder.timeView.setText(DateUtil.formatTimeAgo(ActCampusSecretCrush.this, Long.parseLong(update)));
            }
            holder.headView.setVisibility(position == 0 ? View.VISIBLE:View.GONE);
            holder.bottomView.setVisibility(position == getCount() -1 ? View.INVISIBLE:View.VISIBLE);
            return convertView;
        }

        public View buildLockView(final int position, View convertView, ViewGroup parent){
            CrushItemHolder holder = null;
            if(convertView == null){
                holder = new CrushItemHolder();
                convertView = LayoutInflater.from(ActCampusSecretCrush.this).inflate(R.layout.layout_secret_crush_lock,null);
                holder.headView = convertView.findViewById(R.id.id_item_head);
                holder.bottomView = convertView.findViewById(R.id.id_item_bottom);
                holder.unlockView = (TextView) convertView.findViewById(R.id.id_unlock);
                convertView.setTag(holder);
            }else {
                holder = (CrushItemHolder) convertView.getTag();
            }
            // Placeholder rows show no user data; only the head and bottom strips follow the row's
            // position.
            holder.headView.setVisibility(position == 0 ? View.VISIBLE:View.GONE);
            holder.bottomView.setVisibility(position == getCount() -1 ? View.INVISIBLE:View.VISIBLE);
            // Every unlock button asks the presenter to removeIndex(1), whichever placeholder it
            // sits on. Each bind sets a new listener, replacing the previous one.
            holder.unlockView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().removeIndex(1);
                }
            });
            return convertView;
        }
    }
}
