/*
 * Builds a pull-to-refresh page showing an online time value, two ad banners, one featured message
 * card and a cursor-backed feed, all driven by a FreeOnlinePresenter. createPullRefreshView
 * inflates a top ad header and a second header holding the time text, the bottom ad and the
 * message card. It also creates the adapter and the presenter and adds a floating publish button.
 * The presenter then pushes content through the show methods, and showAdverts calls confirm either
 * at once or after the advert duration. Clicks on the message card go to the presenter's message
 * actions; other clicks go to selectIndex.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.dialog.ChinaTelecomAdvertDialog;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SelectablePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FreeOnlinePresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.OnlineTimeView;
import com.teltano.loochadroid.model.server.TelecomWifiRes;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.util.List;

public class ActOnlineTime extends
        ActSlidingPullToRefreshListView<SelectablePresenter<OnlineTimeView>, ListView> implements View.OnClickListener, OnlineTimeView {
    private TextView onlineTimeText;
    private ChinaTelecomAdvertDialog advertDialog;
    private View container;
    private AdViewNew topAdView;
    private AdViewNew bottomAdView;
    private AdapterRecommendInfo adapter;
    private MessageViewHolder holder;
    /**
     * This holds the last scroll state the list reported; the touch listener reads it so that
     * lifting a finger during a fling does not restore the publish button's opacity too early.
     */
    protected int scrollState;
    private ImageView publishButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_get_china_telecom_password_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // On API levels below 14, the application-wide isShown flag is set each time the page
        // starts; newer levels leave it unchanged.
        if(Build.VERSION.SDK_INT < 14){
            CampusApplication.getInstance().isShown = true;
        }

        // The adapter is registered as a MusicService state listener only while the page is
        // started and is removed again in onStop, so it gets no callbacks once the page is hidden.
        // Both calls are skipped when there is no MusicService instance.
        if (MusicService.getInstance() != null)
            MusicService.getInstance().addStateListener(adapter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (MusicService.getInstance() != null)
            MusicService.getInstance().removeStateListener(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both ad views are released on destroy; the null checks cover a page destroyed before
        // createPullRefreshView created them.
        if (topAdView != null)
            topAdView.release();
        if (bottomAdView != null)
            bottomAdView.release();
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH allows pulling from the top and from the bottom of the list.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // One presenter instance is shared: the adapter uses it for row actions, and setPresenter
        // makes it the page's presenter, which onClick later casts to OnMessageActionListener.
        final FreeOnlinePresenter presenter = new FreeOnlinePresenter();
        PullToRefreshListView pullRefreshView = (PullToRefreshListView) findViewById(R.id.id_china_telecom_passwd_list);

        View headerAd = LayoutInflater.from(this).inflate(R.layout.layout_china_telecom_password_adview, null);
        topAdView = (AdViewNew) headerAd.findViewById(R.id.id_ad_view);
        // The top and bottom banners get different ad positions, converted from string constants
        // with ConvertUtil.stringToInt, and different values passed to setScale.
        topAdView.setAdvPosition(ConvertUtil.stringToInt("4"));
        topAdView.setPagerNumberVisible(true);
        topAdView.setScale(0.28125F);

        View footerAd = LayoutInflater.from(this).inflate(R.layout.layout_qrcode_online_time, null);
        onlineTimeText = (TextView) footerAd.findViewById(R.id.id_show_online_time);
        container = footerAd.findViewById(R.id.id_container);
        bottomAdView = (AdViewNew) footerAd.findViewById(R.id.id_ad_view);
        bottomAdView.setAdvPosition(ConvertUtil.stringToInt("5"));
        bottomAdView.setPagerNumberVisible(true);
        bottomAdView.setScale(0.15625F);

        // holder must exist before initMessageHolder fills it from the second inflated layout,
        // which carries the time text, its container, the bottom ad and the message card.
        holder = new MessageViewHolder();
        initMessageHolder(footerAd);

        // Both inflated layouts are added as list headers, the top ad first, so they scroll
        // together with the feed rows that follow them.
        pullRefreshView.getRefreshableView().setPadding(0, 0, 0, 0);
        pullRefreshView.getRefreshableView().addHeaderView(headerAd);
        pullRefreshView.getRefreshableView().addHeaderView(footerAd);

        adapter = new AdapterRecommendInfo(this);
        adapter.setPresenter(presenter);
        adapter.setShowTags(false);
        pullRefreshView.getRefreshableView().setAdapter(adapter);
        // A transparent selector keeps tapped rows from being highlighted.
        pullRefreshView.getRefreshableView().setSelector(R.drawable.transparent);

        setPresenter(presenter);

        // add jump to publish
        publishButton = new ImageView(this);
        // The publish button is placed at the bottom centre with a 40dp bottom margin converted to
        // pixels; it starts hidden and appears only after the list scrolls.
        publishButton.setId(R.id.id_publish);
        publishButton.setImageResource(R.drawable.ic_post_contribute);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(0, 0, 0, ConvertUtil.convertDpToPixel(40.0f));
        publishButton.setLayoutParams(params);
        // The publish button and its touch and scroll listeners are installed only when foregroundPane
        // exists. Without it, none of the fade or show/hide logic runs.
        if (foregroundPane != null) {
            ((ViewGroup) foregroundPane).addView(publishButton);
            publishButton.setVisibility(View.GONE);
            publishButton.setOnClickListener(this);
            pullRefreshView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Any touch on the list fades the button to 30% alpha; returning false lets
                    // the list still receive the touch and scroll.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            ConvertUtil.setAlpha(publishButton, 0.3f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            ConvertUtil.setAlpha(publishButton, 0.3f);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // On lift, the button is restored only if the list is idle; during a
                            // fling, onScrollStateChanged restores it once scrolling stops.
                            if (scrollState == 0)
                                ConvertUtil.setAlpha(publishButton, 1.0f);
                            break;
                    }
                    return false;
                }
            });

            pullRefreshView.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView localAbsListView, int scrollState) {
                    ActOnlineTime.this.scrollState = scrollState;
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        ConvertUtil.setAlpha(publishButton, 1.0f);
                    }
                }

                @Override
                public void onScroll(AbsListView localAbsListView, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // firstVisibleItem counts header views, so the button shows once the list has
                    // scrolled past its first item and hides again at the top; the visibility
                    // checks avoid repeating setVisibility with an unchanged value.
                    if (firstVisibleItem > 0) {
                        if (publishButton != null && publishButton.getVisibility() == View.GONE)
                            publishButton.setVisibility(View.VISIBLE);
                    } else {
                        if (publishButton != null && publishButton.getVisibility() == View.VISIBLE)
                            publishButton.setVisibility(View.GONE);
                    }
                }
            });
        }
        return pullRefreshView;
    }

    /**
     * Binds the message card inside the second header, with this activity as click listener for
     * the tag, head layout and item layout; the card stays hidden until showMessage receives a
     * message.
     */
    private void initMessageHolder(View view) {
        holder.avatar = (LoadableImageView) view.findViewById(R.id.id_avatar);
        holder.tagView = (TextView) view.findViewById(R.id.id_tag);
        holder.tagView.setClickable(true);
        holder.tagView.setOnClickListener(this);
        holder.titleView = (TextView) view.findViewById(R.id.id_schoolmate_title);
        holder.messageView = (TextView) view.findViewById(R.id.id_schoolmate_msg);
        holder.timeView = (TextView) view.findViewById(R.id.id_time);
        holder.loveCountView = (TextView) view.findViewById(R.id.id_schoolmate_love_count);
        holder.commentCountView = (TextView) view.findViewById(R.id.id_schoolmate_comment_count);
        holder.readCountView = (TextView) view.findViewById(R.id.id_schoolmate_read_count);
        holder.image = (LoadableImageView) view.findViewById(R.id.id_img_1);
        holder.headLayout = (ViewGroup) view.findViewById(R.id.id_head_layout);
        holder.headLayout.setOnClickListener(this);
        holder.itemLayout = view.findViewById(R.id.id_schoolmate_item_layout);
        holder.itemLayout.setOnClickListener(this);
        holder.itemLayout.setVisibility(View.GONE);
    }

    @Override
    public void showMessage(CacheSpeakMessage message) {
        // A null message hides the whole card.
        if (message == null) {
            holder.itemLayout.setVisibility(View.GONE);
        } else {
            holder.itemLayout.setVisibility(View.VISIBLE);
            if(message.getTag() != null) {
                holder.tagView.setVisibility(View.VISIBLE);
                holder.tagView.setText(message.getTag());
            }else{
                holder.tagView.setVisibility(View.GONE);
            }

            // The message is stored on each clickable part under cache_element, and onClick reads
            // it back to decide where the tap goes.
            holder.tagView.setTag(R.id.cache_element,message);
            holder.headLayout.setTag(R.id.cache_element,message);
            holder.itemLayout.setTag(R.id.cache_element,message);
            String msg = message.getTitle();
            String msgWithoutTitle = message.getMessage();
            // The title is used as the message text only for types 2 and 3 with a non-empty title;
            // any other type, or an empty title, falls back to the message body. For example, type
            // 2 with title "A" shows "A", while type 1 shows the body.
            if (message.getType() != 2 && message.getType() != 3 || TextUtils.isEmpty(msg)) {
                msg = msgWithoutTitle;
            }
            if (!TextUtils.isEmpty(msg)) {
                SpannableString spannableString = TextFormatUtil.format(msg, this, true);
                holder.messageView.setText(spannableString);
                holder.messageView.setVisibility(View.VISIBLE);
            } else {
                holder.messageView.setVisibility(View.GONE);
            }
            // The time view displays the message's status value as text.
            holder.timeView.setText(String.valueOf(message.getStatus()));

            // A null or zero count shows blank text rather than 0; the same rule applies to the
            // comment and read counts below.
            if (null == message.getLoveCount() || 0 == message.getLoveCount().longValue()) {
                holder.loveCountView.setText("");
            } else {
                holder.loveCountView.setText(String.valueOf(message.getLoveCount()));
            }
            if (null == message.getCommentCount() || 0 == message.getCommentCount().longValue()) {
                holder.commentCountView.setText("");
            } else {
                holder.commentCountView.setText(String.valueOf(message.getCommentCount()));
            }
            if (null == message.getReadCount() || 0 == message.getReadCount().longValue()) {
                holder.readCountView.setText("");
            } else {
                holder.readCountView.setText(String.valueOf(message.getReadCount()));
            }
            holder.image.load(message.getBigImgUrl());
            // titleView gets the raw title even when the message text already shows it.
            holder.titleView.setText(message.getTitle());
        }
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_china_telecom_passwd;
    }

    @Override
    public void showOnlineTime(String onlineTime, boolean isCourseTime) {
        onlineTimeText.setText(onlineTime);
        // Course time is drawn at 0.6 of the dimen_26_dp size; getDimension returns pixels, hence
        // COMPLEX_UNIT_PX.
        if (!isCourseTime) {
            onlineTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.dimen_26_dp));
        } else {
            onlineTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.dimen_26_dp) * 0.6f);
        }
    }

    @Override
    public void showAdverts(TelecomWifiRes value) {
        // With at least one advert, the container is hidden and an advert dialog is prepared.
        // After getDuration milliseconds the dialog is dismissed if still showing, confirm is sent
        // and the container returns. Without adverts confirm is sent at once, so confirm is
        // reached on both paths.
        if (value != null && value.adverts != null && value.adverts.size() != 0) {
            container.setVisibility(View.GONE);
            advertDialog = new ChinaTelecomAdvertDialog<>(this);
            advertDialog.setAdverts(value.adverts);
            // The delay is posted on the time text view, so the runnable runs on the UI thread.
            onlineTimeText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (advertDialog.isShowing()) {
                        advertDialog.dismiss();
                    }
                    getPresenter().confirm();
                    container.setVisibility(View.VISIBLE);
                }
            }, value.getDuration());
        } else {
            getPresenter().confirm();
        }
    }

    @Override
    public void showCursor(Cursor cursor, boolean showMore) {
        // The whole cursor is swapped in; showMore is not used here.
        adapter.changeCursor(cursor);
    }

    @Override
    public void showAds(List<TelecomPwdAdvertInfo> topAdInfos, List<TelecomPwdAdvertInfo> bottomAdInfos) {
        // Each banner is shown and clickable only when its list is non-empty; a null or empty list
        // hides it and turns off clicks. The outer null checks skip banners that have not been
        // created yet.
        if (topAdView != null) {
            if (topAdInfos != null && !topAdInfos.isEmpty()) {
                topAdView.setVisibility(View.VISIBLE);
                topAdView.setAdDatas(topAdInfos);
                topAdView.setClickable(true);
            } else {
                topAdView.setVisibility(View.GONE);
                topAdView.setClickable(false);
            }
        }

        if (bottomAdView != null) {
            if (bottomAdInfos != null && !bottomAdInfos.isEmpty()) {
                bottomAdView.setVisibility(View.VISIBLE);
                bottomAdView.setAdDatas(bottomAdInfos);
                bottomAdView.setClickable(true);
            } else {
                bottomAdView.setVisibility(View.GONE);
                bottomAdView.setClickable(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views carrying a message under cache_element go to the presenter's message actions, with
        // the head layout and the item layout both opening the detail. Any view without that tag,
        // such as the publish button, passes its view id to selectIndex.
        CacheSpeakMessage cacheSpeakMessage = (CacheSpeakMessage) v.getTag(R.id.cache_element);
        if (cacheSpeakMessage != null) {
            switch (v.getId()) {
                case R.id.id_head_layout:
                case R.id.id_schoolmate_item_layout:
                    ((AdapterRecommendInfo.OnMessageActionListener) getPresenter()).jumpToDetail(cacheSpeakMessage);
                    break;
                case R.id.id_avatar:
                    ((AdapterRecommendInfo.OnMessageActionListener) getPresenter()).jumpToUserProfile(cacheSpeakMessage);
                    break;
                case R.id.id_tag:
                    ((AdapterRecommendInfo.OnMessageActionListener) getPresenter()).jumpToHead(cacheSpeakMessage);
                    break;
                default:
                    break;
            }
        } else {
            getPresenter().selectIndex(v.getId());
        }

    }

    @Override
    public void showWaterfall(List<CacheWaterfall> waterfalls) {
    }

    /**
     * Holds the views of the single message card in the second header; initMessageHolder fills it
     * once, and every showMessage call reuses it.
     */
    static class MessageViewHolder {
        public LoadableImageView avatar;
        public TextView tagView;
        public TextView titleView;
        public ViewGroup headLayout;
        public LoadableImageView image;
        public View itemLayout;
        public TextView messageView;
        public TextView timeView;
        public TextView loveCountView;
        public TextView commentCountView;
        public TextView readCountView;
    }
}
