/*
 * Lists emoji packs from a database cursor under a header that holds ads, a recommendation view
 * and a "more" link. The list refreshes only by pulling from the top and shows at most three rows.
 * createPullRefreshView builds the list, header and adapter. The recommendation view's presenter
 * is then joined to this screen's presenter in onCreate. Header and row clicks go to the
 * presenter's selectView, except download-button clicks, which go to the inherited adapter
 * handler. Bound zip URLs are recorded so that clearEmojiSelection can remove them from
 * DownloadManager.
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
import com.teltano.loochadroid.campuscloud.appui.view.RecommodHonoraryHeadView;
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
public class ActCampusEmojiStoreWithHonorary extends ActSlidingPullToRefreshListView<ViewSelectPresenter<EmojiCursorView>,ListView> implements View.OnClickListener, EmojiCursorView {

    /**
     * Cursor adapter for pack rows. It reads and writes downloadingUrls and downloadProgress and
     * reuses the click handling inherited from EmojiDownloadAdapter.
     */
    class HonoraryEmojiCursorAdapter extends EmojiDownloadAdapter{

        public HonoraryEmojiCursorAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            EmojiDownloadHolder holder = (EmojiDownloadHolder)view.getTag();
            CacheEmojisDetail emojisDetail = new CacheEmojisDetail();
            // The current cursor row is copied into a fresh detail object. Its zip file source is
            // the key for download status, progress and cleanup.
            emojisDetail.fromCursor(cursor);
            String url = emojisDetail.zipFileSrc;
            holder.url = url;
            // Each URL is stored once, and only URLs of rows actually bound are ever recorded
            // here.
            if(!downloadingUrls.contains(url))
                downloadingUrls.add(url);
            holder.titleView.setText(emojisDetail.name);
            holder.contentView.setText(emojisDetail.desc);
            holder.photoView.load(emojisDetail.icon);
            // Recycled rows may still show a previous row's progress or ring, so both are reset
            // before the download state is applied.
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
            // 604800000 ms is seven days (7 × 24 × 3600 × 1000). A pack updated six days ago shows
            // the badge, and one updated ten days ago does not.
            long updateTime = System.currentTimeMillis()-emojisDetail.getTime();
            if(updateTime <= 604800000L)
                holder.imageView.setVisibility(View.VISIBLE);
            else
                holder.imageView.setVisibility(View.INVISIBLE);
            // While DownloadManager reports this URL as downloading, the ring replaces the button.
            // It shows the stored progress, or 0 if none has arrived yet.
            if(DownloadManager.getInstance().getStatus(url) == DownloadManager.DownloadStatus.STATUS_DOWNLOADING){
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                if(downloadProgress.containsKey(url)) {
                    holder.progressBar.setProgress(downloadProgress.get(url));
                }else{
                    holder.progressBar.setProgress(0);
                }
            }
            // Registers the holder with DownloadDispatcher on each bind. The button's tags give
            // the inherited click handler the holder and the detail.
            DownloadDispatcher.getInstance().addObserver(holder);
            holder.actionButton.setTag(R.id.id_holder,holder);
            holder.actionButton.setTag(R.id.cache_element, emojisDetail);
            holder.actionButton.setOnClickListener(this);
            // Row clicks carry the detail in the row's tag and fall through to the presenter in
            // onClick below.
            view.setTag(R.id.cache_element, emojisDetail);
            view.setOnClickListener(this);
        }

        @Override
        public int getCount() {
            // Caps the list at three rows whatever the cursor holds. A cursor with 5 rows shows 3,
            // and one with 2 rows shows 2.
            return Math.min(super.getCount(),3);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The superclass inflates the row layout. The holder is attached once per new view so
            // bindView can fetch it from the tag.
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
            // The download button logs a statistics event and defers to EmojiDownloadAdapter. Row
            // clicks go to the presenter's selectView.
            if(v.getId() == R.id.id_download){
                StatisticsAgentUtil.onEvent(ActCampusEmojiStoreWithHonorary.this, "E_11_1_2");
                super.onClick(v);
            }else{
                getPresenter().selectView(v);
            }
        }
    }

    private RecommodHonoraryHeadView honoraryHead;
    private HonoraryEmojiCursorAdapter cursorAdapter = null;
    private AdViewNew adView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle(R.string.str_honorary_emoji);
        addPopupTextItem(R.id.id_help,this.getString(R.string.help));
        this.setPresenter(new CampusEmojiListPresenter());
        // honoraryHead is assigned only in createPullRefreshView, so the sub-presenter is added
        // only if that method has run by this point.
        if(honoraryHead!=null){
            getPresenter().addSubPresenter(honoraryHead.getPresenter());
        }
	}

	@Override
	public String getPageId() {
		return "P_32_1";
	}

	@Override
	protected PullToRefreshBase.Mode getRefreshMode() {
		// Refresh works only by pulling from the top. Together with the three-row cap, there is no
		// loading of further pages from the bottom.
		return PullToRefreshBase.Mode.PULL_FROM_START;
	}

	@Override
	protected PullToRefreshBase<ListView> createPullRefreshView() {
		PullToRefreshBase<ListView> emojiRefresh = (PullToRefreshListView) findViewById(R.id.id_china_telecom_passwd_list);
		View emojiHead = LayoutInflater.from(this).inflate(R.layout.layout_campus_emoji_listing_adview_new,null);
        // The adapter starts without a cursor, so the list stays empty until swapEmojiCursor is
        // called.
        cursorAdapter = new HonoraryEmojiCursorAdapter(this,R.layout.layout_campus_expression_listing_infos,null);
        adView = (AdViewNew)emojiHead.findViewById(R.id.id_ad_view);
        adView.setPagerNumberVisible(false);
        adView.setScale(0.375f);
        honoraryHead = (RecommodHonoraryHeadView)emojiHead.findViewById(R.id.id_recommod_honorary);
        // The "more" link is handled by this activity's onClick, which forwards it to the
        // presenter.
        emojiHead.findViewById(R.id.id_more_emoji).setOnClickListener(this);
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
    public void onClick(View v) {
        // Header clicks, such as the "more" link, are passed to the presenter as the clicked view.
        getPresenter().selectView(v);
    }

    @Override
    public void swapEmojiCursor(Cursor cursor) {
        // changeCursor closes the previous cursor. This relies on createPullRefreshView having
        // created the adapter.
        cursorAdapter.changeCursor(cursor);
    }

    @Override
    public void showEmojiItems(List<CacheEmojisDetail> cacheEmojisDetails) {
        // A null or empty list leaves the ad header unchanged.
        if(cacheEmojisDetails != null && !cacheEmojisDetails.isEmpty() && adView != null){
            adView.setAdvPosition(ConvertUtil.stringToInt("20"));
            adView.setAdDatas(cacheEmojisDetails);
        }
    }

    @Override
    public void clearEmojiSelection() {
        if(cursorAdapter != null && cursorAdapter.downloadingUrls != null){
            // Removes from DownloadManager every URL recorded by bindView, whether or not its
            // download is still running.
            for(int i = 0; i < cursorAdapter.downloadingUrls.size(); i++){
                DownloadManager.getInstance().remove(cursorAdapter.downloadingUrls.get(i));
            }
        }
    }

    @Override
    public void onItemSelected(int position) {
        getPresenter().selectIndex(position);
    }
}
