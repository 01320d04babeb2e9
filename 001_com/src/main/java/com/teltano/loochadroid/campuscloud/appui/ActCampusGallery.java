/*
 * Shows a list of media items full screen in a swipeable pager, with a zoom transition from the
 * thumbnail the caller tapped. The presenter calls showGallery, which fills the adapter, selects
 * the starting page and runs animateIn. animateIn animates a separate transition image from the
 * thumbnail's on-screen rectangle (read from the Intent) to full width while the pager stays
 * hidden. The close button and back press both run animateOut, which plays that motion in reverse
 * and then finishes with the last viewed index as the result. The adapter builds either a video
 * player page or an image page for each item.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.model.MediaItem;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.LoverVideoPlayer;
import com.teltano.loochadroid.campuscloud.mvp.view.CampusGalleryView;
import com.teltano.loochadroid.campuscloud.mvp.presenter.GalleryPresenter;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.GalleryPresenterImpl;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ApplicationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Description:全屏展示
 *
 */
public class ActCampusGallery extends ActSlidingBase<GalleryPresenter<CampusGalleryView>> implements View.OnClickListener, CampusGalleryView {
    View headLayout;
    TextView indexText;
    TextView totalText;
    TextView closeButton;
    View galleryLayout;
    ViewPager viewPager;
    GalleryAdapter adapter;
    /**
     * Zero-based position of the selected page, kept in step by the page listener and returned as
     * "pic_index" on exit.
     */
    int currentIndex = 0;
    /**
     * startScale and startOffsetY are computed in animateIn and reused by animateOut, so the exit
     * ends where the entry began.
     */
    float startScale;
    float startOffsetY;
    SimpleLoadableImageView transitionImage;
    /**
     * Length of both transition animations in milliseconds.
     */
    final int animDuration = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the window transition so that only the custom zoom animation is visible;
        // getEnterAnimations and getExitAnimations return zeros for the same reason.
        ActCampusGallery.this.overridePendingTransition(0, 0);
        setBodyLayout(R.layout.layout_first_lover_gallery);
        setFullScreen(true);
        headLayout = findViewById(R.id.id_head_layout);
        indexText = (TextView) findViewById(R.id.id_index);
        totalText = (TextView) findViewById(R.id.total_size);
        closeButton = (TextView) findViewById(R.id.id_close);
        galleryLayout = findViewById(R.id.id_gallery_layout);
        viewPager = (ViewPager) findViewById(R.id.id_gallery);
        adapter = new GalleryAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        closeButton.setOnClickListener(this);
        // Shows "1" until showGallery supplies data and page changes update it.
        indexText.setText(String.valueOf(currentIndex + 1));
        transitionImage = (SimpleLoadableImageView) findViewById(R.id.id_profile_default_photo);
        // Set after every view and the adapter are bound, because the showGallery callback uses
        // them.
        setPresenter(new GalleryPresenterImpl());
    }

    @Override
    public int getThemeResId() {
        return R.style.Custom_Theme_Transparent;
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{0, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, 0};
    }

    @Override
    public void showGallery(Intent intent, MediaItem current, List<MediaItem> data, int index) {
        adapter.setItems(data, false);
        viewPager.setCurrentItem(index);
        animateIn(intent, current);
        totalText.setText(String.valueOf(data.size()));
    }

    @Override
    public void onClick(View v) {
        // Closing runs the reverse animation, and finish is called only when that animation ends.
        if (v.getId() == R.id.id_close) {
            animateOut(adapter.getItem(currentIndex));
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so that back also plays the exit animation before
        // finishing.
        animateOut(adapter.getItem(currentIndex));
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            // Converts the zero-based page to the one-based label, for example page 2 shows "3".
            currentIndex = i;
            indexText.setText(String.valueOf(currentIndex + 1));
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Builds pager pages from MediaItems and keeps built views in a map keyed by position so that
     * they can be reused.
     */
    class GalleryAdapter extends PagerAdapter implements View.OnClickListener {
        WeakHashMap<Integer, View> viewCache = new WeakHashMap<>();
        Context context;
        List<MediaItem> items;

        public GalleryAdapter(Context context) {
            this.context = context;
            items = new ArrayList<>();
        }

        /**
         * With needNotify false the list is replaced. With true the new items are appended. A null
         * list leaves only the clear, or leaves the list unchanged.
         */
        public void setItems(List<MediaItem> items, boolean needNotify) {
            if (!needNotify) this.items.clear();
            if (items != null) this.items.addAll(items);
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            // A cached view is reused only if it has no parent. A view that is still attached
            // elsewhere is dropped and a new one is built.
            View view = viewCache.get(position);
            if (view != null) {
                if (view.getParent() != null) {
                    view = null;
                }
            }
            MediaItem item = items.get(position);
            if (item.isVideo) {
                // Video items get a LoverVideoPlayer whose presenter is started and resumed once
                // when it is created. Every time the page is instantiated, the video path is set,
                // the thumbnail is loaded with autoplay, and clicks are routed to
                // videoClickListener.
                if (view == null && view instanceof LoverVideoPlayer == false){
                    view = new LoverVideoPlayer(context);
                    ((LoverVideoPlayer) view).getPresenter().onStart();
                    ((LoverVideoPlayer) view).getPresenter().onResume();
                }
                ((LoverVideoPlayer) view).getPresenter().setVideoPath(FileUtils.getDownloadUrl(item.getUrl()));
                ((LoverVideoPlayer) view).playVideo(item.getThumbUrl(), true);
                ((LoverVideoPlayer) view).setOnPlayClickListener(videoClickListener);
            }else{
                ViewHolder holder;
                // An image page is inflated when there is no usable cached view or the cached view
                // is a video player. Otherwise the holder stored in the view's tag is reused.
                if(view == null || view instanceof LoverVideoPlayer){
                    view = LayoutInflater.from(context).inflate(R.layout.layout_lover_gallery_item, null);
                    holder = new ViewHolder();
                    holder.contentView = view.findViewById(R.id.id_layout_content);
                    holder.image = (LoadableImageView) view.findViewById(R.id.id_image);
                    holder.image.setBrokenImage(R.drawable.bg_default_img);
                    holder.image.setDefaultImage(R.drawable.bg_default_img);
                    holder.contentView.setOnClickListener(this);
                    view.setTag(holder);
                }else{
                    holder = (ViewHolder) view.getTag();
                }
                // The image is loaded again every time the page is instantiated, even when the
                // view comes from the cache.
                holder.image.load(item.getUrl());
            }
            // destroyItem only detaches the view, so this entry lets a later instantiateItem for
            // the same position reuse it.
            if(view!= null)viewCache.put(position, view);
            viewGroup.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_layout_content) {
            }
        }

        class ViewHolder {
            LoadableImageView image;
            View contentView;
        }

        public MediaItem getItem(int position) {
            return items.get(position);
        }
    }

    /**
     * Each missing extra defaults to 200. The X, Y and width extras drive the animation.
     */
    private void animateIn(Intent intent, MediaItem mediaItem) {
        scaleStartX = intent.getIntExtra("scaleStartX", 200);
        scaleStartY = intent.getIntExtra("scaleStartY", 200);
        scaleStartViewWidth = intent.getIntExtra("scaleStartViewWidth", 200);
        scaleStartViewHeight = intent.getIntExtra("scaleStartViewHeight", 200);
        // Thumbnail width over screen width. For example, a 200 px thumbnail on a 1080 px wide
        // screen gives about 0.185.
        startScale = scaleStartViewWidth * 1f / LoochaApplication.getScreenWidth();
        // Integer arithmetic. For example, on a 1920 px tall, 1080 px wide screen with a 60 px
        // status bar, 960 − 540 − 60 = 360, which places a screen-width square centred vertically
        // below the status bar.
        startOffsetY = LoochaApplication.getScreenHeight() / 2 - LoochaApplication.getScreenWidth() / 2 - ApplicationUtil.getStatusBarHeight(this);
        if(mediaItem != null){
            transitionImage.restore();
            transitionImage.setBlur(0f);
            transitionImage.load(mediaItem.getThumbUrl());
        }
        // The set shares its interpolator and duration with both child animations. The scale
        // pivots at the top-left corner while the translation moves that corner from the
        // thumbnail's position to (0, startOffsetY).
        AnimationSet set = new AnimationSet(true);
        Animation sc = new ScaleAnimation(startScale, 1f, startScale, 1f);
        Interpolator interpolator = new AccelerateInterpolator();
        set.setInterpolator(interpolator);
        set.setDuration(animDuration);
        set.addAnimation(sc);
        set.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, scaleStartX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, scaleStartY, Animation.ABSOLUTE, startOffsetY));
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The pager stays hidden while the transition image moves, and the header and
                // gallery fade runs alongside it.
                viewPager.setVisibility(View.INVISIBLE);
                fadeGallery(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The pager replaces the transition image once it reaches full size.
                transitionImage.setVisibility(View.INVISIBLE);
                viewPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        transitionImage.setVisibility(View.VISIBLE);
        transitionImage.startAnimation(set);

    }

    /**
     * Reuses the values from animateIn, so calling it before showGallery uses the field defaults
     * of zero.
     */
    private void animateOut(MediaItem current) {
        if(current != null){
            transitionImage.restore();
            transitionImage.setBlur(0f);
            transitionImage.load(current.getThumbUrl());
        }
        AnimationSet set = new AnimationSet(true);
        // The explicit pivot at relative (0, 0) is the same top-left pivot that animateIn's scale
        // uses by default.
        Animation sc = new ScaleAnimation(1, startScale, 1, startScale, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0f);
        set.addAnimation(sc);
        set.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, scaleStartX, Animation.ABSOLUTE, startOffsetY, Animation.ABSOLUTE, scaleStartY));
        set.setDuration(animDuration);
        Interpolator interpolator = new AccelerateInterpolator();
        set.setInterpolator(interpolator);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                viewPager.setVisibility(View.INVISIBLE);
                fadeGallery(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                transitionImage.setVisibility(View.INVISIBLE);
                // The caller receives the index of the page last viewed.
                Intent result = new Intent();
                result.putExtra("pic_index",currentIndex);
                setResult(RESULT_OK,result);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        transitionImage.setVisibility(View.VISIBLE);
        transitionImage.startAnimation(set);

    }

    /**
     * Animates the gallery layout's alpha. The fade in starts 220 ms late and ends at 520 ms, just
     * after the 500 ms zoom. The fade out starts at once.
     */
    private void fadeGallery(final boolean fadeIn) {
        float s = fadeIn ? 0 : 1;
        float e = fadeIn ? 1 : 0;
        AlphaAnimation anim = new AlphaAnimation(s, e);
        anim.setDuration(300);
        anim.setStartOffset(fadeIn ? 220 : 0);
        // Keeps the final alpha after the animation, so a fade out leaves the gallery transparent
        // until finish.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The header is hidden as the fade out starts, and for a fade in it is shown only
                // after the fade ends.
                if (!fadeIn) headLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (fadeIn) headLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        galleryLayout.setVisibility(View.VISIBLE);
        galleryLayout.startAnimation(anim);
    }
    View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The player passes itself as the clicked view, so this check passes and playback
            // toggles.
            if(v instanceof LoverVideoPlayer){
                ((LoverVideoPlayer) v).getPresenter().togglePlay();
            }
        }
    };
    /**
     * These are filled from the Intent in animateIn and read again by animateOut.
     * scaleStartViewHeight is stored there but not read in this file.
     */
    int scaleStartX = 0;
    int scaleStartY = 0;
    int scaleStartViewWidth = 0;
    int scaleStartViewHeight = 0;
}
