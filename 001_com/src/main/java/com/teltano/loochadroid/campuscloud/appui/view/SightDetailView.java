/*
 * Shows a pager of photo URLs with a page counter, and an expanding image view that animates the
 * current photo from a thumbnail rectangle to full size. setPhotoUrls builds the adapter and
 * listens for page changes, which keep currentPage and currentUrl in step. Tapping a page calls
 * showCurrentPhoto, which starts the expand, makes that photo the cover of sightLover and loads it
 * into coverImage. The expanding view reports back through the ViewCallback methods onProgress,
 * setVisible and notifyChanged. Through pendingState and imageReady, these swap visibility between
 * the expanding image and the gallery, and toggle canFinishActivity.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.callback.ViewCallback;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.ExpandImageView;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.util.ToastHelper;
import com.teltano.loochadroid.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SightDetailView extends BaseLayout implements ViewPager.OnPageChangeListener, ViewCallback {
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    private ExpandImageView expandImage;
    private PagerNumberView numberView;
    private View galleryImage;

    private int currentPage = 0;
    private FirstSightLover sightLover;
    public SightDetailView(Context context) {
        super(context);
        initView(context);
    }

    private LoadableImageView coverImage;

    public SightDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SightDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Registering this view as the animation callback is what drives onProgress, setVisible and
     * notifyChanged below. The adapter is not created here, so setPhotoUrls must run before paging
     * or tapping.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_sight_in_love_detail,this);
        expandImage = (ExpandImageView) this.findViewById(R.id.id_sight_in_love_ex);
        expandImage.setAnimCallBack(this);
        expandImage.setAnimationDuration(300);
        expandImage.setMaxAlpha(136);
        galleryImage = findViewById(R.id.id_gallery_image);
        viewPager = (ViewPager) findViewById(R.id.id_pager_view);
        numberView = (PagerNumberView) findViewById(R.id.id_pager_view_number);
        setCanFinishActivity(true);
    }

    /**
     * The starting rectangle and rotation that showCurrentPhoto passes to startExpand.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int thumbLeft;
    private int thumbTop;
    private int thumbRotation;

    /**
     * Needs sightLover, with a photo at currentPage. The srcW and srcH strings are converted with
     * ConvertUtil.stringToInt, and the sizes are passed twice. pendingState 2 and imageReady true
     * are set before the expand starts, so a later setVisible(true) calls showImage(2). Clearing
     * the adapter cache makes pages built later load from their URL again.
     */
    public void showCurrentPhoto() {
        LoverPhoto loverPhoto  = sightLover.photos.get(currentPage);

        int realW = ConvertUtil.stringToInt(loverPhoto.srcW);
        int realH = ConvertUtil.stringToInt(loverPhoto.srcH);
        String url = loverPhoto.src;
        pendingState = 2;
        imageReady = true;
        expandImage.startExpand(thumbLeft, thumbTop, thumbWidth, thumbHeight, 0, 0, realW, realH, realW, realH, url, thumbRotation);
        adapter.clearCache();
        if(coverImage != null && sightLover != null) {
            sightLover.setCoverPhoto(currentPage);
            coverImage.load(loverPhoto.src);
        }
    }

    /**
     * currentUrl follows the selected page. pendingState -1 means no mode is waiting. onProgress,
     * setVisible and notifyChanged clear imageReady, which blocks the pending mode.
     */
    private String currentUrl;
    private int pendingState = -1;
    private boolean imageReady = true;
    /**
     * Only progress value 1 is handled, and only once a page URL is known. It shows the gallery in
     * place of the expanding image and clears imageReady, so a pending mode is then dropped.
     */
    @Override
    public void onProgress(int progress) {
        if(progress == 1){
            if(!TextUtils.isEmpty(currentUrl)){
                imageReady = false;
                galleryImage.setVisibility(VISIBLE);
                expandImage.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Mode 1 stops the activity from finishing, and any other mode allows it. If setAnimMode
     * throws, notifyChanged hides both images and sets the flag back to true.
     */
    public void showImage(int state){
        expandImage.setVisibility(VISIBLE);
        galleryImage.setVisibility(INVISIBLE);
        boolean canFinishActivity = state != 1;
        try {
            setCanFinishActivity(canFinishActivity);
            expandImage.setAnimMode(state);
        } catch (Exception e){
            notifyChanged();
        }
    }

    /**
     * A pending mode is applied at most once, because it is reset to -1 whether or not it was
     * shown. false is treated as a load failure: it shows the error toast and hides both images.
     */
    @Override
    public void setVisible(boolean visible) {
        if(visible){
            if(pendingState != -1 && imageReady ){
                showImage(pendingState);
            }
            pendingState = -1;
        }else{
            imageReady = false;
            ToastHelper.showToast(getContext(),R.string.net_res_load_error,Toast.LENGTH_SHORT);
            expandImage.setVisibility(INVISIBLE);
            galleryImage.setVisibility(INVISIBLE);
        }
    }

    /**
     * Loads currentUrl, the selected page's URL, into the cover, then resets the view: the
     * activity may finish and both images are hidden.
     */
    @Override
    public void notifyChanged() {
        if(coverImage != null && sightLover != null){
            sightLover.setCoverPhoto(currentPage);
            coverImage.load(currentUrl);
        }
        setCanFinishActivity(true);
        imageReady = false;
        expandImage.setVisibility(INVISIBLE);
        galleryImage.setVisibility(INVISIBLE);
    }

    /**
     * The setter is synchronized on this view, but the field itself is public.
     */
    public boolean canFinishActivity = true;
    public synchronized void setCanFinishActivity(boolean finishActivity) {
        canFinishActivity = finishActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps the counter, currentPage and currentUrl in step. setPhotoUrls also calls it directly
     * for the first page.
     */
    @Override
    public void onPageSelected(int position) {
        numberView.setCurrentPager(position);
        currentPage = position;
        currentUrl = adapter.getUrl(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A null or empty list is ignored and the previous adapter stays. Each call makes a new
     * adapter, dropping the old one's cached views and drawables. onPageSelected is called by hand
     * because the pager does not report its starting page to a newly set listener.
     */
    public void setPhotoUrls(List<String> photoUrl){
        if(photoUrl == null || photoUrl.isEmpty()){
            return;
        }

        adapter = new PhotoPagerAdapter(getContext());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        adapter.setUrls(photoUrl);
        numberView.setPageCount(photoUrl.size());
        onPageSelected(viewPager.getCurrentItem());
    }

    /**
     * Needs setPhotoUrls to have run first. A change of page reaches onPageSelected, which updates
     * currentPage and currentUrl.
     */
    public void setPhotoIndex(int index){
        viewPager.setCurrentItem(index);
    }

    /**
     * views keeps one page view per position, so a page built again reuses its view.
     * recycledDrawables keeps a page's loaded drawable so it can be shown again without reloading.
     */
    class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener{
        private Context context;
        private List<String> urls;
        private SparseArray<View> views = new SparseArray<View>();
        public PhotoPagerAdapter(Context context){
            this.context = context;
            this.urls = new ArrayList<String>();
        }

        public void clearCache(){
            recycledDrawables.clear();
        }
        /**
         * A null or empty list is ignored. Otherwise both caches are cleared along with the URLs,
         * since cached views belong to the old positions.
         */
        public void setUrls(List<String> urls) {
            if(urls == null || urls.isEmpty()){
                return;
            }
            this.urls.clear();
            views.clear();
            recycledDrawables.clear();
            this.urls.addAll(urls);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        Map<View, Drawable> recycledDrawables = new WeakHashMap<View, Drawable>();
        /**
         * restore() runs before the image is filled. A cached drawable is used when there is one,
         * and otherwise the URL is loaded. Any Throwable is caught and printed, so the page is
         * still added to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View holderView = views.get(position);
            if(holderView == null) {
                holderView = LayoutInflater.from(context).inflate(R.layout.layout_sight_in_love_item, null);
                ViewHolder holder = new ViewHolder();
                holder.image = (SimpleLoadableImageView) holderView.findViewById(R.id.id_sight_in_love);
                holderView.setOnClickListener(this);
                holderView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder)holderView.getTag();
            if(holder.image instanceof SimpleLoadableImageView){
                try {
                    holder.image.restore();
                    Drawable drawable = recycledDrawables.get(holderView);
                    if(drawable != null){
                        holder.image.setImageDrawable(drawable);
                    }else{
                        holder.image.load(getUrl(position));
                    }
                } catch (Throwable t){
                    t.printStackTrace();
                }
            }
            views.put(position, holderView);
            container.addView(holderView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return holderView;
        }

        /**
         * The view stays in views for reuse. Its drawable is saved only when the image loaded
         * successfully. For example, a page that fails to load is fetched again from its URL next
         * time.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View holderView = views.get(position);
            if(holderView != null){
                ViewHolder holder = (ViewHolder)holderView.getTag();
                if(holder != null){
                    SimpleLoadableImageView imageView = holder.image;
                    if(imageView != null && imageView.isSuccess()){
                        Drawable drawable = ((ViewHolder)holderView.getTag()).image.getDrawable();
                        if(drawable != null){
                            recycledDrawables.put(holderView,drawable);
                        }
                    }
                }
            }
            if(holderView!= null){
                container.removeView(holderView);
            }
        }

        /**
         * Uses currentPage, not the position of the tapped view.
         */
        @Override
        public void onClick(View v) {
            showCurrentPhoto();
        }

        class ViewHolder{
            SimpleLoadableImageView image;
        }

        /**
         * Throws IndexOutOfBoundsException for an index outside the URL list.
         */
        public String getUrl(int index){
            return urls.get(index);
        }
    }
}
