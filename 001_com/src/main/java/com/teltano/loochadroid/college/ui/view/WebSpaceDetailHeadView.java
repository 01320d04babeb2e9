/*
 * Shows the header of a space-message detail page whose body is a web page. It inflates a layout
 * with a WebView, a progress bar and an action bar of praise, comment and share controls, and
 * installs a SpaceDetailPresenterImpl as its presenter. Its SpaceDetailView callbacks update those
 * widgets. onPrepare and the progress and visibility setters cover loading, and showDetail loads
 * the message's web link once and refreshes the praise and share counts from the realtime info.
 */
package com.teltano.loochadroid.college.ui.view;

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

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceMessage;
import com.teltano.loochadroid.cachebean.SpaceContent;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.SpaceDetailView;
import com.teltano.loochadroid.college.mvp.presenter.SpaceDetailPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.SpaceDetailPresenterImpl;
import com.teltano.loochadroid.http.HttpClient2;
import com.teltano.loochadroid.ui.ActSlidingFrame;

public class WebSpaceDetailHeadView extends DetailHeadBase<CacheSpaceMessage, SpaceDetailPresenter<CacheSpaceMessage, SpaceDetailView<CacheSpaceMessage>>> implements View.OnClickListener,SpaceDetailView<CacheSpaceMessage> {

	/**是否加载了url*/
	private boolean urlLoaded = false;

	public WebSpaceDetailHeadView(Context context) {
		super(context);
		init(context, null);
	}

	public WebSpaceDetailHeadView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public WebSpaceDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private TextView praiseText;
	protected WebView webView;
	private View commentView;
	private TextView shareText;
	private View actionBar;
	private ProgressBar progressBar;
	/**
	 * Every constructor calls this after super, so all three ways of building the view get the
	 * same widgets, click listeners and presenter.
	 */
	public void init(Context context, AttributeSet attrs) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_web_space_detail, this);
		webView = (WebView) view.findViewById(R.id.id_campus_activity_link_web);
		progressBar = (ProgressBar) view.findViewById(R.id.id_campus_activity_link_loading);
		actionBar = view.findViewById(R.id.id_line1);
		// The praise, comment and share controls are looked up inside the action bar, so their ids
		// only need to be unique within that bar.
		praiseText = (TextView) actionBar.findViewById(R.id.id_praise_txt);
		commentView = actionBar.findViewById(R.id.id_comment);
		shareText = (TextView) actionBar.findViewById(R.id.id_share_txt);


		praiseText.setOnClickListener(this);
		commentView.setOnClickListener(this);
		shareText.setOnClickListener(this);

		setPresenter(new SpaceDetailPresenterImpl());
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.id_praise_txt){
			resetAndLoad();
		}else if(id == R.id.id_comment){
			loadData();
		}else if(id == R.id.id_share_txt){
			selectPage(0);
		}
	}

	@Override
	public void onPrepare() {
		praiseText.setText(R.string.requesting);
	}

	@Override
	public void setLoadProgress(int progress) {
		progressBar.setProgress(progress);
	}

	@Override
	public View getNonVideoView() {
		return findViewById(R.id.nonVideoLayout);
	}

	@Override
	public ViewGroup getVideoRegionView() {
		return (ViewGroup) findViewById(R.id.videoLayout);
	}

	@Override
	public void setWebViewVisible(boolean visible) {
		if(visible){
			webView.setVisibility(VISIBLE);
		}else{
			webView.setVisibility(GONE);
		}
	}

	@Override
	public void setProgressVisible(boolean visible) {
		int visibility = visible ? View.VISIBLE : View.GONE;
		progressBar.setVisibility(visibility);
	}

	@Override
	public void showDetail(CacheSpaceMessage spaceMessage,boolean needRefreshCommentList) {
		if (spaceMessage != null) {
			// Only an ActSlidingFrame host gets a title menu. It is cleared first so that repeated
			// calls do not add the delete entry again, and delete is offered only when the
			// logged-in user owns the message.
			if(getContext() instanceof ActSlidingFrame){
				ActSlidingFrame actSlidingFrame = (ActSlidingFrame) getContext();
				actSlidingFrame.clearTitleMenu();
				if(AccountManager.isLoggedIn() && TextUtils.equals(AccountManager.getUserId(),spaceMessage.getOwner_id())){
					actSlidingFrame.addTitleMenu(R.id.id_delete,getContext().getString(R.string.delete), R.drawable.ic_delete,0);
				}
			}

			CacheRealtimeInfo realtimeInfo = spaceMessage.getRealtime_info();
			{
				// The content is cast to SpaceContent, so this view expects messages whose content
				// is of that type.
				String url = ((SpaceContent) spaceMessage.getMessage_content()).web_link;
				// With no link there is nothing to show, so the host is finished; this relies on
				// the context being an Activity.
				if(TextUtils.isEmpty(url)){
					((Activity)getContext()).finish();
				}else{
					// The flag latches after the first load, so later showDetail calls only
					// refresh the counts and do not reload the page.
					if(!urlLoaded){
						urlLoaded = true;
						webView.loadUrl(HttpClient2.buildUrl(url));
					}
					if (realtimeInfo != null) {
						// An already praised message makes the praise text unclickable so it
						// cannot be praised twice. The leading space separates the count from the
						// drawable set below.
						if (realtimeInfo.isCommended()) {
							praiseText.setClickable(false);
							praiseText.setText(" " + realtimeInfo.getCommended_count());
						} else {
							praiseText.setClickable(true);
							praiseText.setText(" " + realtimeInfo.getCommended_count());
						}
						praiseText.setCompoundDrawablesWithIntrinsicBounds(realtimeInfo.isCommended()?R.drawable.icon_new_praised:R.drawable.icon_new_praise,0,0,0);
						shareText.setText(" "+realtimeInfo.getShare_count());
					}
				}
			}


		}
	}
}
