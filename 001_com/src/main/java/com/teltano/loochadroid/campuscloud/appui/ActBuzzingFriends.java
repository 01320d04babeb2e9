/*
 * Shows a list of visitors from a cursor, topped by a header with two toggle images and a hidden
 * switch section, followed by a second header that shows a no-data text. VisitorPresenter feeds
 * rows through showCursor and toggle states through setEmpty, setListEnabled and setSearching.
 * Clicks on header controls and on row buttons all reach onClick, which reads the CacheVisitor
 * tagged on the clicked view and calls the presenter. selectChecked and shakeChecked hold the last
 * states the presenter reported, and each toggle click sends the negated state. The image only
 * changes when the presenter calls back.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.cachebean.CacheVisitor;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.Presenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VisitorPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CursorDataView3;
import com.teltano.loochadroid.ui.adapter.CursorAdapterBase;
import com.teltano.loochadroid.ui.view.SlideViewItem;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

//微打招呼 列表
@ActivityConfig(needLogin = true)
public class ActBuzzingFriends extends ActSlidingPullToRefreshListView<Presenter2<CursorDataView3>, ListView> implements View.OnClickListener, CursorDataView3 {
    /**
     * Second list header, assigned in createLoadingView. showCursor shows or hides its text
     * depending on whether the adapter is empty, so it must exist before the first cursor arrives.
     */
    View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPresenter(new VisitorPresenter());
        setTitleResource(R.string.my_buzzying_friend);
    }

    @Override
    public String getPageId() {
        return "P_12_3";
    }

    @Override
    public int getThemeResId() {
        return R.style.WhiteBgTheme;
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pull-to-refresh is turned off in both directions, so the list changes only when the
        // presenter pushes a new cursor.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView view = (PullToRefreshListView) findViewById(R.id.id_buzzing_history_list);
        view.getRefreshableView().setPadding(0, 0, 0, 0);
        // Header order matters: the toggle header comes first, then the empty-text view, and both
        // sit above the adapter rows.
        view.getRefreshableView().addHeaderView(createHeaderView());
        view.getRefreshableView().addHeaderView(createLoadingView());
        // The adapter starts with a null cursor, so no rows appear until showCursor. Passing this
        // as the listener routes the row buttons to this activity's onClick.
        adapter = new BuzzingAdapter(this, R.layout.layout_buzzing_list_item, null, view.getRefreshableView(), this);
        view.getRefreshableView().setAdapter(adapter);
        view.getRefreshableView().setSelector(R.drawable.transparent );
        return view;
    }

    private ImageView selectImage;
    private ImageView shakeImage;
    private RelativeLayout funTextLayout;
    private RelativeLayout funSwitchLayout;
    private RelativeLayout shakeSwitchLayout;
    /**
     * selectChecked is written only by setEmpty and shakeChecked only by setListEnabled, so each
     * mirrors the presenter's last report rather than the user's last tap.
     */
    private boolean selectChecked;
    private boolean shakeChecked;
    public View createHeaderView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_buzzing_head, null);
        selectImage = (ImageView) view.findViewById(R.id.id_buzzing_func_select);
        selectImage.setOnClickListener(this);
        shakeImage = (ImageView) view.findViewById(R.id.id_buzzing_func_shake);
        shakeImage.setOnClickListener(this);
        funTextLayout = (RelativeLayout) view.findViewById(R.id.id_buzzing_fun_text);
        funTextLayout.setOnClickListener(this);
        funSwitchLayout = (RelativeLayout) view.findViewById(R.id.id_buzzing_fun_switch);
        // Both switch sections start hidden; tapping the fun text shows or hides them together.
        funSwitchLayout.setVisibility(View.GONE);
        shakeSwitchLayout = (RelativeLayout) view.findViewById(R.id.id_buzzing_shake_switch);
        shakeSwitchLayout.setVisibility(View.GONE);
        return view;
    }

    public View createLoadingView(){
        loadingView = LayoutInflater.from(this).inflate(R.layout.layout_buzz_loading_view, null);
        TextView text = (TextView) loadingView.findViewById(R.id.id_loading_text);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) text.getLayoutParams();
        // A 320dp top margin pushes the no-data text down inside the loading view, into the area
        // below the toggle header.
        params.setMargins(0, ConvertUtil.convertDpToPixel(320.0F), 0, 0);
        text.setLayoutParams(params);
        text.setText(R.string.str_no_data);
        return loadingView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_buzzing_prompt;
    }
    private BuzzingAdapter adapter;

    @Override
    public void showCursor(Cursor cursor, boolean scrolltoTop) {
        // changeCursor replaces the old cursor, and getCount then reflects the new one. When it is
        // empty only the no-data text is shown; otherwise the text is hidden and the data-loading
        // view is dismissed.
        adapter.changeCursor(cursor);
        if (adapter.getCount() <= 0) {
            loadingView.findViewById(R.id.id_loading_text).setVisibility(View.VISIBLE);
        } else {
            loadingView.findViewById(R.id.id_loading_text).setVisibility(View.GONE);
            dismissDataLoadingView();
        }
    }

    @Override
    public void onClick(View v) {
        // Only row buttons carry this tag, which is set in bindView. For header clicks visitor is
        // null, and those cases do not read it.
        CacheVisitor visitor =  (CacheVisitor) v.getTag(R.id.id_visitor);
        switch (v.getId()) {
            case R.id.id_online_buzzing:
                getPresenter().showVisitor(visitor);
                break;
            case R.id.id_nearby_buzzing:
                getPresenter().addVisitor(visitor);
                break;
            case R.id.id_buzzing_fun_text:
                StatisticsAgentUtil.onEvent(ActBuzzingFriends.this, "E_12_3_1");
                // isShown is true only if the layout and all its ancestors are visible. Both
                // sections flip together according to the state of the first.
                if(funSwitchLayout.isShown()){
                    funSwitchLayout.setVisibility(View.GONE);
                    shakeSwitchLayout.setVisibility(View.GONE);
                }else{
                    funSwitchLayout.setVisibility(View.VISIBLE);
                    shakeSwitchLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_buzzing_func_select:
                StatisticsAgentUtil.onEvent(ActBuzzingFriends.this, "E_12_3_2");
                // Asks the presenter to flip flag 1. selectImage and selectChecked change only
                // when the presenter answers through setEmpty.
                getPresenter().setEmpty(!selectChecked, 1);
                break;
            case R.id.id_buzzing_func_shake:
                StatisticsAgentUtil.onEvent(ActBuzzingFriends.this, "E_12_3_3");
                // While select is off, the shake tap just resets the shake image and shows a
                // toast. shakeChecked is left as it was and the presenter is not called.
                if(!selectChecked ){
                    shakeImage.setBackgroundResource(R.drawable.ic_buzzing_unchecked);
                    ToastHelper.showTextToast(this, getString(R.string.buzzing_closed), Toast.LENGTH_SHORT);
                }else{
                    // Asks the presenter to flip flag 8. The shake image follows when the
                    // presenter calls setListEnabled.
                    getPresenter().setEmpty(!shakeChecked, 8);
                }
                break;
            case R.id.id_buzzing_delete:
                getPresenter().removeVisitor(visitor);
                break;
        }
    }

    @Override
    public void setEmpty(boolean empty) {
        // Drives selectImage from the reported state and records it in selectChecked, which the
        // select and shake clicks read.
        if(empty){
            selectImage.setBackgroundResource(R.drawable.ic_buzzing_checked);
        }else{
            selectImage.setBackgroundResource(R.drawable.ic_buzzing_unchecked);
        }
        selectChecked = empty;
    }

    @Override
    public void setListEnabled(boolean enable) {
        // Same pattern for the shake image and shakeChecked.
        if(enable){
            shakeImage.setBackgroundResource(R.drawable.ic_buzzing_checked);
        }else{
            shakeImage.setBackgroundResource(R.drawable.ic_buzzing_unchecked);
        }
        shakeChecked = enable;
    }

    @Override
    public void setSearching(boolean searching) {
        // The select toggle reuses setEmpty. When it turns off while shake is still on, the
        // presenter is also asked to clear flag 8, so shake does not stay on while select is off.
        setEmpty(searching);
        if(!searching && shakeChecked){
            getPresenter().setEmpty(false, 8);
        }
    }

    class BuzzingAdapter extends CursorAdapterBase {
        private View.OnClickListener listener;
        private ListView listView;
        /**
         * listView is needed to hand the list's touch-down listener to sliding rows; listener
         * receives the row button clicks.
         */
        public BuzzingAdapter(Context context, int layout, Cursor cursor,
                              ListView listView,
                              View.OnClickListener listener) {
            super(context, layout, cursor);
            this.listener = listener;
            this.listView = listView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // A newly inflated row has no holder tag yet. View lookups and click listeners are set
            // up once per row view, and recycled rows skip this block.
            BuzzingViewHolder holder = (BuzzingViewHolder) view.getTag();
            if (holder == null) {
                holder = new BuzzingViewHolder();
                holder.avatar = (UserAvatarView) view.findViewById(R.id.id_avatar);
                holder.name = (TextView) view.findViewById(R.id.id_name);
                holder.gender = (ImageView) view.findViewById(R.id.id_gender);
                holder.location = (TextView) view.findViewById(R.id.id_location);
                holder.years = (TextView) view.findViewById(R.id.id_years);
                holder.onlineImage = (ImageView) view.findViewById(R.id.id_online_buzzing_image);
                holder.nearbyImage = (ImageView) view.findViewById(R.id.id_nearby_buzzing_image);
                holder.deleteImage = (ImageView) view.findViewById(R.id.id_buzzing_delete_image);
                holder.onlineText = (TextView) view.findViewById(R.id.id_online_buzzing_text);
                holder.nearbyText = (TextView) view.findViewById(R.id.id_nearby_buzzing_text);
                holder.deleteText = (TextView) view.findViewById(R.id.id_buzzing_delete_text);
                holder.divider = view.findViewById(R.id.id_divider);
                holder.divider2 = view.findViewById(R.id.id_divider2);
                view.setTag(holder);

                // The search for the avatar is inside id_line1, so tapping anywhere on that line
                // acts like tapping the avatar.
                view.findViewById(R.id.id_line1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatisticsAgentUtil.onEvent(ActBuzzingFriends.this, "E_12_3_4");
                        View avatarView = v.findViewById(R.id.id_avatar);
                        avatarView.performClick();
                    }
                });
                view.findViewById(R.id.id_online_buzzing).setOnClickListener(listener);
                view.findViewById(R.id.id_nearby_buzzing).setOnClickListener(listener);
                view.findViewById(R.id.id_buzzing_delete).setOnClickListener(listener);

                if (view instanceof SlideViewItem && listView instanceof PullToRefreshListView.OnTouchDownListener) {
                    ((SlideViewItem) view).setOnTouchDownListener((PullToRefreshListView.OnTouchDownListener) listView);
                    ((SlideViewItem) view).getFrontView().setOnClickListener(holder.avatar.getPresenter());
                }
            }
            // This runs on every bind because row views are recycled. It closes an opened slide so
            // a reused row does not keep the previous row's swipe state, and it updates the
            // slide's position tag to the current cursor row.
            if (view instanceof SlideViewItem && listView instanceof PullToRefreshListView.OnTouchDownListener) {
                if (((SlideViewItem) view).isOpened()) {
                    ((SlideViewItem) view).close();
                }
                ((SlideViewItem) view).setOnTouchDownListener((PullToRefreshListView.OnTouchDownListener) listView);
                ((SlideViewItem) view).setTag(R.id._slide_id, cursor.getPosition());
                ((SlideViewItem) view).getFrontView().setOnClickListener(holder.avatar.getPresenter());
            }
            // A fresh CacheVisitor is built for each bind and tagged on the three buttons and two
            // texts, so onClick always gets the visitor of the row the view currently shows.
            CacheVisitor visitor = new CacheVisitor(cursor);
            view.findViewById(R.id.id_online_buzzing).setTag(R.id.id_visitor, visitor);
            view.findViewById(R.id.id_nearby_buzzing).setTag(R.id.id_visitor, visitor);
            view.findViewById(R.id.id_buzzing_delete).setTag(R.id.id_visitor, visitor);
            view.findViewById(R.id.id_online_buzzing_text).setTag(R.id.id_visitor, visitor);
            view.findViewById(R.id.id_nearby_buzzing_text).setTag(R.id.id_visitor, visitor);
            CacheUser user = new CacheUser(visitor.userId, visitor.name, visitor.avatar);
            holder.avatar.setCacheUser(user);
            holder.name.setText(user.getDisplayName());
            // Only gender 1 gets the boy icon; any other value, including 0, gets the girl icon.
            if(visitor.getGender() == 1){
                holder.gender.setImageResource(R.drawable.ic_boy_blue);
            }else{
                holder.gender.setImageResource(R.drawable.ic_girl_red);
            }
            // A null school shows as an empty location instead of being passed to setText.
            holder.location.setText(visitor.school == null?"":visitor.school);
            // An age of 0 or less, or any exception from reading or converting the birthday,
            // leaves the age blank. For example, an age of 21 shows "21岁".
            try {
                int age = DateUtil.getAgeInYears(visitor.getBirthday());
                if(age > 0){
                    holder.years.setText(age+"岁");
                }else{
                    holder.years.setText("");
                }
            }catch (Exception e){
                holder.years.setText("");
            }
            //是否开放了在线打招呼
            if((visitor.getSwitch_value() & 1) > 0){
                holder.onlineImage.setImageResource(R.drawable.ic_buzzing_on);
                holder.onlineText.setTextColor(context.getResources().getColor(R.color.color_text_green));
                holder.onlineText.setText(context.getString(R.string.friends_online_buzzing,context.getString(R.string.open_buzz)));
            }else{
                holder.onlineImage.setImageResource(R.drawable.ic_buzzing_off);
                holder.onlineText.setTextColor(context.getResources().getColor(R.color.text_enable));
                holder.onlineText.setText(context.getString(R.string.friends_online_buzzing,context.getString(R.string.close_buzz)));
            }
            //是否开放了附近打招呼
            if((visitor.getSwitch_value() & 2) > 0){
                holder.nearbyImage.setImageResource(R.drawable.ic_buzzing_on);
                holder.nearbyText.setTextColor(context.getResources().getColor(R.color.color_text_green));
            }else{
                holder.nearbyImage.setImageResource(R.drawable.ic_buzzing_off);
                holder.nearbyText.setTextColor(context.getResources().getColor(R.color.text_enable));
            }

            // The last cursor row hides both dividers, so no divider line is drawn under the final
            // item.
            if(cursor != null && cursor.isLast()){
                holder.divider.setVisibility(View.GONE);
                holder.divider2.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
                holder.divider2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Caches the row's child views so bindView does not search for them on every bind.
     */
    static class BuzzingViewHolder {
        UserAvatarView avatar;
        TextView name;
        ImageView gender;
        TextView location;
        TextView years;
        ImageView onlineImage;
        ImageView nearbyImage;
        ImageView deleteImage;
        TextView onlineText;
        TextView nearbyText;
        TextView deleteText;
        View divider;
        View divider2;
    }
}
