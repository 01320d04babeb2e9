/*
 * Shows a footer bar for one space item in a photo gallery, with like and comment counts and a
 * download button. Each constructor inflates the layout, points the three buttons at this view's
 * onClick and installs a SpaceCommentPresenter, so the bar is ready as soon as it is built. Data
 * arrives through the ContactView contract in showSpaceBase, which refreshes the like icon and
 * both counts. Each click records a statistics event, then calls an inherited hook or the download
 * listener.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheRealtimeInfo;
import com.teltano.loochadroid.cachebean.CacheSpaceBase;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SpaceBasePresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.SpaceCommentPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.ContactView;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

public class PhotoGalleryFootBarForSpaceMessage extends DetailHeadBase<CacheSpaceBase, SpaceBasePresenter<CacheSpaceBase, ContactView<CacheSpaceBase>>>
		implements View.OnClickListener, ContactView<CacheSpaceBase> {
	private View preferView, commentView, downloadView;
	private TextView preferCountView, commentCountView;
	private DownloadImageClickListener downloadListener;

	public PhotoGalleryFootBarForSpaceMessage(Context context) {
		super(context);
		initView(context);
	}

	public PhotoGalleryFootBarForSpaceMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public PhotoGalleryFootBarForSpaceMessage(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public void initView(Context context) {
		// Runs from every constructor, so the layout, click wiring and presenter exist before any
		// other method is called.
		inflate(context, R.layout.layout_photo_gallery_foot_bar_for_space_message, this);
		preferView = findViewById(R.id.ic_img_prefer);
		preferCountView = (TextView) findViewById(R.id.ic_img_prefer_num);
		commentView = findViewById(R.id.ic_img_comment);
		commentCountView = (TextView) findViewById(R.id.ic_img_comment_num);
		downloadView = findViewById(R.id.ic_img_download);
		downloadView.setOnClickListener(this);

		preferView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		setPresenter(new SpaceCommentPresenter());
	}

	/**
	 * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the download
	 * button alone.
	 */
	public void setDownLoadVisiable(int visibility) {
		downloadView.setVisibility(visibility);
	}

	@Override
	public void showSpaceBase(CacheSpaceBase data, boolean fadeInNewItems) {
		// Null data, or data without realtime info, leaves the icons and counts as they were.
		if (data != null) {
			CacheRealtimeInfo realtime_info = data.getRealtime_info();
			if (realtime_info != null) {
				// An item already liked gets the selected icon and a like button that cannot be
				// clicked, so it cannot be liked again from this bar. Otherwise the unselected
				// icon returns and the button becomes clickable.
				if (realtime_info.isCommended()) {
					preferView.setClickable(false);
					preferCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photowall_praise_select, 0, 0, 0);
				} else {
					preferView.setClickable(true);
					preferCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photowall_praise_unselect, 0, 0, 0);
				}
				preferCountView.setText(String.valueOf(realtime_info.getCommended_count()));
				commentCountView.setText(String.valueOf(realtime_info.getComment_count()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch logs its own event first; the like and comment branches then hand off to
		// methods inherited from DetailHeadBase.
		if (v.getId() == R.id.ic_img_prefer) {
			StatisticsAgentUtil.onEvent(getContext(), "E_24_5_1");
			hideLoading3();
		} else if (v.getId() == R.id.ic_img_comment) {
			StatisticsAgentUtil.onEvent(getContext(), "E_24_5_2");
			refreshData();
		} else if (v.getId() == R.id.ic_img_download) {
			// With no listener set, a download click does nothing and logs no event.
			if (downloadListener != null) {
				StatisticsAgentUtil.onEvent(getContext(), "E_24_5_3");
				downloadListener.onDownloadClicked();
			}
		}
	}

	@Override
	public void onCancel() {
		// Puts the requesting string, in small text, where the like count was; it stays until
		// showSpaceBase next writes the count.
		String strHintHtml = "<small>" + getResources().getString(R.string.requesting) + "</small>";
		preferCountView.setText(Html.fromHtml(strHintHtml));
	}

	public void setOnDownloadImageClickListener(DownloadImageClickListener downloadImageClickListener) {
		this.downloadListener = downloadImageClickListener;
	}

	public interface DownloadImageClickListener {
		public void onDownloadClicked();
	}

}
