/*
 * Lays out up to four photo thumbnails of a message in one RelativeLayout and opens a full-screen
 * gallery when one is tapped. setPhotos stores the urls and sizes, loads the visible images and
 * requests layout. onMeasure then sizes the children, either as a row of equal squares for several
 * photos or as one box shaped by the first photo's aspect ratio. When the message has more than
 * four photos, a tap first fetches the whole list on a pool thread and returns to the main thread
 * through mainHandler. openPhotoGallery then turns photoUrls into cache entries and starts the
 * gallery with the tapped index and the thumbnail's screen position and size.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.ActPhotoGallery;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.ThreadPools;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

/**
 * 多张图片布局
 */
public class SchoolmatePhotoView extends RelativeLayout implements View.OnClickListener {

    /**
     * Bounding box for a single photo, fixed at class load to 0.618 of the screen width. With a
     * 1080-pixel screen both values are (int) 667.44 = 667.
     */
    public static final int imageWidth = (int) (0.618f * LoochaApplication.getScreenWidth());
    public static final int imageHeight = (int) (0.618f * LoochaApplication.getScreenWidth());

    /**
     * The four thumbnail slots, set up identically in initViews; photo i always goes to slot i+1,
     * from left to right.
     */
    private LoadableImageView imageView1;
    private LoadableImageView imageView2;
    private LoadableImageView imageView3;
    private LoadableImageView imageView4;
    /**
     * Count label for messages with more than four photos; it is laid out over the fourth slot.
     */
    private TextView countText;
    /**
     * Gap in pixels between slots; it is also passed to the gallery.
     */
    private int itemMargin = 10;
    /**
     * Number of visible slots, min(url count, 4); it chooses between grid and single-photo sizing
     * in onMeasure.
     */
    private int photoCount;
    /**
     * Photo count of the whole message, which can exceed photoUrls.size(); above four it turns on
     * the count label and the full-list fetch on click.
     */
    private int totalPhotoCount;
    private String messageId;
    private String mediaId;
    /**
     * Own list built in setPhotos; onClick may replace its contents with the message's full list,
     * which stays until the next setPhotos.
     */
    private List<String> photoUrls;
    /**
     * Set through setScale; when true, buildSyncFile appends ".jpg" to the gallery sub-uri.
     */
    private boolean useJpgSuffix = false;
    private int photoWidth;
    private int photoHeight;
    /**
     * Posts the results of background fetches back to the UI thread, where views can be touched
     * and activities started.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Slot ids in slot order, so indexOf on a tapped view's id gives the gallery start index, 0 to
     * 3.
     */
    private List<Integer> imageViewIds = new ArrayList<>();

    private static List<String> cachedPhotoUrls = new ArrayList<>();
    private static int maxPhotos = 10;
    private static Object lock = new Object();

    public SchoolmatePhotoView(Context context) {
        this(context, null);
    }

    public SchoolmatePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SchoolmatePhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the five children once, all GONE; only setPhotos and onMeasure make them visible.
     * countText is added last, so it is drawn above the fourth image it overlaps.
     */
    private void initViews(Context context) {

        imageView1 = new LoadableImageView(context);
        imageView2 = new LoadableImageView(context);
        imageView3 = new LoadableImageView(context);
        imageView4 = new LoadableImageView(context);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        imageView4.setOnClickListener(this);

        imageView1.setNoFade();
        imageView2.setNoFade();
        imageView3.setNoFade();
        imageView4.setNoFade();

        imageView1.needAplhaAnim();
        imageView2.needAplhaAnim();
        imageView3.needAplhaAnim();
        imageView4.needAplhaAnim();

        imageView1.setDefaultImage(R.drawable.bg_default_img);
        imageView2.setDefaultImage(R.drawable.bg_default_img);
        imageView3.setDefaultImage(R.drawable.bg_default_img);
        imageView4.setDefaultImage(R.drawable.bg_default_img);

        imageView1.setBrokenImage(R.drawable.bg_default_img);
        imageView2.setBrokenImage(R.drawable.bg_default_img);
        imageView3.setBrokenImage(R.drawable.bg_default_img);
        imageView4.setBrokenImage(R.drawable.bg_default_img);

        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView4.setScaleType(ImageView.ScaleType.CENTER_CROP);

        imageView1.setScaleResize(LoadableImageView.ScaleResize.CENTER_CROP);
        imageView2.setScaleResize(LoadableImageView.ScaleResize.CENTER_CROP);
        imageView3.setScaleResize(LoadableImageView.ScaleResize.CENTER_CROP);
        imageView4.setScaleResize(LoadableImageView.ScaleResize.CENTER_CROP);

        countText = new TextView(context);
        countText.setGravity(Gravity.CENTER);
        countText.setTextColor(context.getResources().getColor(com.teltano.loochadroid.vr.R.color.white));
        countText.setTextSize(ConvertUtil.convertDpToPixel(13.f));
        countText.setBackgroundResource(com.teltano.loochadroid.college.R.drawable.bg_textview_corner);

        imageView1.setVisibility(GONE);
        imageView2.setVisibility(GONE);
        imageView3.setVisibility(GONE);
        imageView4.setVisibility(GONE);

        countText.setVisibility(GONE);

        addView(imageView1);
        addView(imageView2);
        addView(imageView3);
        addView(imageView4);
        addView(countText);

        // The order here must match slot order, since openPhotoGallery uses the list position as
        // the photo index.
        imageViewIds.add(com.teltano.loochadroid.college.R.id.id_img_1);
        imageViewIds.add(com.teltano.loochadroid.college.R.id.id_img_2);
        imageViewIds.add(com.teltano.loochadroid.college.R.id.id_img_3);
        imageViewIds.add(com.teltano.loochadroid.college.R.id.id_img_4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Child sizes are written into layout params before super.onMeasure, so the RelativeLayout
        // measures with them. getMeasuredWidth here still holds the previous pass's result,
        // because super.onMeasure has not yet run in this call.
        if (photoCount > 1) {
            //设置多张图片的情况
            int imageSize = (getMeasuredWidth() - 3 * itemMargin) / 4;
            setViewParams(imageSize);

            // The label shows the whole message's count, e.g. "9" for nine photos with four shown;
            // setPhotos hides it again on each call.
            if (totalPhotoCount > 4) {
                countText.setVisibility(VISIBLE);
                countText.setText(String.valueOf(totalPhotoCount));
            }
        } else if (photoCount == 1 && photoWidth > 0 && photoHeight > 0) {
            RelativeLayout.LayoutParams layoutParams = (LayoutParams) imageView1.getLayoutParams();
            if (null != layoutParams) {
                // Portrait photos take the full box height and narrow to a ratio of at least
                // 0.618; landscape ones take the full width, with the ratio capped at 1.618123.
                // With a 667 box, 300x600 gives 0.5, raised to 0.618, so 412x667; 1600x900 gives
                // 1.78, capped, so 667x412.
                float ratio = 1.0f * photoWidth / photoHeight;
                if (ratio <= 1) {
                    ratio = Math.max(ratio, 0.618f);
                    layoutParams.width = (int) (ratio * imageHeight);
                    layoutParams.height = imageHeight;
                } else {
                    ratio = Math.min(ratio, 1.618123f);
                    layoutParams.width = imageWidth;
                    layoutParams.height = (int) (imageWidth / ratio);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Puts all four slots and the label in one row by chaining RIGHT_OF rules through the slot
     * ids. The ids are assigned here, so the rules and imageViewIds only match after this has run.
     * The casts rely on the params that addView gave each child.
     */
    private void setViewParams(int childWidth) {

        RelativeLayout.LayoutParams layoutParams1 = (LayoutParams) imageView1.getLayoutParams();
        layoutParams1.width = childWidth;
        layoutParams1.height = childWidth;
        layoutParams1.rightMargin = itemMargin;
        imageView1.setId(com.teltano.loochadroid.college.R.id.id_img_1);

        RelativeLayout.LayoutParams layoutParams2 = (LayoutParams) imageView2.getLayoutParams();
        layoutParams2.width = childWidth;
        layoutParams2.height = childWidth;
        layoutParams2.rightMargin = itemMargin;
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, com.teltano.loochadroid.college.R.id.id_img_1);
        imageView2.setId(com.teltano.loochadroid.college.R.id.id_img_2);

        RelativeLayout.LayoutParams layoutParams3 = (LayoutParams) imageView3.getLayoutParams();
        layoutParams3.width = childWidth;
        layoutParams3.height = childWidth;
        layoutParams3.rightMargin = itemMargin;
        layoutParams3.addRule(RelativeLayout.RIGHT_OF, com.teltano.loochadroid.college.R.id.id_img_2);
        imageView3.setId(com.teltano.loochadroid.college.R.id.id_img_3);

        RelativeLayout.LayoutParams layoutParams4 = (LayoutParams) imageView4.getLayoutParams();
        layoutParams4.width = childWidth;
        layoutParams4.height = childWidth;
        // The fourth slot gets no right margin, so the row ends at its edge.
        layoutParams4.addRule(RelativeLayout.RIGHT_OF, com.teltano.loochadroid.college.R.id.id_img_3);
        imageView4.setId(com.teltano.loochadroid.college.R.id.id_img_4);

        RelativeLayout.LayoutParams layoutParams5 = (LayoutParams) countText.getLayoutParams();
        layoutParams5.width = childWidth;
        layoutParams5.height = childWidth;
        // Same anchor and size as the fourth slot, so the label covers it exactly.
        layoutParams5.addRule(RelativeLayout.RIGHT_OF, com.teltano.loochadroid.college.R.id.id_img_3);
    }

    /**
     * Shows the first four urls. total is the message's photo count, shown on the count label when
     * it is over four; width and height are the first photo's, used to size a single photo.
     * messageId and mediaId fetch the whole list when the view is tapped.
     */
    public void setPhotos(List<String> urls, int total, int width, int height, String messageId, String mediaId) {
        // The caller's list and this view's list stay separate, so the full-list replacement on
        // click never touches the caller's data. A null argument becomes an empty list, which
        // hides every slot.
        this.photoUrls = urls != null ? new ArrayList<String>(urls) : new ArrayList<String>();
        this.totalPhotoCount = total;
        this.photoWidth = width;
        this.photoHeight = height;
        this.messageId = messageId;
        this.mediaId = mediaId;
        // Only the first four urls are shown, even when more are given.
        this.photoCount = Math.min(photoUrls.size(), 4);
        LoadableImageView[] views = {imageView1, imageView2, imageView3, imageView4};
        for (int i = 0; i < views.length; i++) {
            if (i < photoCount) {
                views[i].setVisibility(VISIBLE);
                views[i].load(photoUrls.get(i));
            } else {
                views[i].setVisibility(GONE);
            }
        }
        // Hidden here; onMeasure shows it again only when there are several photos and the total
        // is over four.
        countText.setVisibility(GONE);
        // Needed because slot sizes are applied only in onMeasure.
        requestLayout();
    }

    public void setScale(boolean useJpgSuffix) {
        this.useJpgSuffix = useJpgSuffix;
    }

    /**
     * Gives the on-screen size of a single photo by the same clamped-ratio rule as onMeasure, as
     * the gallery's zoom start size. It also changes imageView1: photos with a ratio below 0.618
     * switch to TOP_LEFT_CROP, and the image size becomes CUSTOM.
     */
    private int[] getOneImageSize() {
        float ratio = 1.0f * photoWidth / photoHeight;
        imageView1.setScaleResize(ratio < 0.618f ? LoadableImageView.ScaleResize.TOP_LEFT_CROP : LoadableImageView.ScaleResize.CENTER_CROP);
        imageView1.setImageSize(LoadableImageView.ImageSize.CUSTOM);
        int array[] = new int[2];
        if (ratio <= 1) {
            ratio = Math.max(ratio, 0.618f);
            array[0] = (int) (ratio * imageHeight);
            array[1] = imageHeight;
        } else {
            ratio = Math.min(ratio, 1.618123f);
            array[0] = imageWidth;
            array[1] = (int) (imageWidth / ratio);
        }
        return array;
    }

    @Override
    public void onClick(final View view) {
        // Runs on a pool thread on every tap, apart from the gallery steps below; removeSpeakMedia
        // gets this message id.
        ThreadPools.ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProcessorFactory.getProcessor(SpeakMessageService.class).removeSpeakMedia(messageId);
            }
        });

        // With four or fewer photos every url is already in photoUrls, so the gallery opens at
        // once on the UI thread.
        if (totalPhotoCount > 4) {
            ThreadPools.ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Stays null when one of the caught request errors occurs.
                    SayMedia sayMedia = null;
                    try {
                        sayMedia = ProcessorFactory.getProcessor(SpeakMessageService.class).getSayMedia(messageId, mediaId);
                    } catch (HttpRequestStatusException e) {
                        e.printStackTrace();
                    } catch (HttpException e) {
                        e.printStackTrace();
                    } catch (ConnectException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally, so the gallery opens even when the fetch fails; with a
                        // null or empty result, photoUrls keeps the shown urls.
                        final SayMedia media = sayMedia;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (null != media && null != media.photos && media.photos.size() > 0) {
                                    // Replaces the shown urls with every photo of the message, in
                                    // the order the response lists them.
                                    photoUrls.clear();
                                    for (int i = 0; i < media.photos.size(); i++) {
                                        photoUrls.add(media.photos.get(i).src);
                                    }
                                }
                                // The tapped view is captured from onClick, so its screen position
                                // is read now, after the fetch.
                                openPhotoGallery(view);
                            }
                        });
                    }
                }

            });
        } else {
            openPhotoGallery(view);
        }
    }

    /**
     * Builds the gallery input from photoUrls and starts ActPhotoGallery; nothing starts if no url
     * yields a cache entry.
     */
    private void openPhotoGallery(View view) {
        StatisticsAgentUtil.onEvent(getContext(), "E_36_1_6");

        int index;
        ArrayList<CacheFile> cacheFileList = new ArrayList<>();
        // indexOf returns -1 when the view's id is not one of the four slot ids, for example
        // before setViewParams has assigned them.
        index = imageViewIds.indexOf(view.getId());
        for (int i = 0; i < photoUrls.size(); i++) {
            // Type 3 and the message id are passed through; null urls are dropped from the list.
            SyncFile syncFile = buildSyncFile(photoUrls.get(i), 3, messageId);
            if (null != syncFile) {
                cacheFileList.add(new CacheFile(syncFile.local_uri, syncFile));
            }
        }
        if (!cacheFileList.isEmpty()) {
            Intent intent = new Intent(getContext(), ActPhotoGallery.class);
            intent.putExtra("cacheFileList", cacheFileList);
            intent.putExtra("pic_index", index);
            //显示水印
            intent.putExtra("need_water_mark", true);

            int[] location = new int[2];
            // The tapped thumbnail's screen coordinates are the start of the zoom animation; the y
            // value is offset by LoochaCookie.getPenalty().
            view.getLocationOnScreen(location);
            intent.putExtra("scaleStartX", location[0]);
            intent.putExtra("scaleStartY", location[1] + LoochaCookie.getPenalty());
            intent.putExtra("itemMargin", itemMargin);
            // A lone entry uses the clamped single-photo size instead of the view's own measured
            // size.
            if (cacheFileList.size() == 1) {
                //单图片按比例计算尺寸
                int[] size = getOneImageSize();
                intent.putExtra("scaleStartViewWidth", size[0]);
                intent.putExtra("scaleStartViewHeight", size[1]);
            } else {
                intent.putExtra("scaleStartViewWidth", view.getWidth());
                intent.putExtra("scaleStartViewHeight", view.getHeight());
            }
            getContext().startActivity(intent);
        }
    }

    /**
     * Returns null for a null uri. Otherwise uri and local_uri both get the given uri, and sub_uri
     * gets ".jpg" appended when setScale(true) was called, so "a/b" becomes "a/b.jpg".
     */
    private SyncFile buildSyncFile(String uri, int type, String messageId) {
        SyncFile syncFile = null;
        if (null != uri) {
            syncFile = new SyncFile();
            syncFile.uri = uri;
            syncFile.sub_uri = useJpgSuffix ? uri + ".jpg" : uri;
            syncFile.type = String.valueOf(type);
            syncFile.messageId = messageId;
            syncFile.local_uri = uri;
        }
        return syncFile;
    }
}
