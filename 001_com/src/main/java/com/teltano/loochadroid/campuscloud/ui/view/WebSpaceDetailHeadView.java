/*
 * Renders the header of a space message whose body is a web page: a WebView with a progress bar,
 * plus an action bar with praise, comment and share controls, backed by a MessageDetailPresenter5.
 * As a VideoPlayerView it supplies the web view and the video and non-video regions, and it reacts
 * to progress, playing and full-screen changes. showSpaceBase is where message data comes in. It
 * rebuilds the host activity's popup menu, loads the message's web link once, and on every later
 * call refreshes the praise and share counts.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.DetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.MessageDetailPresenter5;
import com.teltano.loochadroid.campuscloud.mvp.view.VideoPlayerView;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.ui.ActSlidingFrame;

public class WebSpaceDetailHeadView extends DetailHeadBase<CacheSpaceMessage,
        DetailPresenter<CacheSpaceMessage, VideoPlayerView<CacheSpaceMessage>>> implements View.OnClickListener, VideoPlayerView<CacheSpaceMessage> {


    protected WebView webView;
    private ProgressBar loadingBar;
    private View actionBar;
    private TextView praiseText;
    private View commentView;
    private TextView shareText;
    /**
     * Keeps the page from reloading when showSpaceBase is called again for the same view.
     */
    private boolean urlLoaded = false;

    public WebSpaceDetailHeadView(Context context) {
        super(context);
        initView(context, null);
    }

    public WebSpaceDetailHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public WebSpaceDetailHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Called from every constructor after super. Inflating with a root attaches the layout to this
     * view. The three action controls are looked up inside actionBar, and the presenter is set
     * last, once all views exist.
     */
    public void initView(Context context, AttributeSet attrs) {


        View view = LayoutInflater.from(context).inflate(R.layout.layout_web_space_detail, this);

        webView = (WebView) view.findViewById(R.id.id_campus_activity_link_web);

        loadingBar = (ProgressBar) view.findViewById(R.id.id_campus_activity_link_loading);

        actionBar = view.findViewById(R.id.id_line1);
        praiseText = (TextView) actionBar.findViewById(R.id.id_praise_txt);
        commentView = actionBar.findViewById(R.id.id_comment);
        shareText = (TextView) actionBar.findViewById(R.id.id_share_txt);

        praiseText.setOnClickListener(this);
        commentView.setOnClickListener(this);
        shareText.setOnClickListener(this);

        setPresenter(new MessageDetailPresenter5());

    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    /**
     * Dispatches on view id across the three controls given this listener in initView; any other
     * id does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_praise_txt) {
            hideLoading3();
        } else if (v.getId() == R.id.id_comment) {
            refreshData();
        } else if (v.getId() == R.id.id_share_txt) {
            shareMessage(1789);
        }
    }

    @Override
    public void onCancel() {

        praiseText.setText(R.string.requesting);
    }


    @Override
    public void setProgress(int newProgress) {
        loadingBar.setProgress(newProgress);
    }

    @Override
    public View getNonVideoView() {
        return findViewById(R.id.nonVideoLayout);
    }

    @Override
    public ViewGroup getVideoRegionView() {
        return (ViewGroup) findViewById(R.id.videoLayout);
    }

    /**
     * While not playing, GONE removes the web view from layout instead of only hiding it.
     */
    @Override
    public void setPlaying(boolean playing) {
        if (playing) {
            webView.setVisibility(VISIBLE);
        } else {
            webView.setVisibility(GONE);
        }
    }

    /**
     * Entering full screen shows the loading bar, and leaving it removes the bar with GONE.
     */
    @Override
    public void setFullScreen(boolean full) {
        int flag = full ? VISIBLE : GONE;
        loadingBar.setVisibility(flag);
    }

    @Override
    public void showSpaceBase(CacheSpaceMessage cacheRankMessage, boolean flag) {
        // A null message leaves everything as it is.
        if (cacheRankMessage == null) {
            return;
        }
        // Popup items are rebuilt only when the host is an ActSlidingFrame. Clearing first keeps
        // repeated calls from stacking duplicate entries.
        if (getContext() instanceof ActSlidingFrame) {
            ActSlidingFrame activity = (ActSlidingFrame) getContext();
            activity.clearPopupItems();
            // The collection entry appears only for a logged-in user. It is labelled collected or
            // collect according to the presenter's record for this message id.
            if (LoochaCookie.isLoggedIn()) {
                if (getPresenter().isCollected(cacheRankMessage.getMessage_id())) {
                    activity.addPopupStyledItem(R.id.id_collection, getContext().getString(R.string.str_collected),
                            R.drawable.ic_collection, 0, -1, true);
                } else {
                    activity.addPopupStyledItem(R.id.id_collection, getContext().getString(R.string.str_collection),
                            R.drawable.ic_collection, 0, -1, true);
                }
            }
            // Delete is offered only when the logged-in user id equals the message's owner id.
            if (LoochaCookie.isLoggedIn() && TextUtils.equals(LoochaCookie.getLoochaUserId(), cacheRankMessage.getOwner_id())) {
                activity.addPopupIconItem(R.id.id_delete, getContext().getString(R.string.delete), R.drawable.ic_delete, 0);
            }
        }

        CacheRealtimeInfo info = cacheRankMessage.getRealtime_info();
        // Without realtime info, the page is not loaded and the counts are not touched.
        if (info != null) {
            SpaceContent content = cacheRankMessage.getMessage_content();
            String link = content.web_link;
            // An empty or null link closes the host, which is cast to Activity here whether or not
            // the ActSlidingFrame check above matched.
            if (TextUtils.isEmpty(link)) {
                ((Activity) getContext()).finish();
            } else {
                // urlLoaded makes every later call skip loading, so later calls only refresh the
                // counts below.
                if (!urlLoaded) {
                    urlLoaded = true;
                    webView.loadUrl(HttpClient2.buildUrl(link));
                }
                if (info != null) {
                    // Praising is disabled once the user has praised, and the count is shown
                    // either way. The leading space separates the number from the left icon, which
                    // switches between the praised and not-praised images.
                    if (info.isCommended()) {
                        praiseText.setClickable(false);
                        praiseText.setText(" " + info.getCommended_count());
                    } else {
                        praiseText.setClickable(true);
                        praiseText.setText(" " + info.getCommended_count());
                    }
                    praiseText.setCompoundDrawablesWithIntrinsicBounds(
                            info.isCommended() ? R.drawable.icon_new_praised
                                    : R.drawable.icon_new_praise, 0, 0, 0);
                    shareText.setText(" " + info.getShare_count());
                }
            }
        }
    }
}
