/*
 * A ViewGroup that lays out up to nine image thumbnails of a message in a grid, with a translucent
 * count badge over the ninth cell when the total exceeds nine. setData stores the URLs and counts,
 * computes how many cells to show and how many rows, requests a layout and binds the child images
 * on the next pre-draw. onMeasure sizes the cells: one image follows a height ratio, two or four
 * use two columns, and the rest use three. onLayout places them. Tapping an image opens a gallery;
 * when more than nine exist, it first fetches the full photo list on a worker thread and applies
 * it on the main thread.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.StatisticsAgentUtil;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class NineGridView extends ViewGroup {

    /**
     * Spacings are in dp and are converted to pixels at each use.
     */
    private int verticalSpacing = 3;
    private int horizontalSpacing = 3;
    private List<String> imageUrls;
    private int rowCount = 0;
    /**
     * Number of cells shown, 0 to 9; onMeasure, onLayout and updateChildViews all read it.
     */
    private int displayCount = 9;

    /**
     * itemSize is the cell width and itemHeight the cell height; they differ only for a single
     * image.
     */
    private int itemSize = 0;
    private int itemHeight = 0;

    int extraMargin = 0;

    /**
     * Full image count of the message, which can exceed the number of URLs held.
     */
    int totalCount = 0;

    /**
     * Read only in createChildView, which runs from the constructors, so changing it later does
     * not reach existing children.
     */
    protected boolean useInRecycleView = false;

    public void setUseInRecycleView(boolean useInRecycleView) {
        this.useInRecycleView = useInRecycleView;
    }

    public NineGridView(Context context) {
        super(context);
        initChildViews();
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews();
    }

    public NineGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildViews();
    }

    /**
     * Creates ten children: nine image cells at indexes 0 to 8 and the count badge at index 9.
     * onLayout, recycleChildren and updateChildViews rely on that order.
     */
    public void initChildViews() {
        imageUrls = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            CustomImageView child = createChildView();
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            child.setLayoutParams(layoutParams);
            addView(child);
        }
        TextView moreView = new TextView(getContext());
        moreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        moreView.setWidth(moreBadgeWidth);
        moreView.setHeight(moreBadgeHeight);
        moreView.setGravity(Gravity.CENTER);
        moreView.setTextColor(Color.WHITE);
        moreView.setBackgroundColor(Color.parseColor("#77aeaeae"));
        LayoutParams layoutParams = generateDefaultLayoutParams();
        addView(moreView, layoutParams);
    }

    private static int moreBadgeWidth = ConvertUtil.convertDpToPixel(25);
    private static int moreBadgeHeight = ConvertUtil.convertDpToPixel(20);

    public void setExtraMargin(int extraMargin) {
        this.extraMargin = extraMargin;
    }

    /**
     * Single-image height ratio: height = width * ratioValue / ratioBase, 65/100 by default.
     */
    int ratioBase = 100;
    int ratioValue = 65;
    String messageId;
    String ownerId;

    /**
     * The ratios are stored even when imageUrls is null; everything else is then left unchanged.
     */
    public void setData(List<String> imageUrls, int ratioBase, int ratioValue, int total, String messageId, String userId) {
        this.ratioBase = ratioBase;
        this.ratioValue = ratioValue;
        if (imageUrls != null) {
            this.imageUrls.clear();
            this.imageUrls.addAll(imageUrls);
            this.totalCount = total;
            this.messageId = messageId;
            this.ownerId = userId;
            // displayCount = min(total, 9, list size); for example, total 12 with 9 URLs gives 9,
            // and total 5 with 3 URLs gives 3.
            displayCount = totalCount <= 9 ? totalCount : 9;
            displayCount = imageUrls.size() >= displayCount ? displayCount : imageUrls.size();
            rowCount = getRowNums();
            requestLayout();
            // Binding waits for the pre-draw after the requested layout so that itemSize and the
            // measured width are set; the listener removes itself, so it runs once per setData.
            final ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (getViewTreeObserver().isAlive()) {
                        getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    updateChildViews();
                    return true;
                }
            });

        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only the first displayCount children are placed, row by row from the top-left.
        int childrenCount = displayCount;
        int left, top, right, bottom;
        left = 0;
        top = 0;
        for (int i = 0; i < childrenCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == GONE) {
                continue;
            }
            right = left + itemSize;
            bottom = top + itemHeight;

            childView.layout(left, top, right, bottom);
            // The badge (child 9) fills the bottom-right corner of the ninth cell, moreBadgeWidth
            // by moreBadgeHeight pixels.
            if (i == 8 && totalCount > 9) {
                getChildAt(9).layout(right - moreBadgeWidth, bottom - moreBadgeHeight, right, bottom);
            }
            // With four images the row breaks after index 1, giving a 2x2 grid; otherwise it
            // breaks after every third cell. For example, five images put cells 0–2 on row one and
            // 3–4 on row two.
            if ((childrenCount == 4 && i == 1) || (childrenCount != 4 && (i + 1) % 3 == 0)) {
                top += itemHeight + ConvertUtil.convertDpToPixel(verticalSpacing);
                left = 0;
            } else {
                left += itemSize + ConvertUtil.convertDpToPixel(horizontalSpacing);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //-- 这里还考虑了一下单图显示的时候图片大小的格式
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int singleHeight = 0;
        // With no images the view measures to zero size and sizes no children.
        if (displayCount <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        if (displayCount == 1) {
            if (ratioValue > 0 && ratioBase > 0) {
                itemSize = parentWidth;
                // For example, width 1000 with 65/100 gives 650; ratios above 1 are capped to a
                // square.
                singleHeight = parentWidth * ratioValue / ratioBase;
                if (singleHeight > parentWidth) {
                    singleHeight = parentWidth;
                }
                itemHeight = singleHeight;
            } else {
                itemSize = parentWidth;
                // Without a valid ratio, height is 0.56 of the width, for example 560 for 1000.
                singleHeight = (int) (parentWidth * 0.56);
                itemHeight = singleHeight;
            }
        } else if (displayCount == 4 || displayCount == 2) {
            // Two columns: if 3dp is 9px, width 1000 gives (1000 - 9) / 2 = 495.
            itemSize = (parentWidth - ConvertUtil.convertDpToPixel(horizontalSpacing)) / 2;
            itemHeight = itemSize;
        } else {

            // Three columns: with the same numbers, (1000 - 18) / 3 = 327.
            itemSize = (parentWidth - ConvertUtil.convertDpToPixel(horizontalSpacing) * 2) / 3;
            itemHeight = itemSize;
        }
        int heightResult;
        if (displayCount == 1) {
            heightResult = singleHeight;
        } else {
            // For example, five images give 2 rows of 327 plus one 9px gap, which is 663.
            heightResult = itemHeight * rowCount + (rowCount - 1) * ConvertUtil.convertDpToPixel(verticalSpacing);
        }
        measureChildren(itemSize, itemHeight);
        setMeasuredDimension(parentWidth, heightResult);
    }

    /**
     * Ceiling of displayCount / 3: counts 1–3 give 1, 4–6 give 2 and 7–9 give 3, so four images
     * get the two rows of the 2x2 layout.
     */
    private int getRowNums() {
        int displayCount = this.displayCount;
        int value = displayCount / 3;
        return displayCount % 3 != 0 ? value + 1 : value;
    }

    /**
     * The loop bound skips the last child, the badge, which is neither hidden nor recycled here.
     */
    public void recycleChildren() {
        int childCount = getChildCount();
        //点图放上约数按钮布局
        for (int i = 0; i < childCount - 1; i++) {
            CustomImageView childAt = (CustomImageView) getChildAt(i);
            if (childAt.getVisibility() == VISIBLE)
                childAt.setVisibility(GONE);
            childAt.recycle();
        }
    }

    private void updateChildViews() {
        int childCount = getChildCount();
        //点图放上约数按钮布局
        for (int i = 0; i < childCount - 1; i++) {
            CustomImageView childAt = (CustomImageView) getChildAt(i);
            if (i < displayCount) {
                childAt.setVisibility(VISIBLE);
                if (displayCount == 1) {
                    // Falls back to the screen width minus 20dp when the view has not been
                    // measured yet.
                    int finalWidth = getMeasuredWidth() > 0 ? getMeasuredWidth() : LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(20);
                    int finalHeight;
                    if (ratioValue > 0 && ratioBase > 0) {
                        finalHeight = finalWidth * ratioValue / ratioBase;
                    } else {
                        finalHeight = (int) (finalWidth * 0.56);
                    }
                    if (finalHeight > finalWidth) {
                        finalHeight = finalWidth;
                    }
                    childAt.setScaleType(ImageView.ScaleType.FIT_START);
                    childAt.setImageUrl(imageUrls.get(i), finalWidth, finalHeight, true);
                } else {
                    childAt.setScaleResize(LoadableImageView.ScaleResize.CENTER);
                    // Grid cells request the URL with ".jpg" appended, at a square itemSize and
                    // center-scaled.
                    childAt.setImageUrl(imageUrls.get(i) + ".jpg", itemSize, itemSize, false);
                }
                // The tag keeps the URL without the suffix so openPreview can find the tapped
                // image's index in imageUrls.
                childAt.setTag(R.id.id_image_url, imageUrls.get(i));
            } else {
                childAt.setVisibility(GONE);
            }
        }
        TextView moreView = (TextView) getChildAt(getChildCount() - 1);
        // The badge shows the total, not the remainder; for example, total 15 shows "15".
        if (totalCount > 9) {
            moreView.setVisibility(VISIBLE);
            moreView.setText(String.valueOf(totalCount));
        } else {
            moreView.setVisibility(GONE);
        }
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    private CustomImageView createChildView() {
        CustomImageView imageView = new CustomImageView(getContext());
        imageView.setUseInRecycleView(useInRecycleView);
        imageView.setOnClickListener(itemClickListener);
        return imageView;
    }

    /**
     * Posts fetch results back to the main thread, where imageUrls is read and the gallery is
     * opened.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * Shared by all nine cells; the tapped view is passed on so the gallery can start at its
     * image.
     */
    OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (totalCount > 9) {
                ThreadPool.getNormalInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        SayMedia media = null;
                        try {
                            // Exceptions of these three types are printed and media stays null;
                            // finally still posts, so the preview opens with the URLs already
                            // held.
                            media = ProcessorFactory.getProcessor(SpeakMessageService.class).getSayMedia(messageId, ownerId);
                        } catch (HttpRequestStatusException e) {
                            e.printStackTrace();
                        } catch (HttpException e) {
                            e.printStackTrace();
                        } catch (ConnectException e) {
                            e.printStackTrace();
                        } finally {
                            final SayMedia newMedia = media;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // imageUrls is replaced only when the fetch returned photos;
                                    // the cells keep their current images until updateChildViews
                                    // runs again.
                                    if (newMedia != null && newMedia.photos != null && newMedia.photos.size() > 0) {
                                        imageUrls.clear();
                                        for (int i = 0; i < newMedia.photos.size(); i++) {
                                            imageUrls.add(newMedia.photos.get(i).src);
                                        }
                                    }
                                    openPreview(view);
                                }
                            });
                        }
                    }
                });
            } else {
                openPreview(view);
            }
            // Runs on each tap, whatever the count, on a separate pool from the fetch above.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ProcessorFactory.getProcessor(SpeakMessageService.class).removeSpeakMedia(messageId);
                }
            });
        }
    };

    /**
     * The start position is the index of the tapped URL in imageUrls, or -1 if it is not there.
     */
    private void openPreview(View view) {
        ArrayList<CacheFile> list = new ArrayList<>();
        int i = imageUrls.indexOf(view.getTag(R.id.id_image_url));

        for (int j = 0; j < imageUrls.size(); j++) {
            // Each URL becomes a type 3 SyncFile tied to messageId; null URLs are skipped, so
            // later gallery entries sit one place earlier than in imageUrls.
            SyncFile media = buildSyncFile(imageUrls.get(j), 3, messageId);
            if (media != null) {
                list.add(new CacheFile(media.local_uri, media));
            }
        }
        if (!list.isEmpty()) {
            GalleryLauncher.startGallery(getContext(), view, list, null, i, ConvertUtil.convertDpToPixel(horizontalSpacing), true);
        }
        StatisticsAgentUtil.onEvent(getContext(), "E_36_1_6");
    }


    /**
     * The same path fills uri, sub_uri and local_uri; a null path gives null.
     */
    private SyncFile buildSyncFile(String filePath, int type, String uuid) {
        SyncFile media = null;
        if (filePath != null) {
            media = new SyncFile();
            media.uri = filePath;
            media.sub_uri = filePath;
            media.type = String.valueOf(type);
            media.messageId = uuid;
            media.local_uri = filePath;
        }
        return media;
    }
}
