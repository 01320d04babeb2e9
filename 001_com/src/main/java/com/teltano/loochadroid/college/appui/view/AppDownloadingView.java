/*
 * Shows one app entry (icon, name and description) with a circular download progress ring, and
 * forwards data and taps to an AppDownloadingPresenterImpl. setAppInfo and setLocation hand their
 * values to the presenter, which reports back through onProgress and onStatusChanged. The ring is
 * made visible on each progress update and hidden for status 0 or 1; other statuses leave its
 * visibility unchanged.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.mvp.view.IAppDownloadingView;
import com.teltano.loochadroid.college.mvp.presenter.AppDownloadingPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.AppDownloadingPresenterImpl;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.model.server.campus.AppInfo;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.utils.ads.LocationInfo;

public class AppDownloadingView extends BaseLayout<AppDownloadingPresenter<IAppDownloadingView>> implements IAppDownloadingView,View.OnClickListener {

	private CircleProgressBar progressBar;
	private LoadableImageView logoImage;
	private TextView nameText;
	private TextView descText;
	public AppDownloadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public AppDownloadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public AppDownloadingView(Context context) {
		super(context);
		initView(context,null);
	}

	private void initView(Context context, AttributeSet attrs){
		// With this view as root, inflate attaches the layout and returns this view itself, so the
		// id and click listener below apply to the whole entry.
		View view = inflate(context, R.layout.layout_little_friend_head_item, this);
		setPresenter(new AppDownloadingPresenterImpl());
		view.setOnClickListener(this);
		view.setId(R.id.id_root);
		progressBar = (CircleProgressBar) view.findViewById(R.id.id_downloading_progress);
		logoImage = (LoadableImageView) view.findViewById(R.id.id_logo);
		nameText = (TextView) view.findViewById(R.id.id_game_name);
		descText = (TextView) view.findViewById(R.id.id_game_desc);
	}

	/**
	 * appInfo must be non-null. The presenter receives it before any text is set, and an empty
	 * icon, name or description leaves what the view already showed.
	 */
	public void setAppInfo(AppInfo appInfo){
		getPresenter().setAppInfo(appInfo);
		if(!TextUtils.isEmpty(appInfo.icon)){
			logoImage.load(appInfo.icon);
		}
		if(!TextUtils.isEmpty(appInfo.name)){
			nameText.setText(appInfo.name);
		}
		if(!TextUtils.isEmpty(appInfo.desc)){
			descText.setText(appInfo.desc);
		}
	}

	public void setLocation(LocationInfo locationInfo){
		getPresenter().setLocation(locationInfo);
	}

	@Override
	public void onProgress(int progress, int total) {
		// total is not used; progress is passed as is, so it must already be on the ring's own
		// scale.
		progressBar.setVisibility(VISIBLE);
		progressBar.setProgress(progress);
	}

	@Override
	public void onClick(View view) {
		// The id was assigned in initView so that this check matches taps on the entry.
		if(view.getId() == R.id.id_root){
			getPresenter().onAppClicked();
		}
	}

	@Override
	public void onStatusChanged(int status) {
		if(status == 0 || status == 1){
			progressBar.setVisibility(GONE);
		}
	}
}
