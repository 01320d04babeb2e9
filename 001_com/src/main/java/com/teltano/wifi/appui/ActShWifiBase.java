/*
 * Provides the shared base for the Wi‑Fi screens, a pull-to-refresh list with two headers and
 * cursor-backed rows. The first header is a top ad carousel. The second is a subclass layout
 * holding a bottom ad carousel and one featured message, and the rows come from an
 * AdapterRecommendInfo cursor. createPullRefreshView creates and sets the presenter before
 * building views, then calls the abstract createHeaderView, which subclasses use to call
 * bindItemViews. The presenter pushes data back through showAdvertInfo, showSpeakMessage and
 * showLocalData. Clicks on message parts are routed by their cache_element tag, and untagged views
 * send their id to the presenter's jump.
 */
package com.teltano.wifi.appui;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.cachebean.CacheSpeakMessage;
import com.teltano.loochadroid.cachebean.CacheWaterfall;
import com.teltano.loochadroid.campuscloud.CampusApplication;
import com.teltano.loochadroid.campuscloud.appui.ActSlidingPullToRefreshListView;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.campus.TelecomPwdAdvertInfo;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.ui.adapter.AdapterRecommendInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;
import com.teltano.wifi.presenter.IPresenterShWifiBase;
import com.teltano.wifi.view.ShWifiBaseView;

import java.util.List;

/**
 * P is any presenter bound to a ShWifiBaseView. Subclasses must return it from createPresenter,
 * which createPullRefreshView calls and then installs with setPresenter.
 */
public abstract class ActShWifiBase<P extends IPresenterShWifiBase<? extends ShWifiBaseView>> extends ActSlidingPullToRefreshListView<P, ListView> implements View.OnClickListener, ShWifiBaseView{

    PullToRefreshBase<ListView> pullListView;
    private AdViewNew topAdView;
    private AdViewNew bottomAdView;
    private AdapterRecommendInfo recommendAdapter;
    /**
     * Holds the featured-message views from the subclass header. bindItemViews fills it, and it
     * must run before showSpeakMessage, which dereferences the holder without a null check.
     */
    private SpeakMessageHolder messageHolder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.str_sh_wifi_title);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase createPullRefreshView() {
        // The presenter is set first because the adapter below receives it and the click routing
        // uses getPresenter.
        P presenter = createPresenter();
        setPresenter(presenter);
        pullListView=(PullToRefreshListView)findViewById(R.id.id_china_telecom_passwd_list);
        View adView = LayoutInflater.from(this).inflate(R.layout.layout_china_telecom_password_adview, null);
        topAdView = (AdViewNew) adView.findViewById(R.id.id_ad_view);
        topAdView.setAdvPosition(ConvertUtil.stringToInt("4"));
        topAdView.setPagerNumberVisible(true);
        topAdView.setScale(0.375f);
        // Both headers are added before setAdapter, which older ListView versions require. In this
        // order the top carousel sits above the subclass header.
        pullListView. getRefreshableView().setPadding(0,0,0,0);
        pullListView. getRefreshableView().addHeaderView(adView);
        View headerView = createHeaderView();
        // createHeaderView must return a layout containing id_ad_view, since the next lines
        // configure it as the bottom carousel without a null check.
        bottomAdView = (AdViewNew) headerView.findViewById(R.id.id_ad_view);
        bottomAdView.setAdvPosition(ConvertUtil.stringToInt("5"));
        bottomAdView.setPagerNumberVisible(true);
        bottomAdView.setScale(0.15625f);
        pullListView. getRefreshableView().addHeaderView(headerView);
        recommendAdapter=new AdapterRecommendInfo(ActShWifiBase.this);
        // The adapter gets the same presenter instance the activity uses.
        recommendAdapter.setPresenter(presenter);
        recommendAdapter.setShowTags(false);
        pullListView. getRefreshableView().setAdapter(recommendAdapter);
        pullListView. getRefreshableView().setSelector(com.teltano.loochadroid.vr.R.drawable.transparent);
        return pullListView;
    }

    protected abstract P createPresenter();

    protected abstract View createHeaderView();

    /**
     * Binds the featured-message views from the given header and registers this activity as click
     * listener on the tag, head layout and item layout. The item starts hidden until
     * showSpeakMessage receives a non-null message. An existing holder is reused, so a second call
     * rebinds it to the new views.
     */
    protected void bindItemViews(View view){
        if(messageHolder==null){
            messageHolder = new SpeakMessageHolder();
        }
        messageHolder.avatarImage = (LoadableImageView)view.findViewById(com.teltano.loochadroid.vr.R.id.id_avatar);

        messageHolder.tagView = (TextView)view.findViewById(R.id.id_tag);
        messageHolder.tagView.setClickable(true);
        messageHolder.tagView.setOnClickListener(this);

        messageHolder.titleView = (TextView)view.findViewById(R.id.id_schoolmate_title);
        messageHolder.messageView = (TextView) view.findViewById(R.id.id_schoolmate_msg);
        messageHolder.timeView = (TextView) view.findViewById(com.teltano.loochashareutil.R.id.id_time);
        messageHolder.loveCountView = (TextView) view.findViewById(R.id.id_schoolmate_love_count);
        messageHolder.commentCountView = (TextView) view.findViewById(R.id.id_schoolmate_comment_count);
        messageHolder.readCountView = (TextView) view.findViewById(R.id.id_schoolmate_read_count);
        messageHolder.imageView = (LoadableImageView) view.findViewById(R.id.id_img_1);
        messageHolder.headLayout = (ViewGroup) view.findViewById(R.id.id_head_layout);
        messageHolder.headLayout.setOnClickListener(this);
        messageHolder.itemLayout = view.findViewById(R.id.id_schoolmate_item_layout);
        messageHolder.itemLayout.setOnClickListener(this);
        messageHolder.itemLayout.setVisibility(View.GONE);
    }

    /**
     * A null message hides the whole item. Otherwise the same message is stored under
     * cache_element on the tag, head and item views, and onClick reads it there to choose the
     * presenter action.
     */
    @Override
    public void showSpeakMessage(CacheSpeakMessage message){
        if(message==null){
            messageHolder.itemLayout.setVisibility(View.GONE);
        }else {
            messageHolder.itemLayout.setVisibility(View.VISIBLE);
            if(message.getTag()!=null){
                messageHolder.tagView.setVisibility(View.VISIBLE);
                messageHolder.tagView.setText(message.getTag());
            }else {
                messageHolder.tagView.setVisibility(View.GONE);
            }
            messageHolder.tagView.setTag(R.id.cache_element,message);
            messageHolder.headLayout.setTag(R.id.cache_element,message);
            messageHolder.itemLayout.setTag(R.id.cache_element,message);
            String title = message.getTitle();
            String messageBody = message.getMessage();
            // types 2 and 3 show their title in place of the message body
            if((message.getType() == 2 || message.getType() == 3)&&!TextUtils.isEmpty(title)){
                messageBody =  title;
            }
            // If the body is still empty after that substitution, the message line is hidden
            // rather than left blank. For example, a type 2 message with an empty body and the
            // title "Hi" shows "Hi".
            if(!TextUtils.isEmpty(messageBody)){
                SpannableString spanMsg = TextFormatUtil.format(messageBody, this, true);
                messageHolder.messageView.setText(spanMsg);
                messageHolder.messageView.setVisibility(View.VISIBLE);
            }else {
                messageHolder.messageView.setVisibility(View.GONE);
            }
            // The time view receives getStatus() converted to a string.
            messageHolder.timeView.setText(String.valueOf(message.getStatus()));
            // Null or zero counts show as empty text instead of "0". A love count of 0 leaves the
            // label blank, while 12 shows "12"; the same rule applies to comments and reads.
            if(message.getLoveCount()!=null&&message.getLoveCount()!=0l)
                messageHolder.loveCountView.setText(String.valueOf(message.getLoveCount()));
            else
                messageHolder.loveCountView.setText("");
            if(message.getCommentCount()!=null&&message.getCommentCount()!=0l)
                messageHolder.commentCountView.setText(String.valueOf(message.getCommentCount()));
            else
                messageHolder.commentCountView.setText("");
            if(message.getReadCount()!=null&&message.getReadCount()!=0l)
                messageHolder.readCountView.setText(String.valueOf(message.getReadCount()));
            else
                messageHolder.readCountView.setText("");
            messageHolder.imageView.load(message.getBigImgUrl());
            messageHolder.titleView.setText(message.getTitle());
        }
    }

    /**
     * Waterfall data is ignored by these screens.
     */
    @Override
    public void showWaterfall(List<CacheWaterfall> waterfallList){
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_china_telecom_passwd;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isShown is set only on devices below API 14.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            CampusApplication.getInstance().isShown = true;
        }
        // The adapter listens to music state only between onStart and onStop. Both sides skip the
        // call when no MusicService instance exists.
        if(MusicService.getInstance() != null){
            MusicService.getInstance().addStateListener(recommendAdapter);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(MusicService.getInstance() != null){
            MusicService.getInstance().removeStateListener(recommendAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before createPullRefreshView created the
        // carousels.
        if(topAdView != null){
            topAdView.release();
        }
        if(bottomAdView != null){
            bottomAdView.release();
        }
    }

    /**
     * Views carrying a cache_element message are the featured-message parts: the tag goes to
     * jumpToHead, the head and item layouts to jumpToDetail, and the avatar to jumpToUserProfile.
     * Every other click, such as the subclass header entries, passes its view id to jump. A tagged
     * view with an unlisted id does nothing.
     */
    @Override
    public void onClick(View view) {
        CacheSpeakMessage message = (CacheSpeakMessage) view.getTag(R.id.cache_element);
        if(message!=null){
            switch (view.getId()){
                case com.teltano.loochadroid.vr.R.id.id_avatar:
                    getPresenter().jumpToUserProfile(message);
                    break;
                case R.id.id_head_layout:
                case R.id.id_schoolmate_item_layout:
                    getPresenter().jumpToDetail(message);
                    break;
                case R.id.id_tag:
                    getPresenter().jumpToHead(message);
                    break;
            }
        }else {
            getPresenter().jump(view.getId());
        }
    }

    @Override
    public void showLocalData(Cursor cursor, boolean hasMoreElements) {
        // Changing the cursor replaces all rows; hasMoreElements is not used here.
        recommendAdapter.changeCursor(cursor);
    }

    @Override
    public void showAdvertInfo(List<TelecomPwdAdvertInfo> headData,List<TelecomPwdAdvertInfo> footData) {
        // Each carousel is shown and made clickable only when its list is non-null and non-empty;
        // otherwise it is hidden and made unclickable. For example, an empty head list with two
        // foot items hides the top carousel and shows the bottom one with those two items.
        if(topAdView != null) {
            if (headData != null && !headData.isEmpty()) {
                topAdView.setVisibility(View.VISIBLE);
                topAdView.setAdDatas(headData);
                topAdView.setClickable(true);
            }else{
                topAdView.setVisibility(View.GONE);
                topAdView.setClickable(false);
            }
        }
        if(bottomAdView != null) {
            if (footData == null || footData.isEmpty()){
                bottomAdView.setVisibility(View.GONE);
                bottomAdView.setClickable(false);
            }else {
                bottomAdView.setVisibility(View.VISIBLE);
                bottomAdView.setAdDatas(footData);
                bottomAdView.setClickable(true);
            }
        }
    }

    /**
     * Plain holder for the featured-message views, with one instance per activity filled by
     * bindItemViews.
     */
    static class SpeakMessageHolder{
        public LoadableImageView avatarImage;
        public TextView tagView;
        public TextView titleView;
        public TextView messageView;
        public TextView timeView;
        public TextView loveCountView;
        public TextView commentCountView;
        public TextView readCountView;
        public LoadableImageView imageView;
        public ViewGroup headLayout;
        public View itemLayout;
    }
}
