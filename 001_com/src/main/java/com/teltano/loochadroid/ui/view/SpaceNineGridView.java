/*
 * Shows up to nine thumbnails of a post's pictures and videos in a grid, with a count badge on the
 * ninth cell when more exist. setContents turns the content's synced files into SpaceNineData
 * entries. setDataList stores them with the total count, recomputes the rows and visible cells,
 * and has updateViews bind each visible GridImageView. onMeasure sizes the cells: one wide cell,
 * two columns for two or four items, otherwise three columns. onLayout then places them row by
 * row. A click opens the gallery, and when there are more than nine items it first fetches the
 * full media list in the background.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.cachebean.MContents;
import com.teltano.loochadroid.cachebean.SpaceNineData;
import com.teltano.loochadroid.campuscloud.mvp.service.SpeakMessageService;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpException;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.SayMedia;
import com.teltano.loochadroid.provider.processor.ProcessorFactory;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.GalleryLauncher;
import com.teltano.loochadroid.utils.executor.ThreadPool;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropTransformation;

/**
 * Holds exactly ten children created in init. Indexes 0 to 8 are GridImageView cells and index 9
 * is the count TextView; updateViews and onLayout both depend on that order.
 */
public class SpaceNineGridView extends ViewGroup {

    /**
     * Both spacings are converted to pixels on every measure and layout pass, so a setter call
     * takes effect on the next pass.
     */
    private int verticalSpacing = 3;//单位dp
    private int horizontalSpacing = 3;//单位dp
    /**
     * Always the list instance created in init. setDataList and the click handler refill it in
     * place, and openPhotoPreview finds the clicked cell's tag in it with indexOf.
     */
    private List<SpaceNineData> dataList;//图片集合
    /**
     * Set by getRowNums and read only by onMeasure for the multi-cell height.
     */
    private int rowNums = 0;//行数
    /**
     * Number of visible cells, min(totalCount, 9), reassigned in getRowNums. It is distinct from
     * getChildCount(), which always counts all ten children.
     */
    private int childCount = 9;
    /**
     * Badge size in pixels, computed once when the class loads and shared by all instances.
     * onLayout uses it to anchor the badge to the ninth cell's bottom-right corner.
     */
    private static int countWidth = ConvertUtil.convertDpToPixel(25);
    private static int countHeight = ConvertUtil.convertDpToPixel(20);
    String sayId;
    String userId;

    /**
     * Count of all media in the content, which may exceed nine. Above nine it sets the badge text
     * and makes a click fetch the full list first.
     */
    int totalCount = 0;
    int extraMargin = 0;
    /**
     * Cell size in pixels. onMeasure computes it and onLayout reuses it, so layout depends on a
     * measure having run first.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;

    /**
     * 假如用在recycleView中，则不要回收Bitmap
     */
    private boolean useInRecycleView = false;

    /**
     * Also pushes the flag to the cells already created, because createItemView copies it only
     * when a cell is made. During init the flag is still false.
     */
    public void setUseInRecycleView(boolean useInRecycleView) {
        this.useInRecycleView = useInRecycleView;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GridImageView) {
                ((GridImageView) child).setInRecycleView(useInRecycleView);
            }
        }
    }

    public SpaceNineGridView(Context context) {
        super(context);
        init();
    }

    public SpaceNineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SpaceNineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds the fixed set of children once, nine cells followed by the badge. Later updates only
     * show or hide them and never add or remove any.
     */
    public void init() {
        dataList = new ArrayList<SpaceNineData>();
        for (int i = 0; i < 9; i++) {
            GridImageView imageView = createItemView();
            ViewGroup.LayoutParams params = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            addView(imageView);
        }

        TextView countView = new TextView(getContext());
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        countView.setWidth(countWidth);
        countView.setHeight(countHeight);
        countView.setGravity(Gravity.CENTER);
        countView.setTextColor(Color.WHITE);
        countView.setBackgroundColor(Color.parseColor("#77aeaeae"));
        // Added last so it sits at index 9 and draws above the ninth cell.
        addView(countView, generateDefaultLayoutParams());
    }

    public void setExtraMargin(int extraMargin) {
        this.extraMargin = extraMargin;
    }

    MContents contents;
    /**
     * Used only when a single item is shown. A non-positive value in either field falls back to a
     * 0.56 height-to-width ratio.
     */
    int aspectWidth = 100;
    int aspectHeight = 65;

    /**
     * For a video the thumbnail is sub_uri and the full uri is kept beside it. For a picture both
     * are uri.
     */
    public void setContents(MContents contents, int aspectWidth, int aspectHeight, String sayId, String userId) {
        this.aspectWidth = aspectWidth;
        this.aspectHeight = aspectHeight;
        this.contents = contents;
        // 5: 视频, 3: 图片
        List<SyncFile> files = contents.getSyncFilesByType(5, 3);
        List<SpaceNineData> datas = new ArrayList<SpaceNineData>();
        for (SyncFile file : files) {
            SpaceNineData data = new SpaceNineData();
            int type = ConvertUtil.stringToInt(file.type);
            if (type == 5) {
                data.setData(file.sub_uri, true, file.uri);
            } else if (type == 3) {
                data.setData(file.uri, false, file.uri);
            }
            datas.add(data);
        }
        // Passing files.size() as the total makes totalCount equal to the list size, which
        // updateViews relies on when it reads dataList.get(i) for every visible cell.
        setDataList(datas, files.size(), sayId, userId);

    }

    /**
     * 设置数据集合
     */
    private void setDataList(List<SpaceNineData> dataList, int totalCount, String sayId, String userId) {
        // A null list leaves the previous state untouched. The order matters: getRowNums sets
        // childCount, updateViews reads it, and requestLayout then measures with the new row
        // count.
        if (dataList != null) {
            this.dataList.clear();
            this.dataList.addAll(dataList);
            this.totalCount = totalCount;
            this.sayId = sayId;
            this.userId = userId;
            rowNums = getRowNums();
            updateViews();
            requestLayout();
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions start at the view's own origin, and padding is not applied.
        int childLeft = 0;
        int childTop = 0;
        int childRight = 0;
        int childBottom = 0;
        // Only the first childCount children are laid out, so the badge at index 9 is placed only
        // through the ninth-cell branch below.
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView == null || childView.getVisibility() == View.GONE) {
                continue;
            }

            childView.layout(childLeft, childTop, childLeft + itemWidth, childTop + itemHeight);
            // Uses the same condition under which updateViews makes the badge visible.
            if (i == 8 && totalCount > 9) {//如果>9张，在第9个图的右下角，显示文字，超过9张
                childRight = childLeft + itemWidth;
                childBottom = childTop + itemHeight;
                View countView = getChildAt(9);
                countView.layout(childRight - countWidth, childBottom - countHeight, childRight, childBottom);
            }
            // Wraps to a new row after every third cell, for example after i = 2 and i = 5. For
            // four items it wraps after i = 1, so they form a 2x2 block.
            if ((childCount == 4 && i == 1) || (childCount != 4 && (i + 1) % 3 == 0)) {
                childLeft = 0;
                childTop += (itemHeight + ConvertUtil.convertDpToPixel(verticalSpacing));
            } else {
                childLeft += (itemWidth + ConvertUtil.convertDpToPixel(horizontalSpacing));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Happens when the content has no pictures or videos, since totalCount is 0.
        if (childCount <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        // Only the width spec is used. The height comes from the cell size and the row count.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int finalWidth, finalHeight = 0;
        if (childCount == 1) {
            if (aspectHeight > 0 && aspectWidth > 0) {
                itemWidth = size;
                // With a width of 1000 and aspect 100:65, the height is 650. With 100:150 it would
                // be 1500, which is capped at 1000, so a single cell is never taller than it is
                // wide.
                int realHeight = size * aspectHeight / aspectWidth;
                if (realHeight > size) {
                    realHeight = size;
                }
                itemHeight = realHeight;
            } else {//默认的宽高比
                itemWidth = size;
                itemHeight = (int) (size * 0.56);
            }
        } else if (childCount == 4 || childCount == 2) {
            // If 3dp converts to 9px and the width is 1000, each cell is (1000 - 9) / 2 = 495
            // square.
            itemWidth = (size - ConvertUtil.convertDpToPixel(horizontalSpacing)) / 2;
            itemHeight = itemWidth;
        } else {
            // Under the same numbers, three columns give (1000 - 18) / 3 = 327 per cell.
            itemWidth = (size - ConvertUtil.convertDpToPixel(horizontalSpacing) * 2) / 3;
            itemHeight = itemWidth;
        }
        finalWidth = size;

        if (childCount == 1) {
            finalHeight = itemHeight;
        } else {
            // For five items there are 2 rows, so the height is 2 * 327 + 1 * 9 = 663. For four
            // items it is 2 * 495 + 9 = 999.
            finalHeight = itemHeight * rowNums + (rowNums - 1) * ConvertUtil.convertDpToPixel(verticalSpacing);
        }
        measureChildren(itemWidth, itemHeight);
        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * 根据image的数量，确定行数
     */
    private int getRowNums() {
        // Sets childCount as a side effect. The row count is the ceiling of childCount / 3, for
        // example 7 gives 2 + 1 = 3, 4 gives 2 and 0 gives 0.
        childCount = totalCount > 9 ? 9 : totalCount;
        int rowNum = childCount / 3;
        rowNum += (childCount % 3) == 0 ? 0 : 1;
        return rowNum;
    }

    /**
     * 根据当前的数据，更新view
     */
    private void updateViews() {
        // Excludes the badge, which is the last child.
        int tmpChildCount = getChildCount() - 1;
        for (int i = 0; i < tmpChildCount; i++) {
            GridImageView childView = (GridImageView) getChildAt(i);
            if (i < childCount) {
                childView.setVisibility(View.VISIBLE);
                SpaceNineData bundle = dataList.get(i);
                if (childCount == 1) {

                    int measuredWidth;
                    // Before the first measure, getMeasuredWidth is 0, so the width is estimated
                    // as the screen width minus 20dp. The height follows the same formula and cap
                    // as onMeasure.
                    if (getMeasuredWidth() > 0) {
                        measuredWidth = getMeasuredWidth();
                    } else {
                        measuredWidth = LoochaApplication.getScreenWidth() - ConvertUtil.convertDpToPixel(20);
                    }
                    int measuredHeight;
                    if (aspectHeight > 0 && aspectWidth > 0) {
                        measuredHeight = aspectHeight * measuredWidth / aspectWidth;
                        if (measuredHeight > measuredWidth) {
                            measuredHeight = measuredWidth;
                        }
                    } else {//默认的宽高比
                        measuredHeight = (int) (measuredWidth * 0.56);
                    }

                    childView.setScaleType(ImageView.ScaleType.FIT_START);
                    childView.setScaleType(ImageView.ScaleType.FIT_START);
                    // A single item is bound with its real box and crop enabled, so Glide crops
                    // from the top to fit it exactly.
                    childView.bind(bundle, measuredWidth, measuredHeight, true);
                } else {
                    childView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Sizes of -1 make loadImage skip the crop transformation, and CENTER_CROP
                    // scales the image into the square cell instead.
                    childView.bind(bundle, -1, -1, false);
                }
                // The SpaceNineData stored here is what openPhotoPreview looks up to find the
                // gallery index.
                childView.setTag(R.id.id_image_url, bundle);
            } else {
                childView.setVisibility(View.GONE);
            }
        }

        TextView countView = (TextView) getChildAt(tmpChildCount);//数量
        if (totalCount > 9) {
            countView.setVisibility(View.VISIBLE);
            // Shows the total count itself, for example 12, not the number hidden beyond nine.
            countView.setText(String.valueOf(totalCount));
        } else {
            countView.setVisibility(View.GONE);
        }
        if (imageLayoutFinishListener != null) {

        }
    }


    /**
     * 设置纵向间距
     *
     * @param verticalSpacing dp
     */
    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }


    /**
     * 设置横向间距
     *
     * @param horizontalSpacing dp
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    private OnImageLayoutFinishListener imageLayoutFinishListener;

    private void setOnImageLayoutFinishListener(OnImageLayoutFinishListener imageLayoutFinishListener) {
        this.imageLayoutFinishListener = imageLayoutFinishListener;
    }

    public interface OnImageLayoutFinishListener {
    }


    /**
     * Field initializers run before the constructor body calls init, so onItemClickListener is
     * already assigned when the cells are created.
     */
    private GridImageView createItemView() {
        GridImageView grid = new GridImageView(getContext());
        grid.setInRecycleView(useInRecycleView);
        grid.setOnClickListener(onItemClickListener);
        grid.setBackgroundColor(Color.parseColor("#f5f5f5"));
        return grid;
    }

    /**
     * Image cell that remembers its last requested URL, size and crop flag. It loads only while
     * attached and replays the request on reattach, and it draws a play icon over video
     * thumbnails.
     */
    class GridImageView extends ImageView {

        /**
         * 不要在detach时回收图片
         */
        private boolean keepBitmapOnDetach = false;
        private SpaceNineData data;
        private String url;
        int thumbWidth = 0;
        int thumbHeight = 0;
        boolean crop = true;
        ImageView videoIconView;
        /**
         * Set by the attach and detach callbacks. loadImage starts a Glide request only while this
         * is true.
         */
        private boolean attached;

        public GridImageView(Context context) {
            super(context);
        }

        public void setInRecycleView(boolean recycle) {
            keepBitmapOnDetach = recycle;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            // The play icon is created lazily on the first layout of a video cell. It is not a
            // child view, so onDraw draws it directly.
            if (data != null && data.isVideo()) {
                if (videoIconView == null) {
                    videoIconView = new ImageView(getContext());
                    videoIconView.setBackgroundColor(Color.TRANSPARENT);
                    videoIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    videoIconView.setImageResource(com.teltano.loochadroid.R.drawable.ic_video_play_pressed);
                }
                if (videoIconView != null) {
                    videoIconView.layout(left, top, right, bottom);
                }
            }
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            // A GIF always switches the cell to CENTER_CROP, whatever scale type updateViews
            // chose.
            if (drawable instanceof GifDrawable) {
                setScaleType(ScaleType.CENTER_CROP);
            }
            super.setImageDrawable(drawable);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (data != null && data.isVideo() && videoIconView != null) {
                videoIconView.draw(canvas);
            }
        }

        @Override
        public void onAttachedToWindow() {
            // 只在onAttachedToWindow加载，onDetachFromWindow清空！
            attached = true;
            // Replays the stored request, so a cell that was detached and cleared shows its
            // picture again. An unchanged URL does not blank the cell first.
            loadImage(url, thumbWidth, thumbHeight, crop);
            super.onAttachedToWindow();
        }

        @Override
        public void onDetachedFromWindow() {
            // 只在onAttachedToWindow加载，onDetachFromWindow清空！
            attached = false;
            // When kept for a RecyclerView, the Glide request and the current picture survive the
            // detach.
            if (!keepBitmapOnDetach) {
                Glide.clear(this);
                this.setImageBitmap(null);
            }
            super.onDetachedFromWindow();
        }

        public void bind(SpaceNineData data, int width, int height, boolean crop) {
            this.data = data;
            String thumbUrl;
            // Only a non-crop picture uses the ".jpg" suffix form. loadImage passes the chosen URL
            // through getDownloadUrl again.
            if (crop) {
                thumbUrl = FileUtils.getDownloadUrl(data.getThumbUrl());
            } else {
                if (data.isVideo()) {
                    thumbUrl = FileUtils.getDownloadUrl(data.getThumbUrl());
                } else {
                    thumbUrl = FileUtils.getDownloadUrlSuffix(data.getThumbUrl(), ".jpg");
                }
            }

            loadImage(thumbUrl, width, height, crop);
        }

        private void loadImage(String url, int width, int height, boolean crop) {
            // Clearing on a URL change keeps the previous picture from showing while the new one
            // loads. Nothing is loaded for an empty URL.
            if (!TextUtils.equals(url, this.url)) {
                setImageBitmap(null);
            }
            if (TextUtils.isEmpty(url)) {
                this.url = url;
                return;
            }
            // Size and crop are stored only for a non-empty URL, and onAttachedToWindow reuses
            // them.
            this.thumbWidth = width;
            this.thumbHeight = height;
            this.url = url;
            this.crop = crop;
            if (attached) {
                // The crop transformation needs a positive size. Grid cells bound with -1 take the
                // plain load below.
                if (crop && thumbWidth > 0 && thumbHeight > 0) {
                    Transformation[] transformations = {
                            new CropTransformation(getContext(), width, height, CropTransformation.CropType.TOP)
                    };
                    Glide.with(getContext()).load(FileUtils.getDownloadUrl(url)).asBitmap()
                            .placeholder(R.drawable.ic_nine_grid_place_holder)
                            .override(width, height)
                            .transform(transformations)
                            .into(this);
                } else {
                    Glide.with(getContext()).load(FileUtils.getDownloadUrl(url)).asBitmap()
                            .placeholder(R.drawable.ic_nine_grid_place_holder)
                            .into(this);
                }

            }
        }
    }

    private void openPhotoPreview(View childView) {
        Object data = childView.getTag(R.id.id_image_url);
        // indexOf returns -1 if the tag is not in dataList. The click handler retags the cells
        // after refilling the list, so their tags stay findable.
        int idx = dataList.indexOf(data);
        GalleryLauncher.openContents(getContext(), contents, idx, childView);
    }

    /**
     * Runs the preview on the main thread once the background fetch ends.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 图片点击事件
     */
    View.OnClickListener onItemClickListener = new OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Runs on every click, independent of the gallery path below.
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    ProcessorFactory.getProcessor(SpeakMessageService.class).removeSpeakMedia(sayId);
                }
            });

            // With more than nine items, the full media list is fetched first. Only the three
            // listed exceptions are caught and logged, but the finally block runs in every case,
            // so the preview opens with the old list when the fetch fails.
            if (totalCount > 9) {
                ThreadPool.getNormalInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        SayMedia sayMedia = null;
                        try {
                            sayMedia = ProcessorFactory.getProcessor(SpeakMessageService.class).getSayMedia(sayId, userId);
                        } catch (HttpRequestStatusException e) {
                            e.printStackTrace();
                        } catch (HttpException e) {
                            e.printStackTrace();
                        } catch (ConnectException e) {
                            e.printStackTrace();
                        } finally {
                            final SayMedia cacheSayMedia = sayMedia;
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (cacheSayMedia != null) {
                                        // On success, the list is rebuilt from the photos' src
                                        // values as picture entries with an empty third argument.
                                        if (cacheSayMedia.photos != null && cacheSayMedia.photos.size() > 0) {
                                            SpaceNineGridView.this.dataList.clear();
                                            for (int i = 0; i < cacheSayMedia.photos.size(); i++) {
                                                SpaceNineGridView.this.dataList.add(new SpaceNineData(cacheSayMedia.photos.get(i).src, false, ""));
                                            }
                                            // Bounded by both childCount and the new list size.
                                            // The retagging keeps each cell's tag pointing at an
                                            // object that is now in dataList.
                                            for (int i = 0; i < childCount && i < SpaceNineGridView.this.dataList.size(); i++) {
                                                getChildAt(i).setTag(R.id.id_image_url, SpaceNineGridView.this.dataList.get(i));
                                            }
                                        }

                                    }
                                    openPhotoPreview(view);
                                }
                            });
                        }
                    }
                });
            } else {
                openPhotoPreview(view);
            }
        }
    };

}
