/*
 * Detail screen for one emoji pack. onCreate sets the body layout, installs an
 * EmojisDetailPresenter and finds the views, including a grid backed by EmojiInfoAdapter. The
 * presenter calls showEmojiDetail with the pack. That fills the grid with its emoji images, puts
 * the pack itself in the ad pager as its only non-clickable item, and sets the title, description
 * and download button. setBuyEnabled switches between the button and the progress ring, and
 * setEmojiCount moves the ring. All button clicks are passed to the presenter's onViewClick.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.AdViewNew;
import com.teltano.loochadroid.campuscloud.mvp.presenter.ViewClickPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.EmojisDetailPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.EmojiDetailView;
import com.teltano.loochadroid.college.ui.view.CircleProgressBar;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.ui.adapter.holder.DownloadManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情商城详情页面
 */
@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusEmojiDetail extends ActSlidingBase<ViewClickPresenter<EmojiDetailView>> implements View.OnClickListener, EmojiDetailView {
    private TextView contentView;
    private TextView titleView;
    private TextView downloadButton;
    private GridView gridView;
    private AdViewNew adView;
    private EmojiInfoAdapter adapter;
    private CircleProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The body layout must be set before any of the findViewById lookups below.
        setBodyLayout(R.layout.layout_campus_emoji_detail);
        setPresenter(new EmojisDetailPresenter());
        adView = (AdViewNew) findViewById(R.id.id_ad_view);
        adView.setPagerNumberVisible(true);
        adView.setScale(0.490625f);
        contentView = (TextView) findViewById(R.id.id_content);
        downloadButton = (TextView) findViewById(R.id.id_download);
        gridView = (GridView) findViewById(R.id.id_grid);
        titleView = (TextView) findViewById(R.id.id_title);
        progressBar = (CircleProgressBar)findViewById(R.id.id_downloading_progress);
        adapter = new EmojiInfoAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    public String getPageId() {
        return "P_11_2";
    }

    @Override
    public void showEmojiDetail(CacheEmojisDetail emoji) {
        // A null emoji list leaves the grid showing whatever it had before.
        if (emoji.emojis != null) {
            adapter.setEmojis(emoji.emojis);
        }
        titleView.setText(emoji.name);
        setTitleText(emoji.name);
        // The pack is marked non-clickable before it becomes the only item in the ad pager.
        emoji.clickable = false;
        List advertisementList = new ArrayList();
        advertisementList.add(emoji);
        adView.setAdvPosition(ConvertUtil.stringToInt("20"));
        adView.setAdDatas(advertisementList);
        contentView.setText(emoji.desc);
        // The button label and background follow the downloaded flag, and the flag is also stored
        // as a Boolean tag on the button.
        setEmojiLoading(emoji.getResDownloaded());
        downloadButton.setTag(emoji.getResDownloaded());
        // While DownloadManager reports the pack's zip as downloading, the progress ring replaces
        // the button. Otherwise the button shows.
        if(DownloadManager.getInstance().getStatus(emoji.zipFileSrc)== DownloadManager.DownloadStatus.STATUS_DOWNLOADING){
            setBuyEnabled(false);
        }else{
            setBuyEnabled(true);
        }
        downloadButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click is given to the presenter along with the clicked view.
        getPresenter().onViewClick(v);
    }

    @Override
    public void setEmojiLoading(boolean isLoad) {
        // true shows the has-downloaded label, and false shows the download label and the other
        // background.
        if (isLoad) {
            downloadButton.setText(R.string.str_has_download);
            downloadButton.setBackgroundResource(R.drawable.button_emoji_listing_download);
        } else {
            downloadButton.setText(R.string.str_download_emoji);
            downloadButton.setBackgroundResource(R.drawable.button_emoji_listing_no_download);
        }
    }

    @Override
    public void setBuyEnabled(boolean isEnable) {
        // The button and the progress ring are shown one at a time: enabling shows the button, and
        // disabling shows the ring.
        if (isEnable) {
            downloadButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            downloadButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEmojiCount(int count){
        // The count is applied straight as the ring's progress value.
        if(progressBar!=null){
            progressBar.setProgress(count);
        }
    }

    class EmojiInfoAdapter extends BaseAdapter {
        /**
         * Owned by the adapter. setEmojis replaces its contents and never replaces the list object
         * itself.
         */
        private List<Emoji> emojis = new ArrayList<Emoji>();

        public void setEmojis(List<Emoji> result) {
            // Clears the list and copies in the given items, then redraws the grid. result must be
            // non-null, and showEmojiDetail checks this before calling.
            emojis.clear();
            emojis.addAll(result);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EmojiInfoViewHolder viewHolder = null;
            // Inflates a row and its holder only when there is no view to reuse. A recycled view
            // keeps its holder in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActCampusEmojiDetail.this).inflate(R.layout.layout_campus_emoji_detail_info, null);
                viewHolder = new EmojiInfoViewHolder();
                viewHolder.image = (LoadableImageView) convertView.findViewById(R.id.id_load_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (EmojiInfoViewHolder) convertView.getTag();
            }
            // The image URL is the emoji's src with ".png" appended, so a src of "x/y" loads
            // "x/y.png".
            String url = emojis.get(position).src + ".png";
            viewHolder.image.load(url);
            // Each row carries the whole emoji list under the cache_element tag, not just its own
            // item.
            convertView.setTag(R.id.cache_element, emojis);
            return convertView;
        }

        class EmojiInfoViewHolder {
            public LoadableImageView image;
        }
    }
}
