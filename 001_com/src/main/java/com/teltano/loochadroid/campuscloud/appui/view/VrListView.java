/*
 * Shows VR videos in a RecyclerView inside a pull-to-refresh container that pulls both ways.
 * getPullToRefreshBase builds everything: the list styling, the spacing decoration, the adapter, a
 * HomeTabTelecomVideo header, and a VRVideoPresenter with the header's presenter attached as a
 * sub-presenter. The presenter then feeds pages through setVideos and toggles the header through
 * onEmpty and onNotEmpty, which remove or restore the header together with its sub-presenter.
 * Tapping a video opens ActVrDetail with its index and a copy of the whole list.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.VrPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.VRVideoPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.VideoListView2;
import com.teltano.loochadroid.campuscloud.ui.view.HomeTabTelecomVideo;
import com.teltano.loochadroid.model.server.campus.VRVideo;
import com.teltano.loochadroid.ui.adapter.HeaderFooterAdapter;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.view.PullToRefreshLayout;
import com.teltano.loochadroid.ui.widget.WrapLinearLayoutManager;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.vr.ActVrDetail;

import java.util.ArrayList;
import java.util.List;

public class VrListView extends PullToRefreshLayout<VrPresenter<VideoListView2>, RecyclerView> implements VideoListView2, HomeTabTelecomVideo.HomeTabTelecomVideoListener {

    public VrListView(Context context) {
        super(context);
    }

    public VrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VrListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected PullToRefreshBase.Mode getRefreshMode() {
        return PullToRefreshBase.Mode.BOTH;
    }

    PullToRefreshRecyclerView listView;

    /**
     * Besides returning the list, this creates adapter, telecomVideo and the presenter, so these
     * fields are null until it has run. onEmpty and onNotEmpty check for that; setVideos does not.
     */
    @Override
    protected PullToRefreshBase<RecyclerView> getPullToRefreshBase() {
        listView = (PullToRefreshRecyclerView) findViewById(R.id.id_list);
        listView.getRefreshableView().setBackgroundColor(Color.parseColor("#f5f5f5"));
        // The decoration gets 4 dp converted to pixels, used both as the gap under each item and
        // as the height of the divider drawn in that gap.
        listView.getRefreshableView().addItemDecoration(new SpacingItemDecoration(ConvertUtil.convertDpToPixel(4)));
        LinearLayoutManager layoutManager = new WrapLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.getRefreshableView().setLayoutManager(layoutManager);
        adapter = new VRAdapter(getContext());
        listView.setAdapter(adapter);
        telecomVideo =new HomeTabTelecomVideo(getContext());
        telecomVideo.setClassifyId(String.valueOf(3007));
        telecomVideo.setHomeTabTelecomVideoListener(this);
        adapter.addHeader(telecomVideo);
        VRVideoPresenter presenter = new VRVideoPresenter();
        // The header's presenter is attached before setPresenter, so it is already a sub-presenter
        // when the presenter is installed.
        presenter.addSubPresenter(telecomVideo.getPresenter());
        setPresenter(presenter);
        return listView;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.layout_pulltorefresh_recycleview;
    }

    VRAdapter adapter;
    HomeTabTelecomVideo telecomVideo;

    @Override
    public void setVideos(List<VRVideo> videos, boolean toTop) {
        adapter.updateVideos(videos, toTop);
    }

    @Override
    public void onEmpty() {
        // Drops the header and detaches its presenter together, so the header's presenter is not
        // left attached without its view.
        if(adapter!=null&&telecomVideo!=null&&getPresenter()!=null){
            adapter.removeHeader();
            getPresenter().removeSubPresenter(telecomVideo.getPresenter());
        }
    }

    @Override
    public void onNotEmpty() {
        // The header check keeps a repeated onNotEmpty from adding the header and its
        // sub-presenter a second time.
        if(adapter!=null&&telecomVideo!=null&&getPresenter()!=null&&adapter.getHeader()==null){
            adapter.addHeader(telecomVideo);
            getPresenter().addSubPresenter(telecomVideo.getPresenter());
        }
    }

    /**
     * Reserves spacing pixels below every child and paints the divider drawable into that gap,
     * from the list's left padding to its width minus its right padding. For example, with spacing
     * 8 and a child whose bottom is at 300, the divider fills y 300 to 308.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing){
            this.spacing = spacing;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, RecyclerView.State state) {
            super.onDraw(c, recyclerView, state);
            // The drawable is fetched on each draw pass. If it is null nothing is painted, but the
            // gap from getItemOffsets stays.
            Drawable dividerDrawable = getResources().getDrawable(R.drawable.ic_divider_f5);
            if(dividerDrawable != null){
                for (int i = 0; i < recyclerView.getChildCount(); i++) {
                    View child = recyclerView.getChildAt(i);
                    dividerDrawable.setBounds(recyclerView.getPaddingLeft(), child.getBottom(), recyclerView.getWidth() - recyclerView.getPaddingRight(), child.getBottom() + spacing);
                    dividerDrawable.draw(c);
                }
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        SimpleLoadableImageView imageView;
        TextView descView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleLoadableImageView) itemView.findViewById(R.id.id_main_image);
            descView = (TextView) itemView.findViewById(R.id.id_desc);
        }
    }

    @Override
    public boolean hideLoading3() {
        return true;
    }

    /**
     * Holds the video list, binds it into VideoViewHolder rows, and acts as the click listener for
     * every row view it creates.
     */
    private static class VRAdapter extends HeaderFooterAdapter implements View.OnClickListener {

        public VRAdapter(Context context) {
            this.context = context;
            videos = new ArrayList<VRVideo>();
        }

        List<VRVideo> videos;

        /**
         * With addToTop false, the list is replaced, and a null list leaves it empty. With true,
         * the new videos go after the existing ones. notifyDataSetChanged is skipped when an append
         * leaves the list empty.
         */
        public void updateVideos(List<VRVideo> videos, boolean addToTop) {
            if (!addToTop) {
                this.videos.clear();
            }
            if (videos != null) {
                this.videos.addAll(videos);
            }
            if (!addToTop || !this.videos.isEmpty()) {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onClick(View v) {
            // The tag is the index into videos written by bindItemViewHolder; ActVrDetail receives
            // it as vr_pos.
            Integer position = (Integer) v.getTag(R.id.id_position);
            // Copying into a new ArrayList gives the intent a snapshot, so later changes to videos
            // do not reach the list passed as vr_data.
            ArrayList<VRVideo> list = new ArrayList<VRVideo>();
            list.addAll(videos);
            Intent intent = new Intent(context, ActVrDetail.class);
            intent.putExtra("vr_pos", position);
            intent.putExtra("vr_data", list);
            CampusActivityManager.launchIntent(context, intent);
        }

        @Override
        public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Each row view gets this adapter as its listener once, at creation; the row's
            // position tag is rewritten on every bind instead.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_vr_item, parent, false);
            view.setOnClickListener(this);
            return new VideoViewHolder(view);
        }

        @Override
        public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            VideoViewHolder holder = (VideoViewHolder) viewHolder;
            VRVideo videoBean = videos.get(position);
            holder.descView.setText(videoBean.title);
            // The cover url is the video url plus the suffix from ConvertUtil. It is also kept in
            // the image's tag so onViewAttachedToWindow can reload it.
            String url = videoBean.url + ConvertUtil.getVideoSuffixUrl();
            holder.imageView.load(url);
            holder.imageView.setTag(url);
            holder.itemView.setTag(R.id.id_position, position);
        }

        @Override
        public int getDataCount2() {
            return videos.size();
        }

        // Reload the cover from the url kept in the tag when the item comes back on screen
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Holders that are not VideoViewHolder are skipped, as are images whose tag holds no
            // url.
            if (holder != null && holder instanceof VideoViewHolder) {
                if (((VideoViewHolder) holder).imageView != null) {
                    String tag = (String) ((VideoViewHolder) holder).imageView.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        ((VideoViewHolder) holder).imageView.load(tag);
                    }
                }
            }
        }
    }
}
