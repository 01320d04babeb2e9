/*
 * Shows a list of media items as a full-screen paged gallery that opens with an entry animation,
 * growing the current image from the on-screen rectangle given in the intent extras. The presenter
 * feeds items through setItems, removals through setPageSize and changes to the shown item through
 * showMedia. The inner GalleryAdapter builds and recycles page views and loads each item's two
 * URLs into a GestureView. While animating is true, the first image set on the current page calls
 * apply, which runs animateFromView; when that animation ends it clears animating and binds the
 * page, and from then on setPrimaryItem binds pages directly. A long press opens a share-or-save
 * dialog, a tap on the image closes the screen, and a play button starts video for items marked
 * aliasDisabled.
 */
package com.teltano.loochadroid.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.BroadcastActions;
import com.teltano.loochadroid.ImageApplier;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.c.NameAliasPair;
import com.teltano.loochadroid.gesture.GestureView;
import com.teltano.loochadroid.ui.dialog.TranslationDialog;
import com.teltano.loochadroid.utils.DeviceUtils;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.mvp.presenter.content.CountPresenter;
import com.teltano.mvp.presenter.GoodsPresenter;
import com.teltano.mvp.view.MediaPagerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ActPhotoGallery extends ActSlidingFrame<GoodsPresenter<MediaPagerView>> implements
        View.OnClickListener, MediaPagerView {

    public GalleryAdapter adapter;


    public ViewPager viewPager;
    private View blackBgView;

    private int currentPage;
    /**
     * Time of the last finger lift on the pager; onLongClick ignores long presses that come within
     * one second of it.
     */
    private long lastTouchTime;
    protected TextView countText;
    /**
     * Starts true and turns false when the entry animation ends; while it is true, setPrimaryItem
     * does not bind pages and the current page's first image load starts the animation.
     */
    protected boolean animating = true;
    protected boolean clickLocked = false;

    protected boolean barsVisible;
    protected View bottomBar;
    protected ImageView headRightArea;


    private int scaleStartX = 0;//设置最小原图x坐标；
    private int scaleStartY = 0;//设置最小原图y坐标；
    private int scaleStartViewWidth = 0;//设置最小原图宽度；
    private int scaleStartViewHeight = 0;//设置最小原图高度；
    private int itemMargin = 0;//图片左右缝隙；
    /**
     * Set only when both scaleStartX and scaleStartY extras are present; when false, the entry
     * animation ignores the extras' geometry and starts at half scale from a quarter of the view's
     * size.
     */
    private boolean hasScaleStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews has to run before initPager and setupTitleBar, because they use the viewPager
        // and blackBgView it looks up.
        super.onCreate(savedInstanceState);
        setSlideMode(0);
        // A translucent window lets the screen beneath stay visible until the black background
        // view fades in.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setBodyLayout(getLayoutResId());
        initViews();
        initPager();
        setupTitleBar();
        initWindowState();
        attachPresenter();
    }

    protected boolean isFullscreen() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Fades the black background in while the image scales from scaleStartValue to full size
     * around its own top-left corner and slides from the start point to its place. Both run for
     * 200 ms after a 120 ms delay, so they finish together.
     */
    public void animateFromView(final ImageView view) {
        int navigationBarHeight = 0;
        // Takes the top of the visible window frame and subtracts it from the screen height below;
        // it stays 0 below KitKat, when not full screen, or on the device DeviceUtils excludes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isFullScreen() && DeviceUtils.isNotSamsungA5009()) {
            View decorView = getWindow().getDecorView();
            Rect rectangle = new Rect();
            decorView.getWindowVisibleDisplayFrame(rectangle);
            navigationBarHeight = rectangle.top;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(200);
        alphaAnimation.setStartOffset(120);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setFillBefore(true);
        blackBgView.setVisibility(View.VISIBLE);
        blackBgView.startAnimation(alphaAnimation);

        float scaleStartValue = 0.5f;
        int scaleStartPointX = LoochaApplication.getScreenWidth() / 2;
        int scaleStartPointY = (LoochaApplication.getScreenHeight() - navigationBarHeight) / 2;

        // The start scale is the thumbnail width over the screen width, so a 270 px wide thumbnail
        // on a 1080 px screen starts at 0.25 from the thumbnail's own x and y.
        if (scaleStartViewWidth > 0 && scaleStartViewHeight > 0) {
            scaleStartValue = (scaleStartViewWidth * 1.0f) / LoochaApplication.getScreenWidth();
            scaleStartPointX = scaleStartX;
            scaleStartPointY = scaleStartY;
        }

        int screenWidth = LoochaApplication.getScreenWidth();
        int screenHeight = LoochaApplication.getScreenHeight() - navigationBarHeight;

        // Corrects for fit-center letterboxing. A 270x270 thumbnail on a 1080x1920 area gives a
        // screen ratio of 1.78, above 1, so the full image is 1080 tall with 840 px of padding; at
        // scale 0.25 that is 210 px, and the start y moves up by half of it, 105. A zero width
        // gives NaN or infinity here, the comparison is false, and no shift is applied.
        float screenRatio = screenHeight * 1.0f / (screenWidth * 1.0f);
        float originalRatio = 1.0f * scaleStartViewHeight / (scaleStartViewWidth * 1.0f);
        if (screenRatio > originalRatio) {
            float scaledHeight = screenWidth * originalRatio;
            float deltaHeight = screenHeight - scaledHeight;
            scaleStartPointY -= (deltaHeight * scaleStartValue) / 2;
        }

        // Without position extras, every value computed above is replaced by a half-scale start at
        // a quarter of the view's width and height.
        if (!hasScaleStart) {
            scaleStartPointX = view.getWidth() / 4;
            scaleStartPointY = view.getHeight() / 4;
            scaleStartValue = 0.5f;
        }
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleStartValue, 1f, scaleStartValue,
                1f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimation.setFillBefore(true);
        animationSet.addAnimation(scaleAnimation);
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE,
                scaleStartPointX, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, scaleStartPointY,
                Animation.ABSOLUTE, 0);
        translateAnimation.setFillBefore(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(200);
        animationSet.setStartOffset(120);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // Clears animating so setPrimaryItem binds pages from now on, and binds the current
            // page 100 ms later. The image view's id_campus_pager tag holds its page root, which
            // instantiateItem set.
            @Override
            public void onAnimationEnd(Animation animation) {
                refreshTitleBar();
                animating = false;
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.bindItem((View) view.getTag(R.id.id_campus_pager));
                    }
                }, 100);

            }
        });
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animationSet);

    }

    @Override
    public int getThemeResId() {
        return android.R.style.Theme_Translucent_NoTitleBar;
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }


    public int getLayoutResId() {
        return R.layout.layout_photo_gallery;
    }


    public void initViews() {
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        blackBgView = findViewById(R.id.id_black_bg);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("scaleStartX") && intent.hasExtra("scaleStartY")) {
                hasScaleStart = true;
            }
            // Each missing extra falls back to its default, so width and height default to 200
            // even when hasScaleStart stays false.
            scaleStartX = intent.getIntExtra("scaleStartX", 200);
            scaleStartY = intent.getIntExtra("scaleStartY", 200);
            itemMargin = intent.getIntExtra("itemMargin", 10);
            scaleStartViewWidth = intent.getIntExtra("scaleStartViewWidth", 200);
            scaleStartViewHeight = intent.getIntExtra("scaleStartViewHeight", 200);
        }
    }

    public void setupTitleBar() {
        setHeadShadow(true, false);
        // 320 ms equals the entry animation's 120 ms offset plus its 200 ms duration, so the title
        // background appears as that animation ends.
        blackBgView.postDelayed(new Runnable() {
            @Override
            public void run() {
                setHeadBackgroundResource(R.drawable.bg_title_background);
            }
        }, 320);
        setCustomTitleBarResource(R.layout.layout_photo_gallery_title_bar);
        showCustomTitleBar();
        countText = (TextView) findViewById(R.id.id_count);
        // the title bar's own button: the frame's head holds a right area of the same id
        headRightArea = (ImageView) customTitleBar.findViewById(R.id.head_right_area);
        // Tapping the custom title bar's right area closes the screen through onClick.
        headRightArea.setOnClickListener(this);
        refreshTitleBar();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.head_right_area) {
            this.finish();
        }
    }

    public void initWindowState() {
        setSlidingEnabled(false);
    }

    public void attachPresenter() {
        setPresenter2(new CountPresenter());

    }

    public void initPager() {
        adapter = new GalleryAdapter(this);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
        // Records only finger lifts and returns false, so the pager still receives every touch for
        // paging.
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastTouchTime = System.currentTimeMillis();
                }
                return false;
            }
        });
    }

    /**
     * Passes the current item's display name to the presenter's setTitle; getItem falls back to
     * item 0 for an index it does not accept.
     */
    public void downloadCurrentImage() {
        int index = this.viewPager.getCurrentItem();
        NameAliasPair mediaPath = adapter.getItem(index);
        if (mediaPath != null) {
            getPresenter().setTitle(mediaPath.getDisplayName());

        }
    }


    @Override
    public void showPage(int navigation) {
        // Adds the "more" popup entry only for navigation value 3; other values add nothing.
        if (navigation == 3) {
            addPopupIconItem(R.id.id_more, getString(R.string.str_more), R.drawable.ic_more_new, 0);
        }
    }

    @Override
    public void onItemSelected(int itemId) {
        // Hands the current page index to the presenter when the "more" entry is picked.
        if (itemId == R.id.id_more) {
            getPresenter().selectItem(this.viewPager.getCurrentItem());
        }
    }

    @Override
    public void removeItem(int index) {
        viewPager.setCurrentItem(index);
        // Calling onPageSelected directly refreshes the counter and hides the bars even when the
        // pager reports no page change.
        onPageSelected(index);
        currentPage = index;
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateCounter();
        // toggleBars flips barsVisible, so this hides bars that were showing whenever the page
        // changes.
        if (barsVisible) {
            toggleBars();
        }
    }

    @Override
    public void setItems(List<NameAliasPair> urls, boolean append) {
        if (adapter != null) {
            adapter.setItems(urls, append);
            updateCounter();
        }
    }

    @Override
    public void setPageSize(int size, int currentPage) {
        // Acts only when size is 1: it removes the item at the given index, which is this
        // parameter and not the field, and closes the screen once the list is empty.
        if (size == 1) {
            int pageSize = adapter.removeItem(currentPage);
            if (pageSize == 0) {
                finish();
            } else {
                updateCounter();
            }
        }
    }

    @Override
    public void showMedia(String url, String type, String thum, boolean sdcard) {
        if (adapter != null) {
            adapter.updateItem(url, type, thum, sdcard);
        }
    }


    public void toggleBars() {
        barsVisible = !barsVisible;
        if (barsVisible) {
            showFootBar();
        } else {
            hideFootBar();
        }

    }

    /**
     * Shows "current/total" with the 1-based index in white; for example, page index 2 of 10 reads
     * "3/10". The size span of 1 keeps the text at its normal size. With no items, the text is
     * cleared.
     */
    protected void updateCounter() {
        if (countText != null) {
            try {
                int currentIndex = viewPager.getCurrentItem();
                int count = adapter.getCount();
                if (count == 0) {
                    countText.setText("");
                } else {
                    String text = String.valueOf(currentIndex + 1);
                    SpannableString span = new SpannableString(text + "/" + count);
                    span.setSpan(new RelativeSizeSpan(1), 0, text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new ForegroundColorSpan(0xFFffffff), 0, text.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    countText.setText(span);
                }
                updateBottomBar(currentIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    protected void updateBottomBar(int position) {
        if (bottomBar != null) {
            NameAliasPair item = adapter.getItem(position);
            // Hides the bottom bar for items marked aliasDisabled and shows it otherwise; nothing
            // happens while bottomBar is null.
            bottomBar.setVisibility(item.aliasDisabled ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bindItem checks viewPager for null, so a delayed bind posted by the animation does
        // nothing once the pager is cleared here.
        if (viewPager != null) {
            viewPager.destroyDrawingCache();
            viewPager = null;
        }
    }


    /**
     * Caches the two child views of an inflated page so obtainView looks them up only once per
     * inflation.
     */
    private static class GalleryViewHolder {
        GestureView imageView;
        ImageView playButton;
    }

    public class GalleryAdapter extends PagerAdapter implements View.OnClickListener,
            View.OnLongClickListener, ImageApplier {


        /**
         * Number of getItemPosition calls that still return POSITION_NONE after a list change,
         * which forces the pager to rebuild that many existing pages instead of keeping them.
         */
        private int pendingNotifyCount;
        /**
         * Pages removed by destroyItem wait here until obtainView reuses them.
         */
        private Queue<View> recycledViews;
        private List<NameAliasPair> items;
        Context context;
        /**
         * The item last bound by bindItem; updateItem changes it in place.
         */
        NameAliasPair currentItem;
        private View primaryView;

        GalleryAdapter(Context context) {
            this.context = context;
            this.recycledViews = new LinkedList<View>();
            items = new ArrayList<>();
        }


        /**
         * Replaces the list, or appends to it when append is true, then marks every page for
         * rebuilding; for example, 3 items make the next 3 getItemPosition calls return
         * POSITION_NONE.
         */
        public void setItems(List<NameAliasPair> urls, boolean append) {
            if (!append)
                items.clear();
            items.addAll(urls);
            pendingNotifyCount = getCount();
            notifyDataSetChanged();
        }

        public int removeItem(int position) {
            // List.remove throws for an index out of range; the null check only skips the refresh
            // when the removed element itself was null.
            NameAliasPair item = items.remove(position);
            if (item != null) {
                pendingNotifyCount = getCount();
                notifyDataSetChanged();
            }
            return getCount();
        }

        /**
         * Changes only the item last bound, and keeps its label when thum is null.
         * pendingNotifyCount is not raised here, so existing pages stay in place unless an earlier
         * count is still pending.
         */
        public void updateItem(String url, String type, String thum, boolean sdcard) {
            if (currentItem != null) {
                currentItem.update(type, url);
                if (thum != null) {
                    currentItem.label = thum;
                }
                currentItem.aliasDisabled = sdcard;
                notifyDataSetChanged();
            }
        }

        /**
         * Reuses a recycled page when one is queued; otherwise it inflates a new page without a
         * parent and routes its click and long-click events to this adapter.
         */
        private View obtainView() {
            View v = recycledViews.poll();
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_pager_image, null);
                GalleryViewHolder holder = new GalleryViewHolder();
                holder.imageView = (GestureView) v
                        .findViewById(R.id.id_gallery_image);
                holder.playButton = (ImageView) v.findViewById(R.id.id_gallery_play);
                holder.playButton.setOnClickListener(this);
                holder.imageView.setOnClickListener(this);
                holder.imageView.setOnLongClickListener(this);
                v.setTag(holder);
            }
            return v;
        }

        @Override
        public boolean onLongClick(View view) {
            // For example, a finger lift at time t followed by a long press at t+800 ms is
            // ignored, while one at t+1200 ms opens the dialog.
            if (System.currentTimeMillis() - lastTouchTime > 1000) {
                onDownloadClicked();
            }
            return true;
        }

        @Override
        public void onClick(View view) {
            // While clickLocked is set, taps on the image and on the play button do nothing.
            if (!clickLocked) {
                if (view.getId() == R.id.id_gallery_image) {
                    ((ActPhotoGallery) this.context).finish();
                } else if (view.getId() == R.id.id_gallery_play) {
                    // The play button carries its item in the id_content tag only while bindItem
                    // shows it; without an item the tap does nothing.
                    NameAliasPair value = (NameAliasPair) view.getTag(R.id.id_content);
                    if (value != null) {

                        GalleryLauncher.playVideo(
                                ActPhotoGallery.this,
                                Uri.parse(FileUtils
                                        .getDownloadUrlSimple(value.getAlias())),
                                FileUtils.getDownloadUrlSimple(value.getName()), false);
                    }
                }
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the page's position tag and queues the view for reuse, so pages are recycled
            // rather than thrown away.
            if (object != null && object instanceof View) {
                View view = (View) object;
                container.removeView(view);
                view.setTag(R.id.position, null);
                recycledViews.add(view);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Index 0, a negative index or one past the end all return the first item; for example, -1
         * or size gives item 0, and an empty list makes items.get(0) throw.
         */
        public synchronized NameAliasPair getItem(int position) {
            return (position > 0 && position < items.size()) ? items.get(position) : items.get(0);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            View view = obtainView();
            view.setTag(R.id.position, position);
            GalleryViewHolder holder = (GalleryViewHolder) view.getTag();
            NameAliasPair item = GalleryAdapter.this.getItem(position);
            // Only the current page gets the image listener while animating, so apply and the
            // entry animation run for that one image.
            if (animating && position == viewPager.getCurrentItem()) {
                holder.imageView.setOnSetImageDrawableListener(this);
            }
            String value = item.getDisplayName();
            String thum = item.getName();
            holder.imageView.loadImage(FileUtils.getDownloadUrl(value),
                    FileUtils.getDownloadUrl(thum));

            // Links the image back to its page root so the animation's end can bind the whole
            // page.
            holder.imageView.setTag(R.id.id_campus_pager, view);
            collection.addView(view, 0);
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // While animating, binding is left to the animation's end callback.
            primaryView = (View) object;
            if (!animating) {
                bindItem(((View) object));
            }
        }

        public void bindItem(View view) {
            if (viewPager != null) {
                GalleryViewHolder holder = (GalleryViewHolder) view.getTag();
                // Binds from the pager's current index, not from the page's own position tag, and
                // loads the images again with fit-center scaling.
                currentItem = GalleryAdapter.this.getItem(viewPager.getCurrentItem());
                //  设置播放键;
                if (currentItem.aliasDisabled) {
                    holder.playButton.setVisibility(View.VISIBLE);
                    holder.playButton.setTag(R.id.id_content, currentItem);
                } else {
                    holder.playButton.setVisibility(View.INVISIBLE);
                    holder.playButton.setTag(R.id.id_content, null);
                }
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                String value = currentItem.getDisplayName();
                String thum = currentItem.getName();
                holder.imageView.loadImage(FileUtils.getDownloadUrl(value),
                        FileUtils.getDownloadUrl(thum));
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Each call uses up one pending rebuild; after that, the default result keeps existing
            // pages.
            if (pendingNotifyCount > 0) {
                pendingNotifyCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public void apply(ImageView view) {
            // Removes the listener so later image changes on this view do not start the animation
            // again.
            if (view instanceof GestureView) {
                ((GestureView) view).setOnSetImageDrawableListener(null);
            }
            if (animating) {
                animateFromView(view);
            }
        }
    }

    TranslationDialog optionsDialog;

    private void onDownloadClicked() {
        // The dialog is built once and reused; it is shown again only when not already showing.
        // Choice 0 shares, choice 1 calls downloadCurrentImage.
        if (optionsDialog == null) {
            String[] items = new String[]{getString(R.string.transmit), getString(R.string.save)};
            optionsDialog = new TranslationDialog.Builder(this, 1).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        shareCurrentImage();
                    } else if (which == 1) {
                        downloadCurrentImage();
                    }
                }
            }).build();
            optionsDialog.setCanceledOnTouchOutside(true);
        }
        if (!optionsDialog.isShowing()) {
            optionsDialog.show();
        }
    }

    private void shareCurrentImage() {
        Intent intent = new Intent(BroadcastActions.shareDialogAction);
        // Items marked aliasDisabled share their alias; other items share their display name.
        String imageUrl = adapter.getItem(viewPager.getCurrentItem()).aliasDisabled ?
                adapter.getItem(viewPager.getCurrentItem()).getAlias() :
                adapter.getItem(viewPager.getCurrentItem()).getDisplayName();
        intent.putExtra("image_url", imageUrl);
        intent.putExtra("share_type", 289);
        sendBroadcast(intent);
    }

    @Override
    protected int[] getEnterAnimations() {
        return new int[]{R.anim.anim_scale_in, 0};
    }

    @Override
    protected int[] getExitAnimations() {
        return new int[]{0, R.anim.anim_scale_out};
    }

    @Override
    public void finish() {
        super.finish();
    }
}
