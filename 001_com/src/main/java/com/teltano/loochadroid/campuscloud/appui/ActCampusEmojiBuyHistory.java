/*
 * Lists the emoji packs the user has bought, in a pull-to-refresh list that can be pulled from
 * both ends. createPullRefreshView installs a PagedDataPresenter and builds the adapter, which
 * starts with no cursor. The presenter later delivers rows through swapAdapterCursor. For each
 * row, bindView reads a CacheEmojisDetail and shows a download or downloaded button, or a progress
 * ring while DownloadManager reports the zip as downloading. It also registers the row holder with
 * DownloadDispatcher and records it in holders, which getSelectedItems returns.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.SimpleListPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.PagedDataPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.CampusCategoryView;
import com.teltano.loochadroid.campuscloud.ui.adapter.EmojiDownloadAdapter;
import com.teltano.loochadroid.campuscloud.ui.adapter.EmojiDownloadAdapter.EmojiDownloadHolder;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.DownloadDispatcher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;

import java.util.ArrayList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusEmojiBuyHistory extends ActSlidingPullToRefreshListView<SimpleListPresenter<CampusCategoryView>, ListView> implements CampusCategoryView {

    /**
     * Null until createPullRefreshView builds it, so swapAdapterCursor must not be called before
     * then.
     */
    private EmojiBuyHistoryAdapter adapter = null;
    /**
     * bindView appends its holder only once, so a recycled holder shows up a single time.
     * getSelectedItems returns this whole list.
     */
    List<EmojiDownloadHolder> holders;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created only after super.onCreate returns, so bindView must not run before this point.
        holders=new ArrayList<EmojiDownloadHolder>();
        setTitleResource(R.string.str_buy_history);
    }

    @Override
    public String getPageId() {
        return "P_11_4";
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        // BOTH lets the list be pulled at the top and at the bottom.
        return PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected PullToRefreshBase<ListView> createPullRefreshView() {
        // Building the list view is also where the presenter gets installed.
        setPresenter(new PagedDataPresenter());
        // An empty header view with no content that adds no height of its own, placed above the
        // rows.
        View view=new View(this);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        // Found in the layout from getBodyLayoutId, so that body has to be inflated before this
        // runs.
        final PullToRefreshListView listView = (PullToRefreshListView) this.findViewById(R.id.id_china_telecom_passwd_list);
        // Starts with no cursor; rows appear once swapAdapterCursor supplies one.
        adapter = new EmojiBuyHistoryAdapter(this, R.layout.layout_campus_emoji_buy_history_item, null);
        listView.getRefreshableView().addHeaderView(view);
        listView.getRefreshableView().setPadding(0,0,0,0);
        listView.getRefreshableView().setSelector(R.drawable.transparent);
        listView.getRefreshableView().setAdapter(adapter);

        return listView;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.layout_campus_emoji_listing;
    }

    @Override
    public void swapAdapterCursor(Cursor c) {
        // changeCursor closes the previous cursor, and a null cursor clears the rows.
        adapter.changeCursor(c);
    }

    @Override
    public List<EmojiDownloadHolder> getSelectedItems() {
        return holders;
    }

    class EmojiBuyHistoryAdapter extends EmojiDownloadAdapter {
        public EmojiBuyHistoryAdapter(Context context, int layout, Cursor c) {
            super(context, layout, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder was attached as the tag in newView, so every row view passed in here
            // carries one.
            EmojiDownloadHolder holder = (EmojiDownloadHolder) view.getTag();
            // A fresh CacheEmojisDetail is filled from the cursor's current row on each bind.
            CacheEmojisDetail emoji = new CacheEmojisDetail();
            emoji.fromCursor(cursor);

            // The zip URL is the download key. downloadingUrls keeps each key once, and holder.url is
            // rebound on every row reuse.
            String key=emoji.zipFileSrc;
            holder.url=key;
            if (!downloadingUrls.contains(key)) {
               downloadingUrls.add(key);
            }
            holder.titleView.setText(emoji.name);
            holder.photoView.load(emoji.icon);
            // Rows are reused, so progress and visibility are reset on each bind before the state
            // checks below.
            holder.progressBar.setProgress(0);

            holder.actionButton.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            // Not downloaded shows the download label, and downloaded shows the has-downloaded
            // label with the other background.
            if(!emoji.getResDownloaded()){
                holder.actionButton.setBackgroundResource(R.drawable.button_emoji_listing_no_download);
                holder.actionButton.setText(getString(R.string.download_cover));
            }else{
                holder.actionButton.setBackgroundResource(R.drawable.button_emoji_listing_download);
                holder.actionButton.setText(getString(R.string.str_has_download));
            }
            // While a download runs, the button is hidden and the progress shows the last value in
            // downloadProgress, or 0 if none is stored.
            if(DownloadManager.getInstance().getStatus(key)== DownloadManager.DownloadStatus.STATUS_DOWNLOADING){
                holder.actionButton.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                if(downloadProgress.containsKey(key)){
                    holder.progressBar.setProgress(downloadProgress.get(key));
                }else{
                    holder.progressBar.setProgress(0);
                }
            }
            // The holder is added as a DownloadDispatcher observer on every bind, not only when
            // the row is first created.
            DownloadDispatcher.getInstance().addObserver(holder);
            if (!holders.contains(holder)) {
                holders.add(holder);
            }
            // The holder and the bound emoji are stored on the button so that the click handler
            // can tell which row and pack was pressed.
            holder.actionButton.setTag(R.id.id_holder, holder);
            holder.actionButton.setTag(R.id.cache_element, emoji);
            holder.actionButton.setOnClickListener(this);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // The base adapter's newView builds the row view, and this method adds the holder
            // lookups to it.
            View emojiInfoView = super.newView(context,cursor,parent);
            EmojiDownloadHolder holder = new EmojiDownloadHolder();
            holder = new EmojiDownloadHolder();
            holder.titleView = (TextView)emojiInfoView.findViewById(R.id.id_title);
            holder.photoView = (LoadableImageView) emojiInfoView.findViewById(R.id.id_load_image);
            holder.actionButton = (Button) emojiInfoView.findViewById(R.id.id_download);
            holder.progressBar = (CircleProgressBar)emojiInfoView.findViewById(R.id.id_downloading_progress);
            emojiInfoView.setTag(holder);
            return emojiInfoView;
        }

        @Override
        public void onClick(View v) {
            // Only the download button is handled: it logs a statistics event and then passes the
            // click to the base adapter. Other views are ignored.
            if (v.getId() == R.id.id_download) {
                StatisticsAgentUtil.onEvent(ActCampusEmojiBuyHistory.this,"E_11_4_1");
                super.onClick(v);
            }

        }
    }
}
