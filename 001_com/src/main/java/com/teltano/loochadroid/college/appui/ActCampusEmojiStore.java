/*
 * Runs the emoji store screen: a pull-to-refresh list whose rows come from a cursor the presenter
 * pushes in, with an ad banner as the list header. Each row is bound from a CacheEmojisDetail read
 * off the cursor and shows a download button or a progress ring, depending on what DownloadManager
 * reports for that row's zip address. Every bound address is collected in the adapter's
 * downloadUrls, so updateDownloadTasks can later drop all of them from DownloadManager. Clicks on
 * the download button go to the adapter's base class, and clicks elsewhere on the row go to the
 * presenter.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.AdView;
import com.teltano.loochadroid.college.mvp.view.CampusEmojiStoreView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.MvpPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.AdPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.EmojiStorePresenter;
import com.teltano.loochadroid.college.ui.adapter.CursorListAdapter;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.model.server.campus.Advertise;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.DownloadDispatcher;

import java.util.List;

@ActivityConfig(needLogin = true)
public class ActCampusEmojiStore extends ActSlidingPullToRefreshListView<MvpPresenter<CampusEmojiStoreView>,ListView> implements CampusEmojiStoreView {
	/**
	 * Created in createRefreshView, so it stays null until the refresh view is built;
	 * updateDownloadTasks checks for that.
	 */
	private EmojiAdapter adapter = null;
	private AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.personal_message_edit_face);
		addPopupTextItem(R.id.id_setting, getString(R.string.str_setting));
		attachPresenter(new EmojiStorePresenter());
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createRefreshView() {
		PullToRefreshListView mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.id_china_telecom_passwd_list);
		// The header is inflated with no parent because ListView.addHeaderView attaches it below.
		View header = LayoutInflater.from(ActCampusEmojiStore.this).inflate(R.layout.layout_campus_emoji_listing_adview, null);
		// The adapter starts with a null cursor and shows no rows until setEmojiCursor hands it
		// one.
		adapter = new EmojiAdapter(ActCampusEmojiStore.this, R.layout.layout_campus_expression_listing_infos, null);
		adView = (AdView)header.findViewById(R.id.id_ad_view);
		adView.setPagerNumberVisible(false);
		// Fixes the banner's size relative to its width, with the pager number hidden.
		adView.setScale(0.375f);
		adView.setPresenter(new AdPresenter());
		mPullToRefreshListView.getRefreshableView().setPadding(0,0,0,0);
		mPullToRefreshListView.getRefreshableView().addHeaderView(header);
		mPullToRefreshListView.getRefreshableView().setSelector(R.drawable.transparent);
		mPullToRefreshListView.getRefreshableView().setAdapter(adapter);
		return mPullToRefreshListView;
	}

	@Override
	protected int getBodyLayout() {
		return R.layout.layout_campus_emoji_listing;
	}

	@Override
	public void setEmojiCursor(Cursor cursor) {
		adapter.setCursor(cursor);
	}

	@Override
	public void onItemSelected(int location) {
		getPresenter().handleTitleButtonClick(location);
	}

	@Override
	public void showAds(List<Advertise> list){
		// A null or empty list leaves whatever ads were shown before.
		if(list!=null && !list.isEmpty() && adView!=null){
			adView.setAdList(list);
		}
	}

	/**
	 * List adapter whose row views are recycled, so bindItem resets every visible state on each
	 * bind rather than relying on what the view held before.
	 */
	public class EmojiAdapter extends CursorListAdapter {
		public EmojiAdapter(Context context, int layout, Cursor c) {
			super(context, layout, c);
		}

		@Override
		public void bindItem(View view, Context context, Cursor cursor) {
			CursorListAdapterHolder holder = (CursorListAdapterHolder) view.getTag();
			CacheEmojisDetail detail = new CacheEmojisDetail();
			detail.fromCursor(cursor);
			String address = detail.zipFileSrc;
			holder.url = address;
			// The contains check keeps an address listed once, however many times its row is
			// rebound while scrolling.
			if(!downloadUrls.contains(address)){
				downloadUrls.add(address);
			}

			holder.titleView.setText(detail.name);
			holder.contentView.setText(detail.desc);
			holder.iconView.loadImage(detail.icon);
			// The ring is reset to zero and hidden and the button shown first, so a recycled view
			// never keeps another row's download state.
			holder.progressBar.setProgress(0);

			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			if(!detail.getResDownloaded()){
				holder.downloadButton.setBackgroundResource(R.drawable.button_emoji_listing_no_download);
				holder.downloadButton.setText(getString(R.string.download_cover));
			}else{
				holder.downloadButton.setBackgroundResource(R.drawable.button_emoji_listing_download);
				holder.downloadButton.setText(getString(R.string.str_has_download));
			}
			// show the "new" logo for items from the last seven days
			long time = System.currentTimeMillis();
			// Seven days is 7*24*3600*1000 = 604,800,000 ms, which still fits in an int; a time in
			// the future gives a negative difference and also counts as new.
			if(time - detail.getTime() <= 7 * 24 * 3600 * 1000){
				holder.newLogo.setVisibility(View.VISIBLE);
			}else{
				holder.newLogo.setVisibility(View.INVISIBLE);
			}

			// The live status overrides the button state set above, so a row that is downloading
			// shows only the ring.
			DownloadManager.DownloadStatus status = DownloadManager.getInstance().getStatus(address);
			if(status == DownloadManager.DownloadStatus.STATUS_DOWNLOADING){
				holder.downloadButton.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				// With no progress recorded yet for the address, the ring stays at zero.
				if(downloadProgress.containsKey(address)){
					holder.progressBar.setProgress(downloadProgress.get(address));
				}else{
					holder.progressBar.setProgress(0);
				}
			}

			// The holder is registered as a download observer on every bind, keyed to the url
			// stored in it just above.
			DownloadDispatcher.getInstance().addObserver(holder);
			// The click handler reads the holder and the detail back from these tags to know which
			// row and which package was tapped.
			holder.downloadButton.setTag(R.id.id_holder, holder);
			holder.downloadButton.setTag(R.id.cache_element, detail);
			holder.downloadButton.setOnClickListener(this);

			// The row itself carries the detail so the presenter's item click can tell which emoji
			// was chosen.
			view.setTag(R.id.cache_element, detail);
			view.setOnClickListener(this);
		}

		@Override
		public View createItem(Context context, Cursor cursor, ViewGroup parent) {
			View view = super.createItem(context, cursor, parent);
			CursorListAdapterHolder holder = new CursorListAdapterHolder();
			holder.titleView = (TextView) view.findViewById(R.id.id_title);
			holder.contentView = (TextView) view.findViewById(R.id.id_content);
			holder.iconView = (LoadableImageView) view.findViewById(R.id.id_load_image);
			holder.downloadButton = (Button) view.findViewById(R.id.id_download);
			holder.progressBar = (CircleProgressBar) view.findViewById(R.id.id_downloading_progress);
			holder.newLogo = (ImageView) view.findViewById(R.id.id_logo);
			// Keeps the "new" badge drawn above the row's other children.
			holder.newLogo.bringToFront();
			view.setTag(holder);
			return view;
		}

		@Override
		public void onClick(View v) {
			// The download button shares this listener with the whole row, so the view id decides
			// which path the click takes.
			if(v.getId() == R.id.id_download){
				super.onClick(v);
			}else{
				getPresenter().handleItemClick(v);
			}
		}
	}

	@Override
	public void updateDownloadTasks() {
		// Removes every address ever bound in this screen from DownloadManager, not only those of
		// the rows on screen.
		if(adapter != null && adapter.downloadUrls != null){
			for(int i = 0; i < adapter.downloadUrls.size(); i++){
				DownloadManager.getInstance().remove(adapter.downloadUrls.get(i));
			}
		}
	}
}
