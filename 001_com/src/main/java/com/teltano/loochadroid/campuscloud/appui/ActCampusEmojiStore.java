/*
 * Lists downloadable emoji packs from a database cursor under an ad header, with pull-to-refresh
 * from both ends. createPullRefreshView builds the list, the header and an adapter with no cursor.
 * The presenter later supplies rows through swapEmojiCursor and ad items through showEmojiItems.
 * Each bound row records its pack's zip URL and shows either a download button or, while
 * DownloadManager reports it downloading, a progress ring. clearEmojiSelection removes every
 * recorded URL from DownloadManager. Clicks on a row go to the presenter, while download-button
 * clicks go to the inherited adapter handler.
 */
package com.teltano.loochadroid.campuscloud.appui;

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
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewSelectPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.CampusEmojiListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmojiCursorView;
import com.teltano.loochadroid.campuscloud.ui.adapter.EmojiDownloadAdapter;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.DownloadDispatcher;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.List;

/**
 * Description : 表情仓库界面
 *
 */

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusEmojiStore extends ActSlidingPullToRefreshListView<ViewSelectPresenter<EmojiCursorView>,ListView> implements  EmojiCursorView {

    /**
     * Cursor adapter whose rows each show one emoji pack. It reads and writes downloadingUrls and
     * downloadProgress and reuses the click handling inherited from EmojiDownloadAdapter.
     */
    class EmojiCursorAdapter extends EmojiDownloadAdapter{

        public EmojiCursorAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            EmojiDownloadHolder holder = (EmojiDownloadHolder)view.getTag();
            // Each bind rebuilds a fresh CacheEmojisDetail from the current cursor row. Its zip
            // file source is the key for download status, progress and cleanup.
            CacheEmojisDetail emojisDetail = new CacheEmojisDetail();
            emojisDetail.fromCursor(cursor);
            String url = emojisDetail.zipFileSrc;
            holder.url = url;
            // Each bound URL is stored once, so clearEmojiSelection can later remove all of them
            // from DownloadManager.
            if(!downloadingUrls.contains(url))
                downloadingUrls.add(url);
            holder.titleView.setText(emojisDetail.name);
            holder.contentView.setText(emojisDetail.desc);
            holder.photoView.load(emojisDetail.icon);
            // Rows are recycled, so progress and visibility are reset here before the download
            // state below sets them again.
            holder.progressBar.setProgress(0);
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            if(!emojisDetail.getResDownloaded()){
                holder.actionButton.setBackgroundResource(R.drawable.button_emoji_listing_no_download);
                holder.actionButton.setText(getString(R.string.download_cover));
            }else {
                holder.actionButton.setBackgroundResource(R.drawable.button_emoji_listing_download);
                holder.actionButton.setText(getString(R.string.str_has_download));
            }
            // 604800000 ms is 7 × 24 × 3600 × 1000, or seven days. A pack updated three days ago
            // shows the badge, and one updated eight days ago hides it.
            long updateTime = System.currentTimeMillis()-emojisDetail.getTime();
            if(updateTime <= 604800000L)
                holder.imageView.setVisibility(View.VISIBLE);
            else
                holder.imageView.setVisibility(View.INVISIBLE);
            // An item that is downloading swaps its button for the progress ring. The ring starts
            // at 0 until downloadProgress has a value for the URL.
            if(DownloadManager.getInstance().getStatus(url) == DownloadManager.DownloadStatus.STATUS_DOWNLOADING){
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                if(downloadProgress.containsKey(url)) {
                    holder.progressBar.setProgress(downloadProgress.get(url));
                }else{
                    holder.progressBar.setProgress(0);
                }
            }
            // The holder is registered with DownloadDispatcher on each bind. The button carries
            // the holder and the detail in its tags so the inherited click handler can find them.
            DownloadDispatcher.getInstance().addObserver(holder);
            holder.actionButton.setTag(R.id.id_holder,holder);
            holder.actionButton.setTag(R.id.cache_element, emojisDetail);
            holder.actionButton.setOnClickListener(this);
            // A row click carries the same detail in the row's tag and reaches the presenter
            // through onClick below.
            view.setTag(R.id.cache_element, emojisDetail);
            view.setOnClickListener(this);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The superclass inflates the row layout. The holder is attached here once per new
            // view, so bindView can read it back from the tag.
            View convertView = super.newView(context, cursor, parent);
            EmojiDownloadHolder holder = new EmojiDownloadHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.id_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.id_content);
            holder.photoView = (LoadableImageView) convertView.findViewById(R.id.id_load_image);
            holder.actionButton = (Button) convertView.findViewById(R.id.id_download);
            holder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.id_downloading_progress);
            holder.imageView = (ImageView)convertView.findViewById(R.id.id_logo);
            holder.imageView.bringToFront();
            convertView.setTag(holder);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // The download button logs a statistics event and defers to EmojiDownloadAdapter. Any
            // other click, such as a whole row, goes to the presenter's selectView.
            if(v.getId() == R.id.id_download){
                StatisticsAgentUtil.onEvent(ActCampusEmojiStore.this,"E_11_1_2");
                super.onClick(v);
            }else{
                getPresenter().selectView(v);
            }
        }
    }

    private EmojiCursorAdapter cursorAdapter = null;

    private AdViewNew adView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle(R.string.str_honorary_emoji);
        addPopupTextItem(R.id.id_setting,this.getString(R.string.str_settings));
        this.setPresenter(new CampusEmojiListPresenter());
	}

	@Override
	public String getPageId() {
		return "P_11_1";
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		return PullToRefreshBase.Mode.BOTH;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		PullToRefreshBase<ListView> emojiRefresh = (PullToRefreshListView) findViewById(R.id.id_china_telecom_passwd_list);
		View emojiHead = LayoutInflater.from(this).inflate(R.layout.layout_campus_emoji_listing_adview,null);
        // The adapter starts without a cursor, so the list stays empty until the presenter calls
        // swapEmojiCursor.
        cursorAdapter = new EmojiCursorAdapter(this,R.layout.layout_campus_expression_listing_infos,null);
        adView = (AdViewNew)emojiHead.findViewById(R.id.id_ad_view);
        adView.setPagerNumberVisible(false);
        adView.setScale(0.375f);
		emojiRefresh.getRefreshableView().setPadding(0, 0, 0, 0);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		emojiRefresh.getRefreshableView().addHeaderView(emojiHead);
		emojiRefresh.getRefreshableView().setSelector(R.drawable.transparent);
		emojiRefresh.getRefreshableView().setAdapter(cursorAdapter);
		return emojiRefresh;
	}

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_campus_emoji_listing;
    }

    @Override
    public void swapEmojiCursor(Cursor cursor) {
        // changeCursor also closes the previous cursor. This requires createPullRefreshView to
        // have built the adapter first.
        cursorAdapter.changeCursor(cursor);
    }

    @Override
    public void showEmojiItems(List<CacheEmojisDetail> cacheEmojisDetails) {
        // A null or empty list leaves the ad header as it was.
        if(cacheEmojisDetails != null && !cacheEmojisDetails.isEmpty() && adView != null){
            adView.setAdvPosition(ConvertUtil.stringToInt("20"));
            adView.setAdDatas(cacheEmojisDetails);
        }
    }

    @Override
    public void onItemSelected(int position) {
        getPresenter().selectIndex(position);
    }

    @Override
    public void clearEmojiSelection() {
        // Removes from DownloadManager each URL that bindView recorded, whether or not that pack
        // is still downloading.
        if(cursorAdapter != null && cursorAdapter.downloadingUrls != null){
            for(int i = 0; i < cursorAdapter.downloadingUrls.size(); i++){
               DownloadManager.getInstance().remove(cursorAdapter.downloadingUrls.get(i));
            }
        }
    }
}
