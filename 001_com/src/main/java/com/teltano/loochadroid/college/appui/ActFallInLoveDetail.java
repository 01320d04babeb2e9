/*
 * Full-screen translucent activity that shows a lover's photos in a ViewPager, entered and left
 * through an expanding and shrinking image. The presenter drives it through showExpandAnimation,
 * showPhotos, setCurrentPage and showShrinkAnimation, and ExpandImageView reports back through
 * onAnimationAction and onExitAnimationEnd. The gallery replaces the animated image only after
 * action 1 has arrived and the presenter has a current URL. Every page change rewrites the result
 * Intent, so the caller gets the last viewed photo.
 */
package com.teltano.loochadroid.college.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.anim.ExpandAnimCallback;
import com.teltano.loochadroid.campuscloud.mvp.view.FallInLoveDetailView;
import com.teltano.loochadroid.college.mvp.presenter.FallInLoveDetailPresenter;
import com.teltano.loochadroid.college.mvp.presenter.impl.FallInLoveDetailPresenterImpl;
import com.teltano.loochadroid.ui.view.ExpandImageView;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.ui.widget.SimpleLoadableImageView;

import java.util.ArrayList;
import java.util.List;

public class ActFallInLoveDetail extends ActSlidingBase<FallInLoveDetailPresenter<FallInLoveDetailView>> implements ViewPager.OnPageChangeListener, ExpandAnimCallback, FallInLoveDetailView {
    private ExpandImageView expandImage;
    private View galleryView;
    private boolean detailReady = false;
    private ViewPager pager;
    private ActFallInLoveDetail.PhotoPagerAdapter pagerAdapter;
    private PagerNumberView pageNumber;
    int currentIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setSlidingMode(0);
        setBodyLayout(R.layout.layout_sight_in_love_detail);
        expandImage = (ExpandImageView) findViewById(R.id.id_sight_in_love_ex);
        expandImage.setAnimCallBack(this);
        expandImage.setAnimationDuration(300);
        expandImage.setMaxAlpha(136);
        galleryView = findViewById(R.id.id_gallery_image);
        pager = (ViewPager) findViewById(R.id.id_pager_view);
        pageNumber = (PagerNumberView) findViewById(R.id.id_pager_view_number);
        pagerAdapter = new PhotoPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // The presenter is attached last so any calls it makes find the image, pager and adapter
        // already set up.
        attachPresenter(new FallInLoveDetailPresenterImpl());
    }

    @Override
    public void onAnimationAction(int actionId) {
        // Action 1 marks the expand animation as finished. The gallery is swapped in only when the
        // presenter already has a URL to show.
        if (actionId == 1) {
            detailReady = true;
            if(!TextUtils.isEmpty(getPresenter().getCurrentUrl())){
                showDetailImage();
            }
        }
    }

    private void showDetailImage(){
        // Keeps the gallery hidden until the expand animation has reported that it finished.
        if (detailReady) {
            galleryView.setVisibility(View.VISIBLE);
            expandImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onExitAnimationEnd() {
        finish();
    }

    @Override
    public void setScrollEnabled(boolean scroll) {
    }

    @Override
    public void showExpandAnimation(int startWidth, int startHeight, int startX, int startY, int endWidth, int endHeight, int endX, int endY, int id, int position, String url, int blurType) {
        expandImage.startExpandAnimation(startWidth, startHeight, startX, startY, endWidth, endHeight, endX, endY, id, position, url, blurType);
    }

    @Override
    public void showShrinkAnimation(int id) {
        // The gallery is hidden and the animated image shown again so the shrink is visible. If
        // the shrink throws, the activity finishes at once instead of staying open without an exit
        // path.
        galleryView.setVisibility(View.INVISIBLE);
        expandImage.setVisibility(View.VISIBLE);
        try {
            expandImage.startShrinkAnimation(id);
        } catch (Exception e) {
            onExitAnimationEnd();
        }
    }

    @Override
    protected int getThemeId() {
        // A translucent theme lets the previous screen show behind the expanding image. The zero
        // open and close animations leave the transition to ExpandImageView.
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    protected int[] getOpenAnimation() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getCloseAnimation() {
        return new int[]{0, 0};
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The result is overwritten on every selection, so the caller receives the URL and index
        // of the last selected page.
        pageNumber.setCurrentPager(position);
        currentIndex = position;
        Intent intent = new Intent();
        intent.putExtra("url", pagerAdapter.getUrl(position));
        intent.putExtra("pic_index",position);
        setResult(RESULT_OK,intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void showPhotos(List<String> urls) {
        // Null or empty lists are ignored, keeping the photos already shown.
        if (urls != null && !urls.isEmpty()) {
            pagerAdapter.setUrls(urls);
            pageNumber.setPageCount(urls.size());
        }
    }

    @Override
    public void setCurrentPage(int index) {
        pager.setCurrentItem(index);
    }

    /**
     * Page views are cached per position and never evicted. destroyItem only detaches a view from
     * the container, so a revisited page reuses its view and reloads its image.
     */
    private class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener {

        private Context context;
        private List<String> urls;
        private SparseArray<View> viewCache = new SparseArray<>();

        public PhotoPagerAdapter(Context context) {
            this.context = context;
            urls = new ArrayList<>();
        }

        public void setUrls(List<String> urls) {
            if (urls != null && !urls.isEmpty()) {
                this.urls.clear();
                this.urls.addAll(urls);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // This works because instantiateItem returns the page view itself as the key object.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewCache.get(position);
            PhotoViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.layout_sight_in_love_item, null);
                holder = new PhotoViewHolder();
                holder.imageView = (SimpleLoadableImageView) view.findViewById(R.id.id_sight_in_love);
                view.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (PhotoViewHolder) view.getTag();
            }
            // The image is reset before loading so a reused page doesn't flash its previous photo.
            // Load errors are printed and swallowed so one bad URL doesn't break paging.
            if (holder.imageView instanceof SimpleLoadableImageView) {
                try {
                    holder.imageView.reset();
                    holder.imageView.load(getUrl(position));
                } catch (Throwable tr) {
                    tr.printStackTrace();
                }
            }
            viewCache.put(position, view);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = viewCache.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }

        @Override
        public void onClick(View v) {
            // A click reports currentIndex, which onPageSelected keeps in step with the visible
            // page.
            ActFallInLoveDetail.this.getPresenter().onPhotoClick(currentIndex);
        }

        private class PhotoViewHolder {
            SimpleLoadableImageView imageView;
        }
        public String getUrl(int position) {
            // List.get throws IndexOutOfBoundsException for a position outside the current URL
            // list.
            return urls.get(position);
        }
    }

}
