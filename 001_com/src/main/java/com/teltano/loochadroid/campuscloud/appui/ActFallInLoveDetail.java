/*
 * Shows a translucent photo preview in two layers: an ExpandImageView that plays an expand
 * animation, and a gallery view holding a ViewPager of photos with a page counter.
 * startExpandAnimation and setViewMode/showExpandedImage bring the expanding image to the front,
 * setImageUrls fills the pager and setCurrentPage moves it. The animation callbacks swap the
 * gallery in once state 1 has been seen. Each page change stores that page's url and index as the
 * activity result, and tapping a page passes the current index to the presenter's selectPhoto.
 */
package com.teltano.loochadroid.campuscloud.appui;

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

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ViewCallback;
import com.teltano.loochadroid.campuscloud.mvp.presenter.PhotoPreviewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.LoverPhotoPreviewPresenter;
import com.teltano.loochadroid.campuscloud.mvp.view.FallInLoveDetailView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.view.ExpandImageView;
import com.teltano.loochadroid.ui.view.PagerNumberView;

import java.util.ArrayList;
import java.util.List;

public class ActFallInLoveDetail extends ActSlidingBase<PhotoPreviewPresenter<FallInLoveDetailView>>
        implements ViewPager.OnPageChangeListener, ViewCallback, FallInLoveDetailView {
    private ExpandImageView expandImageView;
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private PagerNumberView numberView;
    private View galleryView;
    /**
     * Set on anim state 1 and never cleared here, so once it is true, any later progress of 1
     * swaps the gallery in again.
     */
    private boolean galleryRequested = false;
    // 当前 ViewPager 显示的视图所在位置
    int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideHead();
        setForegroundColor(0);
        setBodyLayout(R.layout.layout_sight_in_love_detail);

        expandImageView = (ExpandImageView) findViewById(R.id.id_sight_in_love_ex);
        // Registers this activity for the expand image's animation callbacks handled below.
        expandImageView.setAnimCallBack(this);
        expandImageView.setAnimationDuration(300);
        expandImageView.setMaxAlpha(136);

        galleryView = findViewById(R.id.id_gallery_image);

        viewPager = (ViewPager) findViewById(R.id.id_pager_view);
        numberView = (PagerNumberView) findViewById(R.id.id_pager_view_number);
        pagerAdapter = new ImagePagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        setPresenter(new LoverPhotoPreviewPresenter());
    }


    @Override
    public void onAnimStateChanged(int state) {
        // State 1 marks the gallery as requested. The swap happens only if the presenter's thumbnail
        // is non-empty at that moment.
        if (state == 1) {
            galleryRequested = true;
            if (!TextUtils.isEmpty(getPresenter().getThumb())) {
                showGalleryIfRequested();
            }
        }
    }

    /**
     * Hides the expanding image and shows the gallery; showExpandedImage does the reverse.
     */
    private void showGalleryIfRequested() {
        if (galleryRequested) {
            this.galleryView.setVisibility(View.VISIBLE);
            expandImageView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void notifyChanged() {
        // Closes the preview. This is also the fallback when setAnimMode throws.
        finish();
    }

    /** The expand animation has finished (1): the gallery asked for takes its place. */
    @Override
    public void onProgress(int progress) {
        // If state 1 arrived while the thumbnail was empty, this is where the gallery first
        // appears.
        if (progress == 1) {
            showGalleryIfRequested();
        }
    }

    @Override
    public void onViewVisibilityChanged(boolean visible) {
    }


    @Override
    public void startExpandAnimation(int left, int top, int right, int bottom, int offset,
                                     int offset2, int resetImageWidth, int resetImageHeight, int resetAnimMarginTop,
                                     int resetAnimMarginLeft, String url, int animMode) {
        this.expandImageView.startExpand(left, top, right, bottom, offset, offset2, resetImageWidth, resetImageHeight, resetAnimMarginTop,
                resetAnimMarginLeft, url, animMode);
    }

    /** Mode 1 shows the thumbnail, mode 2 a selected photo, each on the expanding image. */
    @Override
    public void setViewMode(int mode) {
        showExpandedImage(mode);
    }

    @Override
    public void showExpandedImage(int i) {
        // Reverses the gallery swap but leaves galleryRequested unchanged, so the next progress of
        // 1 swaps back to the gallery.
        galleryView.setVisibility(View.INVISIBLE);
        this.expandImageView.setVisibility(View.VISIBLE);
        try {
            this.expandImageView.setAnimMode(i);
        } catch (Exception e) {
            // Any exception from setAnimMode closes the activity instead of propagating.
            notifyChanged();
        }
    }

    @Override
    public int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    protected int[] getMargins() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getPadding() {
        return new int[]{0, 0};
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        numberView.setCurrentPager(position);
        currentIndex = position;
        // The result is replaced on every page change, so the caller receives the last page
        // selected. If no page change is ever reported, this code sets no result.
        Intent intent = new Intent();
        intent.putExtra("url", pagerAdapter.getUrl(position));
        intent.putExtra("pic_index", position);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void setImageUrls(List<String> urls) {
        // A null or empty list is ignored, leaving the previous pages and count in place.
        if (urls != null && !urls.isEmpty()) {
            pagerAdapter.setUrls(urls);
            numberView.setPageCount(urls.size());
        }
    }

    @Override
    public void setCurrentPage(int i) {
        // ViewPager reports onPageSelected only when the item actually changes, so moving to the
        // page already shown updates neither the counter nor the result.
        viewPager.setCurrentItem(i);
    }

    class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener {
        private Context context;
        /**
         * Views are kept per position and reused. destroyItem removes them from the container but
         * leaves them in this cache.
         */
        private SparseArray<View> viewCache = new SparseArray<View>();
        private List<String> urls;

        public ImagePagerAdapter(Context context) {
            this.context = context;
            urls = new ArrayList<String>();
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
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ItemHolder itemHolder;
            View view = viewCache.get(position);
            if (view == null) {
                // Inflated without a parent; the match-parent layout params are supplied when the
                // view is added below.
                view = LayoutInflater.from(context).inflate(R.layout.layout_sight_in_love_item, null);
                itemHolder = new ItemHolder();
                itemHolder.image = (SimpleLoadableImageView) view.findViewById(R.id.id_sight_in_love);
                view.setOnClickListener(this);
                view.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) view.getTag();
            }
            if (itemHolder.image != null) {
                try {
                    // A reused view is reset with restore() before loading. Any failure while
                    // loading is printed and swallowed, so the page is still added.
                    itemHolder.image.restore();
                    itemHolder.image.load(getUrl(position));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            viewCache.put(position, view);
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; the cached view comes back on the next instantiateItem for
            // this position.
            View view = viewCache.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }

        @Override
        public void onClick(View v) {
            // Uses currentIndex, the page last reported by onPageSelected (0 until the first
            // change), not the tapped view's own position.
            getPresenter().selectPhoto(currentIndex);
        }

        public String getUrl(int index) {
            // Throws for an index outside the current list.
            return urls.get(index);
        }


        class ItemHolder {
            SimpleLoadableImageView image;
        }
    }
}
