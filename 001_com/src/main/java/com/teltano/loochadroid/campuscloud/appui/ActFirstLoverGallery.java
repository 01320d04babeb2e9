/*
 * Shows a full-screen pager of a person's photos and videos, opening and closing with an animated
 * cover image. The cover grows from, and shrinks back to, the rectangle passed in the launching
 * intent. The presenter drives it through startLoverDetail and setDetailLoading. Paging updates
 * the index label and the lover's cover photo. Closing plays the exit animation and returns the
 * page index as the activity result. Lifecycle callbacks pause, resume and release the shared
 * video player, and register or unregister an accelerometer listener when the player reports a
 * screen-change state.
 */
package com.teltano.loochadroid.campuscloud.appui;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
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
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.mvp.presenter.FirstSightPresenter2;
import com.teltano.loochadroid.campuscloud.mvp.presenter.impl.FirstSightLoverPresenter3;
import com.teltano.loochadroid.campuscloud.mvp.view.FirstSightLoverPickView;
import com.teltano.loochadroid.f.MediaState;
import com.teltano.loochadroid.model.server.FirstSightLover;
import com.teltano.loochadroid.model.server.LoverPhoto;
import com.teltano.loochadroid.nicevideoplayer.NiceVideoPlayer;
import com.teltano.loochadroid.nicevideoplayer.TxVideoPlayerController;
import com.teltano.loochadroid.nicevideoplayer.VideoPlayerManager;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.controls.download.SimpleLoadableImageView;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * Serves as both the presenter's pick view and the click listener for the close label.
 */
public class ActFirstLoverGallery extends ActSlidingBase<FirstSightPresenter2<FirstSightLoverPickView>> implements View.OnClickListener, FirstSightLoverPickView {

    TextView indexText;
    TextView totalSizeText;
    TextView closeText;
    ViewPager galleryPager;
    PhotoPagerAdapter photoAdapter;
    View galleryLayout;
    View headLayout;
    /**
     * Zero-based index of the selected page; it is shown one-based and returned as pic_index on
     * exit.
     */
    int currentIndex = 0;


    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;
            indexText.setText(String.valueOf(currentIndex+1));
            // Makes the newly selected photo the lover's cover photo, so the exit animation loads
            // that page's thumbnail.
            getPresenter().getLover().setCoverPhoto(currentIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    /**
     * Origin fields hold the source rectangle from the intent, and coverScale and coverOffsetY are
     * derived from it in playEnterAnimation. playExitAnimation reuses these values to reverse the
     * motion.
     */
    SimpleLoadableImageView coverImage;
    int originX = 0;
    int originY = 0;
    int originWidth = 0;
    int originHeight = 0;
    float coverScale;
    float coverOffsetY;
    final int animDuration = 500;

    SensorManager sensorManager; //调用系统服务的传感器，用于监听屏幕方向
    NiceVideoPlayer.SimpleOrientationListener sensorListener;//方向切换监听器
    /**
     * Remembers that the accelerometer listener was registered through handleOrientation(11).
     * onPause unregisters it without clearing this flag, so onResume can register it again.
     */
    boolean sensorRegistered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the system window transition, so only the cover animation is seen.
        overridePendingTransition(0, 0);
        setBodyLayout(R.layout.layout_first_lover_gallery);
        setFullScreen(true);
        headLayout = findViewById(R.id.id_head_layout);
        indexText = (TextView) findViewById(R.id.id_index);
        totalSizeText = (TextView) findViewById(R.id.total_size);
        closeText = (TextView) findViewById(R.id.id_close);
        galleryLayout = findViewById(R.id.id_gallery_layout);
        galleryPager = (ViewPager) findViewById(R.id.id_gallery);
        photoAdapter = new PhotoPagerAdapter(this);
        galleryPager.setAdapter(photoAdapter);
        galleryPager.setOnPageChangeListener(pageListener);
        closeText.setOnClickListener(this);
        // Shows "1" until the pager reports a selection.
        indexText.setText(String.valueOf(currentIndex+1));
        coverImage = (SimpleLoadableImageView) findViewById(R.id.id_profile_default_photo);
        setPresenter(new FirstSightLoverPresenter3());

        sensorListener = new NiceVideoPlayer.SimpleOrientationListener();
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public int getThemeResId() {
        return R.style.Custom_Theme_Transparent;
    }

    @Override
    public void startLoverDetail(Intent intent,FirstSightLover lover, int currentIndex) {
        playEnterAnimation(intent, lover);
        photoAdapter.setVideoEnabled(lover.enableWatchVideo());
        photoAdapter.addPhotos(lover.photos);
        galleryPager.setCurrentItem(currentIndex);
        totalSizeText.setText(String.valueOf(lover.photos.size()));
    }

    @Override
    public void setDetailLoading(boolean isLoading) {
        photoAdapter.setVideoEnabled(isLoading);
        photoAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.id_close) {
            playExitAnimation(getPresenter().getLover());
        }
    }

    @Override
    protected int[] getPadding() {
        return new int [] {0,0};
    }

    @Override
    protected int[] getMargins() {
        return new int [] {0,0};
    }

    /**
     * Reads the source rectangle from the intent, with 200 as the default for each missing extra.
     * It derives the cover's start scale and its target vertical offset, then animates the cover
     * from that rectangle to full width.
     */
    private void playEnterAnimation(Intent intent,FirstSightLover lover) {
        originX = intent.getIntExtra("origin_x", 200);
        originY = intent.getIntExtra("origin_y", 200);
        originWidth = intent.getIntExtra("origin_width", 200);
        originHeight = intent.getIntExtra("origin_height", 200);
        // For example, an originWidth of 270 on a 1080-pixel-wide screen gives a coverScale of
        // 0.25.
        coverScale = originWidth * 1.0f / LoochaApplication.getScreenWidth();
        // The target top places a screen-wide square at vertical centre, minus the status bar. On
        // a 1080×1920 screen with a 60-pixel status bar: 960 - 540 - 60 = 360.
        coverOffsetY = (LoochaApplication.getScreenHeight()/2 - LoochaApplication.getScreenWidth()/2) - ApplicationUtil.getStatusBarHeight(this);
        if(lover!=null&&lover.mCoverImg!=null){
            coverImage.restore();
            // A video cover whose video cannot be watched gets blur 2; any other cover is
            // unblurred.
            if (lover.mCoverImg.isVideo() && !lover.enableWatchVideo()){
                coverImage.setBlur(2);
            }else {
                coverImage.setBlur(0.0f);
            }
            coverImage.load(lover.mCoverImg.getThumbUrl());
        }
        AnimationSet animationSet = new AnimationSet(true);
        // Without pivot arguments the scale is around the view's top-left corner, so the
        // translation alone places that corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(coverScale, 1.0f, coverScale, 1.0f);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setDuration(animDuration);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, originX, Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, originY, Animation.ABSOLUTE, coverOffsetY);
        animationSet.addAnimation(translateAnimation);
        // The pager stays invisible while the cover moves and is revealed only when the animation
        // ends.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                galleryPager.setVisibility(View.INVISIBLE);
                fadeOverlay(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverImage.setVisibility(View.INVISIBLE);
                galleryPager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coverImage.setVisibility(View.VISIBLE);
        coverImage.startAnimation(animationSet);

    }

    /**
     * Runs the enter motion in reverse, from full width at coverOffsetY back to the origin
     * rectangle at coverScale. It reloads the cover for the current lover first, in case the cover
     * photo changed while paging.
     */
    private void playExitAnimation(FirstSightLover lover) {
        if(lover!=null&&lover.mCoverImg!=null){
            coverImage.restore();
            if (lover.mCoverImg.isVideo() && !lover.enableWatchVideo()){
                coverImage.setBlur(2);
            }else {
                coverImage.setBlur(0.0f);
            }
            coverImage.load(lover.mCoverImg.getThumbUrl());
        }
        AnimationSet animationSet = new AnimationSet(true);
        // The pivot is relative to the view's top-left corner, matching the enter animation's
        // default pivot.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, coverScale, 1.0f, coverScale, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animationSet.addAnimation(scaleAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, originX, Animation.ABSOLUTE, coverOffsetY, Animation.ABSOLUTE, originY);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(animDuration);
        animationSet.setInterpolator(new AccelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                galleryPager.setVisibility(View.INVISIBLE);
                fadeOverlay(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coverImage.setVisibility(View.INVISIBLE);
                // The result is set and the activity finished only after the shrink completes, so
                // the caller gets the final page index and the lover's viewFlag.
                Intent data = new Intent();
                data.putExtra("pic_index", currentIndex);
                data.putExtra("rechoose_flag",getPresenter().getLover().viewFlag);
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        coverImage.setVisibility(View.VISIBLE);
        coverImage.startAnimation(animationSet);
    }

    /**
     * Fades the gallery layout in or out over 300 ms. Fading in waits 220 ms and shows the header
     * at the end; fading out starts at once and hides the header at the start.
     */
    private void fadeOverlay(final boolean show) {
        float start = show ? 0.0f : 1.0f;
        float end = !show ? 0.0f : 1.0f;
        AlphaAnimation alphaAnimation = new AlphaAnimation(start, end);
        alphaAnimation.setDuration(300);
        alphaAnimation.setStartOffset(show? (long) 220 :0);
        // fillAfter keeps the final alpha once the animation ends; without it the layout would
        // snap back to its unanimated state.
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!show) {
                    ActFirstLoverGallery.this.headLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (show) {
                    ActFirstLoverGallery.this.headLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        galleryLayout.setVisibility(View.VISIBLE);
        galleryLayout.startAnimation(alphaAnimation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //设置全屏回调监听器
        NiceVideoPlayer.setOnScreenChangeListener(this::handleOrientation);
        // Re-registers the sensor listener that onPause removed, but only if it was active before.
        if (sensorRegistered) {
            handleOrientation(11);
        }
    }

    /**
     * State 11 registers the accelerometer listener at normal delay and state 10 unregisters it;
     * any other state changes nothing.
     */
    void handleOrientation(int orientationState) {
        if (orientationState == 11) {
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorRegistered = true;
        } else if (orientationState == 10) {
            sensorManager.unregisterListener(sensorListener);
            sensorRegistered = false;
        }
    }


    @Override
    public void onBackPressed() {
        // The exit animation plays only when the player manager does not consume the back press
        // itself.
        if (!VideoPlayerManager.getInstance().onBackPressed()) {
            playExitAnimation(getPresenter().getLover());
        }
    }

    @Override
    protected void onPause() {
        //取消全屏设置监听器
        NiceVideoPlayer.setOnScreenChangeListener(null);
        // Clears the screen-change callback before unregistering, so no callback can re-register
        // the sensor while paused.
        sensorManager.unregisterListener(sensorListener);
        VideoPlayerManager.getInstance().pauseCurrent();
        super.onPause();
    }

    @Override
    protected void onStop() {
        VideoPlayerManager.getInstance().pauseCurrent();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        VideoPlayerManager.getInstance().resumeCurrent();
        super.onRestart();
    }


    @Override
    protected void onDestroy() {
        VideoPlayerManager.getInstance().releaseCurrent();
        super.onDestroy();
    }


    /**
     * Pages are either a NiceVideoPlayer for video entries or an inflated image layout for photos.
     * Tapping a photo closes the gallery, and the video controller's pre-click hook is answered by
     * onPreClick.
     */
    class PhotoPagerAdapter extends PagerAdapter implements View.OnClickListener, MediaState {

        List<LoverPhoto> photos;
        Context context;
        /**
         * Weakly held views keyed by position. A cached view is reused only when it has no parent
         * and its type matches the entry.
         */
        WeakHashMap<Integer, View> viewCache = new WeakHashMap<Integer, View>();
        boolean videoEnabled = true;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
            photos = new ArrayList<LoverPhoto>();
        }

        /**
         * Appends to the existing list; null is ignored, but the data-changed notice is still
         * sent.
         */
        public void addPhotos(List<LoverPhoto> photos) {
            if (photos != null) {
                this.photos.addAll(photos);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = viewCache.get(position);
            // A cached view still attached to a container cannot be added again, so a fresh one is
            // built instead.
            if (view != null && view.getParent() != null) {
                view = null;
            }
            LoverPhoto photo = photos.get(position);
            if (photo.isVideo()) {
                // A cached image layout cannot play video, so a new player with its controller is
                // built. The full-screen button is hidden, and pre-clicks are routed to this
                // adapter.
                if (view == null || !(view instanceof NiceVideoPlayer)) {
                    view = new NiceVideoPlayer(context);
                    ((NiceVideoPlayer) view).setPlayerType(222);
                    TxVideoPlayerController controller = new TxVideoPlayerController(context);
                    ((NiceVideoPlayer) view).setController(controller);
                    controller.setOnPreClickListener(this);
                    controller.setFullscreenVisibility(View.GONE);
                }
                ((NiceVideoPlayer) view).setDataSource(FileUtils.getDownloadUrl(photo.src), null);
                // While video is disabled the thumbnail is blurred with radius 4; otherwise it
                // loads as a plain bitmap.
                if (!videoEnabled) {
                    com.bumptech.glide.Glide.with(context).load(FileUtils.getDownloadUrl(photo.thumb))
                            .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new BlurTransformation(context, 4)})
                            .into(((NiceVideoPlayer) view).getController().getCoverImageView());
                } else {
                    com.bumptech.glide.Glide.with(context).load(FileUtils.getDownloadUrl(photo.thumb)).asBitmap()
                            .into(((NiceVideoPlayer) view).getController().getCoverImageView());
                }
            } else {
                PhotoHolder holder = null;
                // A cached player cannot host an image, so the item layout is inflated and its
                // holder stored as the tag.
                if (view == null || view instanceof NiceVideoPlayer) {
                    view = LayoutInflater.from(context).inflate(R.layout.layout_lover_gallery_item, null);
                    holder = new PhotoHolder();
                    holder.layoutContent = view.findViewById(R.id.id_layout_content);
                    holder.imageView = (LoadableImageView) view.findViewById(R.id.id_image);
                    holder.imageView.setBrokenImage(R.drawable.bg_default_img);
                    holder.imageView.setDefaultImage(R.drawable.bg_default_img);
                    holder.layoutContent.setOnClickListener(this);
                    view.setTag(holder);
                } else {
                    holder = (PhotoHolder) view.getTag();
                }
                holder.imageView.load(photo.src);
            }
            if (view != null) {
                viewCache.put(position, view);
            }
            // The page fills the pager, and the view itself is the page key, which
            // isViewFromObject checks by identity.
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        public void setVideoEnabled(boolean enabled) {
            this.videoEnabled = enabled;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view from the container; it stays in viewCache for later reuse
            // until collected.
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.id_layout_content) {
                playExitAnimation(getPresenter().getLover());
            }
        }

        /**
         * When video is disabled it asks the presenter to refresh and returns true; with video
         * enabled it returns false and does nothing else.
         */
        @Override
        public boolean onPreClick() {
            if(!videoEnabled)
                getPresenter().refresh();
            return !videoEnabled;
        }

        /**
         * Always reports not prepared.
         */
        public boolean isPrepared() {
            return false;
        }

        class PhotoHolder {
            LoadableImageView imageView;
            View layoutContent;
        }
    }
}
