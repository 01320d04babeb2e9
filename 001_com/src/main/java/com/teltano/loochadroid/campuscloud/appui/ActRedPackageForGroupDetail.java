/*
 * Shows the detail screen for a group red package, built from the Bonus passed in the intent.
 * handleIntent walks bonus.list to find the current user's share, the total cash handed out and
 * the items with state 1. It then inflates one of two header layouts, fills it, and feeds the list
 * to BonusListAdapter. Tapping your own received row opens a comment bar; sending passes the text
 * to the presenter, and 500 ms later hideCommentTask closes the bar and copies the text into that
 * row. While needShare is 1, the header offers sharing and back press shows a dialog. The showQuit
 * callback updates the header and clears needShare.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.StringPairPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.ShareMessagePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.IntentView;
import com.teltano.loochadroid.model.server.pay.Bonus;
import com.teltano.loochadroid.model.server.pay.BonusItem;
import com.teltano.loochadroid.ui.dialog.CustomDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.DateUtil;
import com.teltano.loochadroid.utils.LengthInputFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity and IntentView at once: list rows, the footer button, the comment bar and the share
 * button all route clicks into the single onClick below.
 */
public class ActRedPackageForGroupDetail extends ActSlidingPullToRefreshListView<StringPairPresenter<IntentView>,ListView> implements
        View.OnClickListener,IntentView{

    /**
     * Set in createPullRefreshView before handleIntent runs, because handleIntent adds the header
     * and adapter to it.
     */
    ListView listView;

    /**
     * Rebuilt on every handleIntent call; the old one is removed first so headers never stack.
     */
    View headerView;

    /**
     * Created once on the first handleIntent and refilled through setItems on later calls.
     */
    ActRedPackageForGroupDetail.BonusListAdapter adapter;

    private Bonus bonus;

    private UserAvatarView avatarView;
    private TextView messageView;
    private TextView messageView2;
    private TextView messageView3;
    private TextView walletSumView;
    private TextView countView;
    private TextView walletButton;

    private RelativeLayout commentContentView;
    private RelativeLayout commentBarView;
    private EditText commentEditor;
    private TextView commentSendView;

    /**
     * The row the user tapped to thank the sender; the send button and hideCommentTask both read
     * it.
     */
    BonusItem commentItem;

    private ViewGroup shareContainer;
    private View shareView;

    private CustomDialog shareDialog;

    private Handler handler = new Handler();
    /**
     * Items with state 1, rebuilt per handleIntent; their count drives the progress text here and,
     * plus one, in showQuit.
     */
    private List<BonusItem> receivedItems = new ArrayList<>();

    /**
     * Vertical margin given to the wallet sum when it shows a non-numeric reward name.
     */
    private int marginPx = ConvertUtil.convertDpToPixel(3);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns the loading indicator off at once, since all data arrives in the intent.
        onLoadingStateChanged(false,false);
        setTitleText(getString(R.string.red_package,getString(R.string.app_name)));
        setHeadBackgroundColor(getResources().getColor(R.color.color_red_package_red));
        setNavigationButtonResource(R.drawable.ic_page_home_back_white);
        setTitleMenuTextColor(Color.WHITE);

        // The presenter receives the comment, share and back-press actions issued by this screen.
        setPresenter(new ShareMessagePresenter());

    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // Pull-to-refresh is off; the content comes only from the intent.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.id_list);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(false);
        // Called here rather than in onCreate so listView already exists when the header and
        // adapter are attached.
        handleIntent(getIntent());
        View footerView = getLayoutInflater().inflate(R.layout.layout_red_package_for_group_foot,null);

        walletButton = (TextView)footerView.findViewById(R.id.id_get_money_from_my_wallet);
        walletButton.setOnClickListener(this);
        listView.addFooterView(footerView);

        // The comment overlay and bar live in foregroundPane, outside the list, so they stay put
        // while the list scrolls.
        commentContentView = (RelativeLayout)foregroundPane.findViewById(R.id.id_comment_content_view);
        commentBarView = (RelativeLayout)foregroundPane.findViewById(R.id.comment_view_bar);
        commentEditor = (EditText)foregroundPane.findViewById(R.id.comment_view_editor_text_field);
        commentSendView = (TextView)foregroundPane.findViewById(R.id.comment_view_send);
        commentContentView.setOnClickListener(this);
        commentSendView.setOnClickListener(this);
        // Limits a thanks message to 30 as LengthInputFilter counts it.
        commentEditor.setFilters(new InputFilter[]{new LengthInputFilter(30)});
        return pullToRefreshListView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_red_package_for_group_list;
    }

    @Override
    public void handleIntent(Intent intent) {
        if(intent != null){
            bonus = (Bonus)intent.getSerializableExtra("bonus");
            if(bonus != null){

                // hasBonus picks the header layout; receivedSum adds up cash only; myReceivedValue
                // is what the current user got, as text.
                boolean hasBonus = false;
                long receivedSum = 0;
                String myReceivedValue = "";
                if(bonus.list != null){
                    receivedItems.clear();
                    // Example: items with money 100 and 200 (type 0) plus one non-cash reward give
                    // receivedSum 300. If the current user's item is the 200 one, myReceivedValue
                    // becomes "200". When the user matches several items, the last one wins.
                    for (BonusItem item : bonus.list){
                        if (String.valueOf(item.recieveUser).equals(LoochaCookie.getLoochaUserId())) {
                            hasBonus = true;
                            if(item.rewardTypeId == 0){
                                myReceivedValue = item.money+"";
                            }else{
                                myReceivedValue = item.rewardName;
                            }
                        }
                        // Only rewardTypeId 0 counts as cash; other reward types add nothing to
                        // the sum.
                        if (item.rewardTypeId == 0){
                            receivedSum += item.money;
                        }
                        if(item.state == 1){
                            receivedItems.add(item);
                        }
                    }
                }
                // openItem overrides whatever the list loop found for the current user and also
                // marks them as having a bonus.
                if(bonus.openItem != null){
                    hasBonus = true;
                    if(bonus.openItem.rewardTypeId == 0){
                        myReceivedValue = bonus.openItem.money+"";
                    }else{
                        myReceivedValue = bonus.openItem.rewardName;
                    }
                }

                // Removes the header from an earlier call so a second intent replaces it rather
                // than adding another.
                listView.removeHeaderView(headerView);
                if(hasBonus){
                    headerView = getLayoutInflater().inflate(R.layout.layout_red_package_for_group_head_small_avatar, null);
                    avatarView = (UserAvatarView) headerView.findViewById(R.id.id_avatar);
                    messageView = (TextView) headerView.findViewById(R.id.id_red_package_message);
                    messageView2 = (TextView) headerView.findViewById(R.id.id_red_package_message_2);
                    messageView3 = (TextView) headerView.findViewById(R.id.id_red_package_message_3);
                    walletSumView = (TextView) headerView.findViewById(R.id.id_my_wallet_sum);
                    countView = (TextView) headerView.findViewById(R.id.id_count);
                    shareContainer = (ViewGroup) headerView.findViewById(R.id.id_share);
                    shareView = headerView.findViewById(R.id.id_red_package_share);


                    // A package that must be shared shows the share block and hides the third
                    // message line until showQuit restores it.
                    if(1 == bonus.needShare){
                        shareContainer.setVisibility(View.VISIBLE);
                        shareView.setOnClickListener(this);
                        messageView3.setVisibility(View.GONE);
                    }
                }else{
                    // The big-avatar header has no wallet sum, third message or share views, so
                    // those lookups are skipped.
                    headerView = View.inflate(this, R.layout.layout_red_package_for_group_head_big_avatar, null);
                    avatarView = (UserAvatarView) headerView.findViewById(R.id.id_avatar);
                    messageView = (TextView) headerView.findViewById(R.id.id_red_package_message);
                    messageView2 = (TextView) headerView.findViewById(R.id.id_red_package_message_2);
                    countView = (TextView) headerView.findViewById(R.id.id_count);
                }
                listView.addHeaderView(headerView);

                // Both layouts carry the avatar and first message, but the null checks keep this
                // safe if a layout lacks them.
                if(bonus.user != null){
                    CacheUser cacheUser = new CacheUser(bonus.user);
                    if(avatarView!=null) {
                        avatarView.setCacheUser(cacheUser);
                    }
                    if (messageView != null) {
                        messageView.setText(getString(R.string.bonus_who, cacheUser.getDisplayName()));
                    }
                }

                if(messageView2 != null){
                    messageView2.setText(bonus.desc);
                }

                if(walletSumView != null && myReceivedValue != null){
                    // Digits are shown as formatted currency, e.g. "150" goes through Long.valueOf
                    // and formatCurrency. An empty value or a reward name such as "Coupon" is
                    // shown as plain text at 18sp with marginPx above and below.
                    if(TextUtils.isEmpty(myReceivedValue) || !CommonTextUtils.isDigits(myReceivedValue)){
                        walletSumView.setTextSize(18);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(0, marginPx, 0, marginPx);
                        walletSumView.setLayoutParams(layoutParams);
                        walletSumView.setText(myReceivedValue);
                    }else{
                        walletSumView.setText(CommonTextUtils.formatCurrency(Long.valueOf(myReceivedValue)));
                    }
                }
                if(countView != null ){
                    String countStr = null;
                    // The full four-value summary (items taken, total count, cash taken, cash
                    // total) appears only when sharing isn't required, some cash went out and the
                    // sender is not an admin campus account.
                    if (1 != bonus.needShare && receivedSum != 0 && !LoochaCookie.isAdminCampus(bonus.user.id)) {
                        if (bonus.list != null) {
                            // Uses bonus.list.size(), which counts every item, not only those with
                            // state 1.
                            countStr = getString(R.string.got_bonus_2, String.valueOf(bonus.list.size()), String.valueOf(bonus.count), CommonTextUtils.formatCurrency(receivedSum), CommonTextUtils.formatCurrency(bonus.total));
                        } else {
                            countStr = getString(R.string.got_bonus_2, String.valueOf(0), String.valueOf(bonus.count), CommonTextUtils.formatCurrency(receivedSum), CommonTextUtils.formatCurrency(bonus.total));
                        }
                    } else {
                        if(messageView3 != null){
                            // A non-numeric reward name shows the third line as a white notice; a
                            // numeric or empty value hides it.
                            if(!TextUtils.isEmpty(myReceivedValue) && !CommonTextUtils.isDigits(myReceivedValue)){
                                messageView3.setTextColor(Color.WHITE);
                                messageView3.setText(R.string.got_bonus);
                            }else{
                                messageView3.setVisibility(View.GONE);
                            }
                        }
                        if (bonus.list != null) {
                            // Example: 2 items with state 1 out of bonus.count 5 fills got_bonus_3
                            // with "2" and "5".
                            countStr = getString(R.string.got_bonus_3, String.valueOf(receivedItems.size()), String.valueOf(bonus.count));
                        } else {
                            countStr = getString(R.string.got_bonus_3, 0, String.valueOf(bonus.count));
                        }
                    }
                    countView.setText(countStr);
                }

                // Replaces a null list with an empty one so the adapter and showQuit can iterate
                // it.
                if(bonus.list == null){
                    bonus.list = new ArrayList<BonusItem>();
                }
                if(adapter != null){
                    adapter.setItems(bonus.list);
                }else{
                    adapter = new ActRedPackageForGroupDetail.BonusListAdapter(this,bonus.list,this,bonus);
                    listView.setAdapter(adapter);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending hide task so it cannot touch views or the adapter after the screen is
        // gone.
        handler.removeCallbacks(hideCommentTask);
        super.onDestroy();
    }

    // Closes the comment bar and shows the sent thanks message in the list
    private Runnable hideCommentTask = new Runnable() {
        @Override
        public void run() {
            commentContentView.setVisibility(View.GONE);
            commentBarView.setVisibility(View.GONE);
            // Storing the typed text on the item makes the row show the message instead of the
            // thanks prompt on redraw.
            commentItem.message = commentEditor.getText().toString();
            adapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onClick(View v) {
        if(R.id.comment_view_send == v.getId()){
            // An empty message only raises a toast; nothing goes to the presenter.
            if(TextUtils.isEmpty(commentEditor.getText())){
                ToastHelper.showToastWithDuration(this,R.string.str_thanks_for_package,Toast.LENGTH_SHORT,1);
            }else {
                hideKeyboard();
                // The item id and message go to the presenter; the local row is updated only when
                // hideCommentTask runs.
                getPresenter().selectItemIn(String.valueOf(commentItem.id), commentEditor.getText().toString());
                // The 500 ms delay lets the keyboard close before the bar is hidden and the list
                // redrawn.
                handler.postDelayed(hideCommentTask, 500);
            }
        }else if(R.id.id_get_money_from_my_wallet == v.getId()){
            CampusActivityManager.launchIntent(this, new Intent(this, ActRedPackageRecord.class));
        }else if(R.id.id_comment_content_view == v.getId()){
            commentContentView.setVisibility(View.GONE);
            commentBarView.setVisibility(View.GONE);
            hideKeyboard();
        }else if(R.id.id_red_package_share == v.getId()){
            // The share button hands the presenter "2" and the bonus id; showQuit is where the
            // screen reacts.
            getPresenter().removeItem("2", bonus.getId());
        }else{
            // Falls through to list rows, which carry their item under id_cache_data. The bar
            // opens only for the current user's own row with state 1 that has no message yet.
            BonusItem item = (BonusItem)v.getTag(R.id.id_cache_data);
            if(item != null && item.user!=null && TextUtils.equals(LoochaCookie.getLoochaUserId(), item.user.id) && item.state == 1){
                commentItem = item;
                if(TextUtils.isEmpty(commentItem.message)){
                    commentContentView.setVisibility(View.VISIBLE);
                    commentBarView.setVisibility(View.VISIBLE);
                    showSoftKeyboard(commentEditor);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While sharing is pending, back opens a confirm dialog instead of leaving; it is built
        // once and reused.
        if (1 == bonus.needShare) {
            if (null == shareDialog) {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);

                builder.setPositiveButtonRes(R.string.share_red_package_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button takes the same share path as the header button,
                        // leaving the screen open.
                        getPresenter().removeItem("2", bonus.getId());
                    }
                }).setTextContentRes(R.string.share_red_package_message).setNegativeButtonRes(R.string.share_red_package_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel tells the presenter about the bonus, then leaves through the base
                        // back handling, skipping this override.
                        getPresenter().selectItem(bonus.getId());
                        ActRedPackageForGroupDetail.super.onBackPressed();
                    }
                });
                shareDialog = builder.build();
                // Neither back nor outside taps close it, so the user must pick one of the two
                // buttons.
                shareDialog.setCancelable(false);
                shareDialog.setCanceledOnTouchOutside(false);
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                    }
                });
            }
            shareDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showQuit() {
        // Adds one to the received count for the current user's own item. Example: 2 of 5 received
        // becomes "3" of 5.
        String countStr = getString(R.string.got_bonus_3, String.valueOf(receivedItems.size()+1), String.valueOf(bonus.count));
        countView.setText(countStr);
        messageView3.setVisibility(View.VISIBLE);
        messageView3.setTextColor(Color.WHITE);
        messageView3.setText(R.string.got_bonus);
        // 更改领完列表状态
        for (BonusItem item : bonus.list) {
            if (String.valueOf(item.recieveUser).equals(LoochaCookie.getLoochaUserId())) {
                item.state =1;
                break;
            }
        }
        adapter.setItems(bonus.list);
        // 修改分享提示状态
        shareContainer.setVisibility(View.GONE);
        // Clearing needShare lets the next back press leave without the dialog.
        bonus.needShare = 0;
    }

    /**
     * Keeps its own copy of the items, so later changes to the caller's list show only after
     * setItems.
     */
    static class BonusListAdapter extends BaseAdapter {
        List<BonusItem> items;
        Context context;
        View.OnClickListener clickListener;
        Bonus bonus;

        public BonusListAdapter(Context context,List<BonusItem> items,View.OnClickListener clickListener,Bonus bonus){
            this.context = context;
            this.items = new ArrayList<BonusItem>();
            setItems(items);
            this.clickListener = clickListener;
            this.bonus = bonus;
        }
        /**
         * A null list is ignored, keeping the current rows.
         */
        public void setItems(List<BonusItem> items){
            if(items != null){
                this.items.clear();
                this.items.addAll(items);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the BonusItem; rows reach their item through the view tag
            // instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActRedPackageForGroupDetail.BonusItemHolder holder = null;
            // New row views get the shared click listener once; recycled views keep it and reuse
            // their holder.
            if(convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.layout_red_package_list_item,null);
                convertView.setOnClickListener(clickListener);
                holder = new ActRedPackageForGroupDetail.BonusItemHolder();
                holder.avatarView = (UserAvatarView)convertView.findViewById(R.id.id_avatar);
                holder.nameView = (TextView)convertView.findViewById(R.id.id_name);
                holder.countView = (TextView)convertView.findViewById(R.id.id_count);
                holder.textView = (TextView)convertView.findViewById(R.id.id_text);
                holder.timeView = (TextView)convertView.findViewById(R.id.id_time);
                holder.divider1 =  convertView.findViewById(R.id.id_divider_1);
                holder.divider2 = convertView.findViewById(R.id.id_divider_2);
                holder.textView2 = (TextView)convertView.findViewById(R.id.id_text2);
                convertView.setTag(holder);
            }else{
                holder = (ActRedPackageForGroupDetail.BonusItemHolder)convertView.getTag();
            }
            BonusItem item = items.get(position);
            // Retagged on every bind so a recycled view hands onClick the item now shown, not an
            // old one.
            convertView.setTag(R.id.id_cache_data,item);
            if(item.user != null){
                holder.avatarView.setCacheUser(new CacheUser(item.user.id, item.user.name,item.user.avatar));
                holder.nameView.setText(item.user.name);
                // With no message, the current user's row shows a coloured thanks prompt and the
                // second divider; other rows hide the text and use the first divider.
                if(TextUtils.isEmpty(item.message)){
                    if(LoochaCookie.getLoochaUserId().equals(item.user.id)){
                        holder.textView.setVisibility(View.VISIBLE);
                        holder.textView.setTextColor(context.getResources().getColor(R.color.color_tag_3));
                        holder.textView.setText(context.getResources().getString(R.string.str_thanks_for_red_package));
                        holder.timeView.setText(DateUtil.formatTimeAgo(context, item.openTime));
                        holder.divider1.setVisibility(View.GONE);
                        holder.divider2.setVisibility(View.VISIBLE);
                    }else{
                        holder.textView.setVisibility(View.GONE);
                        holder.timeView.setText(DateUtil.formatTimeAgo(context, item.openTime));
                        holder.divider1.setVisibility(View.VISIBLE);
                        holder.divider2.setVisibility(View.GONE);
                    }
                }else{
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setTextColor(context.getResources().getColor(R.color.fg_school_item_normal));
                    holder.textView.setText(item.message);
                    holder.timeView.setText(DateUtil.formatTimeAgo(context, item.openTime));
                    holder.divider1.setVisibility(View.GONE);
                    holder.divider2.setVisibility(View.VISIBLE);
                }
            }
            // Cash rewards show a formatted amount; other reward types show their name.
            if(item.rewardTypeId == 0){
                holder.countView.setText(context.getString(R.string.bonus, CommonTextUtils.formatCurrency(item.money)));
            }else{
                holder.countView.setText(item.rewardName);
            }
            // State 4 gets the unreceived label and hides the message text. Otherwise the label
            // shows only when the package sender is an admin campus account.
            if(item.state == 4){
                holder.textView2.setText(R.string.red_package_unrecieved);
                holder.textView.setVisibility(View.GONE);
            }else if(LoochaCookie.isAdminCampus(bonus.user.getId())){
                holder.textView2.setText(R.string.got_bonus);
            }else{
                holder.textView2.setText("");
            }
            return convertView;
        }
    }

    /**
     * Caches a row's child views so a recycled view skips findViewById.
     */
    static class BonusItemHolder{
        public UserAvatarView avatarView;
        public TextView nameView;
        public TextView countView;
        public TextView textView;
        public TextView timeView;
        public TextView textView2;
        public View divider1;
        public View divider2;
    }


}
