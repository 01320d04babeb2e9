/*
 * Shows a person's photos as a swipeable gallery that opens with an expand animation starting from
 * a thumbnail's rectangle on screen. bindSight records that rectangle and the cover photo,
 * prepares animation type 1 on the ExpandImageView and fills the pager with the photo URLs. The
 * animation plays only from onLoadFinished, once the image view reports a successful load. Tapping
 * a page prepares animation type 2 for that photo and makes it the cover shown in the given
 * thumbnail. pendingAnimType and animationEnabled, shared by these callbacks, decide whether a
 * load leads to an animation, while load failures and animation errors hide both the gallery and
 * the animated image.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.appui.view.ExpandAnimation.ExpandAnimCallback;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.ExpandImageView;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.ui.widget.SimpleLoadableImageView;
import com.teltano.loochadroid.util.ToastUtil;
import com.teltano.loochadroid.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class SightDetailView extends BaseLayout implements ViewPager.OnPageChangeListener,ExpandAnimCallback {


    private ExpandImageView expandImageView;
    private View galleryView;
    private ViewPager pager;
    private PagerNumberView pagerNumber;
    private PhotoPagerAdapter adapter;
    /**
     * Index of the page shown. It indexes allUrls through the pager and photos in zoomToPhoto, so
     * the two lists are expected to share the same order.
     */
    private int currentIndex = 0;
    private String currentUrl;
    private int imageLeft;
    private int imageTop;
    private int imageWidth;
    private int imageHeight;
    private int imageSize;
    /**
     * Animation to play when the next image load succeeds: -1 for none, 1 set by bindSight, 2 set
     * by zoomToPhoto.
     */
    private int pendingAnimType = -1;
    /**
     * Cleared once animation type 1 starts, after a load failure and after an animation error, so
     * a later successful load does not play the animation again.
     */
    private boolean animationEnabled = true;
    private LoadableImageView coverView;
    private FirstSightLover lover;

    public SightDetailView(Context context) {
        super(context);
        initViews(context);
    }

    public SightDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SightDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_sight_in_love_detail,this);
        this.expandImageView = (ExpandImageView) findViewById(R.id.id_sight_in_love_ex);
        expandImageView.setAnimCallBack(this);
        expandImageView.setAnimationDuration(300);
        expandImageView.setMaxAlpha(136);

        galleryView = findViewById(R.id.id_gallery_image);
        this.pager = (ViewPager) findViewById(R.id.id_pager_view);
        this.pagerNumber = (PagerNumberView) findViewById(R.id.id_pager_view_number);
    }

    /**
     * left, top, width and height give the thumbnail's rectangle on screen; sight.mCoverImg must
     * be non-null, and parserAllPhotoUrls runs first so that allUrls is filled before it is read.
     */
    public void bindSight(int left,int top,int width,int height,int imageSize,LoadableImageView coverImageView, FirstSightLover sight) {

        this.imageLeft = left;
        this.imageTop = top;
        this.imageWidth = width;
        this.imageHeight = height;
        this.imageSize = imageSize;
        this.coverView = coverImageView;
        this.lover = sight;
        this.lover.parserAllPhotoUrls();
        LoverPhoto coverPhoto = lover.mCoverImg;
        int realW = DensityUtil.toInt(coverPhoto.srcW);
        int realH = DensityUtil.toInt(coverPhoto.srcH);
        this.currentUrl = coverPhoto.src;
        // indexOf gives -1 when the cover URL is not in allUrls; the first page is then used.
        currentIndex = Math.max(0, this.lover.allUrls.indexOf(currentUrl));
        this.pendingAnimType = 1;
        this.animationEnabled = true;
        // The thumbnail rectangle and the cover's source size go to the expand view; nothing plays
        // until onLoadFinished reports success with pendingAnimType still 1.
        expandImageView.setAnimationInfo(left, top, width, height, 0, 0, realW, realH, realW, realH, currentUrl, imageSize);
        setPhotoUrls(lover.allUrls);
        setPhotoIndex(currentIndex);
    }


    /**
     * Runs when a gallery page is tapped. It prepares animation type 2 for the current photo using
     * the rectangle stored by bindSight, then makes that photo the cover and reloads the thumbnail
     * with its source.
     */
    void zoomToPhoto(){
        LoverPhoto photo = this.lover.photos.get(currentIndex);
        int realW = DensityUtil.toInt(photo.srcW);
        int realH = DensityUtil.toInt(photo.srcH);
        String src = photo.src;
        this.pendingAnimType = 2;
        this.animationEnabled = true;
        expandImageView.setAnimationInfo(imageLeft, imageTop, imageWidth, imageHeight, 0, 0, realW, realH, realW, realH, src, imageSize);

        if(coverView!=null && lover!=null){
            lover.setCoverPhoto(currentIndex);
            coverView.load(src);
        }
    }

    @Override
    public void onAnimationStart(int animationType) {
        // For the opening animation, the gallery replaces the expand view as soon as it starts,
        // provided a URL is known. animationEnabled is cleared so the opening animation runs once
        // per bindSight.
        if (animationType == 1) {
            if (!TextUtils.isEmpty(currentUrl)) {
                animationEnabled = false;
                galleryView.setVisibility(View.VISIBLE);
                expandImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        pagerNumber.setCurrentPager(index);
        this.currentIndex = index;
        // Keeps currentUrl in step with the page, so onAnimationError reloads the cover with the
        // photo actually shown.
        this.currentUrl = adapter.getUrl(index);
    }

    /**
     * The expand view is shown above the hidden gallery. Any exception from startExpand is handled
     * the same way as a reported animation error.
     */
    public void playAnimation(int type){
        expandImageView.setVisibility(View.VISIBLE);
        galleryView.setVisibility(View.INVISIBLE);
        try{
            expandImageView.startExpand(type);
        }catch (Exception e){
            onAnimationError();
        }
    }

    @Override
    public void onLoadFinished(boolean success) {
        if(success){
            if(pendingAnimType !=-1 && animationEnabled){
                this.playAnimation(pendingAnimType);
            }
            // On success the pending type is consumed even when animation is disabled. On failure
            // it stays set, but animationEnabled is false, so it cannot play.
            pendingAnimType = -1;
        }else{
            this.animationEnabled = false;
            ToastUtil.show(getContext(),R.string.net_res_load_error,0);
            expandImageView.setVisibility(View.INVISIBLE);
            galleryView.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onAnimationError() {
        // Even on error, the cover switches to the current photo so the thumbnail matches the
        // selected page.
        if(coverView!=null && lover!=null){
            lover.setCoverPhoto(currentIndex);
            coverView.load(currentUrl);
        }
        this.animationEnabled = false;
        expandImageView.setVisibility(View.INVISIBLE);
        galleryView.setVisibility(View.INVISIBLE);
    }

    public void setPhotoUrls(List<String> list) {
        // A null or empty list leaves the current adapter and page count as they are. Otherwise
        // each call makes a fresh adapter, which also drops the previous view cache.
        if (list == null || list.isEmpty()) {
            return;
        }
        adapter = new PhotoPagerAdapter(getContext());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        adapter.setUrls(list);
        pagerNumber.setPagerCount(list.size());
    }

    public void setPhotoIndex(int index) {
        pager.setCurrentItem(index);
    }

    /**
     * Caches one view per position. destroyItem only detaches a page, so returning to that
     * position reuses the same view and loads its URL again.
     */
    private class PhotoPagerAdapter extends PagerAdapter implements OnClickListener {

        private Context context;
        private List<String> urls;

        private SparseArray<View> viewCache = new SparseArray<View>();

        public PhotoPagerAdapter(Context context) {
            this.context = context;
            urls = new ArrayList<String>();
        }

        public void setUrls(List<String> photoUrls) {
            if(photoUrls!=null && !photoUrls.isEmpty()){
                urls.clear();
                // Cached views belong to the old URL list, so they are dropped with it; a null or
                // empty list is ignored and the old pages stay.
                viewCache.clear();
                urls.addAll(photoUrls);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity is the
            // match.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewCache.get(position);
            PhotoHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(
                        R.layout.layout_sight_in_love_item, null);
                holder = new PhotoHolder();
                holder.imageView = (SimpleLoadableImageView) view
                        .findViewById(R.id.id_sight_in_love);
                view.setOnClickListener(this);
                view.setTag(holder);
            } else {
                holder = (PhotoHolder) view.getTag();
            }
            SimpleLoadableImageView sight = holder.imageView;
            if (sight instanceof SimpleLoadableImageView) {
                // A failed reset or load is printed, and the page stays in the pager without its
                // image.
                try {
                    ((SimpleLoadableImageView) sight).reset();
                    String url = getUrl(position);
                    ((SimpleLoadableImageView) sight).load(url);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            viewCache.put(position, view);
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = viewCache.get(position);
            if (view != null) {
                container.removeView(view);
            }
        }

        public String getUrl(int index) {
            return urls.get(index);
        }

        private class PhotoHolder {
            SimpleLoadableImageView imageView;
        }

        /**
         * All pages share this listener. The photo zoomed is the selected page at currentIndex,
         * not the tapped view.
         */
        @Override
        public void onClick(View v) {
            zoomToPhoto();
        }
    }



}
