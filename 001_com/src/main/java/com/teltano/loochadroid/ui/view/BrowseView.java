/*
 * Renders a vertical list of mixed content (text, news images, files and audio players) by drawing
 * each entry directly on this view's canvas rather than using child views. setContent turns a list
 * of raw objects into BrowseItem objects. onMeasure stacks the items top to bottom and records
 * each one's vertical bounds, and onDraw walks them in the same order, so measured heights and
 * drawn offsets must agree. Visibility comes from the view's local visible rect, and media items
 * load or drop images as they approach or leave it. Touches go through a GestureDetector whose
 * state codes are passed to item hit tests and to a ContentClickListener. Audio items also follow
 * MusicService state callbacks to redraw play state and progress.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheFile;
import com.teltano.loochadroid.campuscloud.appui.ActWebView;
import com.teltano.loochadroid.media.ActVideoPlayer;
import com.teltano.loochadroid.model.FileMetaData;
import com.teltano.loochadroid.model.server.SyncFile;
import com.teltano.loochadroid.model.server.campus.NewsImage;
import com.teltano.loochadroid.picasso.Picasso;
import com.teltano.loochadroid.picasso.RequestCreator;
import com.teltano.loochadroid.picasso.Target;
import com.teltano.loochadroid.service.MusicService;
import com.teltano.loochadroid.service.MusicService.State;
import com.teltano.loochadroid.ui.adapter.holder.LinkSpan;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ConvertUtil;
import com.teltano.loochadroid.utils.JsonUtil;
import com.teltano.loochadroid.utils.TextFormatUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Items are not child views, so RelativeLayout's own layout of children plays no part in placing
 * them; every item is positioned by the cumulative top computed in onMeasure.
 */
public class BrowseView extends RelativeLayout implements MusicService.MusicStateChangeListener {

    /**
     * Current items in draw order. This list is replaced only when updateItems detects a change,
     * and it is emptied on detach.
     */
    List<BrowseItem> items = new ArrayList<>();
    private int itemSpacing = 0;
    private GestureDetector gestureDetector;
    private GestureListener gestureListener = new GestureListener();
    private TextPaint textPaint;
    private AudioPlayerResources audioResources;
    private Rect visibleRect = new Rect();
    ContentClickListener listener;
    private String contentUuid;
    /**
     * contentUuid and contentList keep the last non-empty input so onAttachedToWindow can rebuild
     * the items after onDetachedFromWindow has released and cleared them.
     */
    private List<Object> contentList;

    public BrowseView(Context context) {
        super(context);
        init(context);
    }

    public BrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BrowseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    protected void init(Context context) {
        setWillNotDraw(false);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setFilterBitmap(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(Typeface.DEFAULT);
        // This one TextPaint is handed to every TextItem, FileItem and NewsImageItem, so any
        // change made through one of them, such as the link colour TextItem sets, applies to all
        // of them.
        textPaint.setColor(context.getResources().getColor(R.color.theme_color_content_text));
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.theme_dimen_text_large));

        // Vertical gap added after every item in both onMeasure and onDraw, including after the
        // last one.
        itemSpacing = context.getResources().getDimensionPixelSize(com.teltano.loochadroid.college.R.dimen.dimen_13_dp);

        gestureDetector = new GestureDetector(context,gestureListener);

        // Registered here and again on each attach; onDetachedFromWindow unregisters it.
        MusicService.getInstance().addStateListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing before adding drops the registration made in init (or by an earlier attach), so
        // attaching again does not register a second time, as long as removeStateListener removes
        // an existing entry.
        MusicService.getInstance().removeStateListener(this);
        MusicService.getInstance().addStateListener(this);
        // An empty item list with saved content means the items were released by a detach, so they
        // are rebuilt from the saved uuid and list.
        if(items.isEmpty() && contentList!=null){
            setContent(contentUuid, contentList);
        }
    }

    public void setOnContentClickListener(ContentClickListener listener) {
        this.listener = listener;
    }

    public void setContent(String uuid, List<Object> list){
        // A null or empty list returns at once, leaving both the current items and the saved
        // content unchanged.
        if(list==null || list.isEmpty()){
            return;
        }
        contentUuid = uuid;
        contentList = list;
        List<BrowseItem> items = new ArrayList<>();
        for(Object obj : list){
            if(obj instanceof String && !TextUtils.isEmpty(obj.toString())){
                items.add(new TextItem(this, obj.toString(), textPaint));
            } else if(obj instanceof SyncFile){
                // messageId and the file_id suffix below are written to the result of copy(),
                // which is what the item keeps.
                SyncFile file = ((SyncFile) obj).copy();
                file.messageId = uuid;
                // Type 4 and 6 become AudioItem and any other SyncFile type becomes FileItem.
                // Empty strings and objects of other classes produce no item.
                int type = ConvertUtil.stringToInt(file.type);
                //音频类文件
                if(type==4 || type==6){
                    if(!TextUtils.isEmpty(file.file_id)){
                        // The id is made unique per message, for example file_id "f1" with uuid
                        // "m9" becomes "f1uuidm9". AudioItem.updateState compares this suffixed id
                        // together with messageId.
                        file.file_id = file.file_id + "uuid" +uuid;
                    }
                    items.add(new AudioItem(this, file, audioResources));
                }else{
                    items.add(new FileItem(this, file, textPaint));
                }
            } else if(obj instanceof NewsImage){
                items.add(new NewsImageItem(this, (NewsImage)obj, textPaint));
            }
        }
        // The newly built items are only candidates; updateItems may discard them and keep the
        // current ones.
        updateItems(items);
    }

    /*
     * 自动比较item的数据是否已经变化，更新items列表
     */
    private void updateItems(List<BrowseItem> items){
        // Items are compared by position using getData().equals. If the sizes differ, or any pair
        // differs, the whole list is swapped and layout is requested. Otherwise the existing
        // items, with their measured sizes, layouts and loaded images, stay and the new ones are
        // dropped.
        boolean dataChanged = false;
        if(items.size() == this.items.size()){
            for(int i=0;i<items.size();i++){
                BrowseItem newItem = items.get(i);
                BrowseItem curItem = this.items.get(i);
                if(!newItem.getData().equals(curItem.getData())){
                    dataChanged = true;
                    break;
                }
            }
        }else{
            dataChanged = true;
        }

        if(dataChanged){
            this.items.clear();
            this.items.addAll(items);
            requestLayout();
        }
        // Posted so it runs after the requested layout pass has set each item's top and bottom. It
        // runs even when nothing changed, so visibility is rechecked on every setContent.
        post(new Runnable() {
            @Override
            public void run() {
                updateVisibleItems();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first. The detector's result is ORed in, and because onDown
        // returns true the view keeps receiving the rest of the gesture.
        boolean ret = super.dispatchTouchEvent(ev);
        if(ev.getAction()!=MotionEvent.ACTION_CANCEL){
            ret |= gestureDetector.onTouchEvent(ev);
        }else{ //将取消信号转给手势监听器
            // The detector is not fed a cancel. Forcing onScroll here sets gestureState to 3, so
            // handleRelease below always forwards the cancel (as state -2) to the items, even when
            // no scroll happened.
            gestureListener.onScroll(ev, ev, 0, 0);
        }
        if(ev.getAction()==MotionEvent.ACTION_UP
                || ev.getAction()==MotionEvent.ACTION_CANCEL){
            // Release handling runs after the detector so it sees the state left by the last
            // onScroll.
            gestureListener.handleRelease(ev);
        }
        return ret;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec size whatever its mode. The height ignores the spec and
        // is the sum of item heights, spacing and padding.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int top = getPaddingTop();
        int left = getPaddingLeft();
        int bottom = getPaddingBottom();
        int innerWidth = width - left - getPaddingRight();
        int innerHeight = height - top;
        for(BrowseItem item : items){
            // Each item stores its top and bottom in view coordinates (paddingTop included), which
            // the hit tests and partial invalidation use later.
            int itemHeight = item.measure(innerWidth, innerHeight, top);
            top += itemHeight + itemSpacing;
        }
        // Example: paddingTop 10, items of height 100 and 50, spacing 13 and paddingBottom 10 give
        // tops 10 and 123, top ends at 186, and the measured height is 196.
        int measuredHeight = top + bottom;

        setMeasuredDimension(width, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each item's draw translates the canvas down by its own measured height, and the loop
        // then adds the spacing, so the drawn positions follow the offsets set in onMeasure.
        int top = getPaddingTop();
        int left = getPaddingLeft();
        canvas.save();
        canvas.translate(left, top);
        for(BrowseItem item : items){
            item.draw(canvas);
            canvas.translate(0, itemSpacing);
        }
        canvas.restore();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Items are released with recycle=true and cleared, so no image request or bitmap
        // reference stays on a detached view. A later attach rebuilds them from the saved content.
        MusicService.getInstance().removeStateListener(this);
        super.onDetachedFromWindow();
        for(BrowseItem item : items){
            item.release(true);
        }
        items.clear();
    }

    public void updateVisibleItems(){
        // getLocalVisibleRect returns false when no part of the view is on screen. In that case no
        // item is updated and each keeps its previous visible flag.
        if(getLocalVisibleRect(visibleRect)){
            for(BrowseItem item : items){
                item.updateVisibility(visibleRect);
            }
        }
    }

    /**
     * 播放状态变化时更新音频item
     */
    @Override
    public void onStateChanged(MusicService.State state, MusicService.Locale locale, CacheFile file) {
        // Every AudioItem is asked whether the callback concerns it, and a redraw happens only if
        // a matching item is currently visible. postInvalidate is used because the callback thread
        // is not shown.
        boolean needRedraw = false;
        for(BrowseItem item : items){
            if(item instanceof AudioItem){
                boolean ret = ((AudioItem)item).updateState(state, locale, file);
                needRedraw = needRedraw || ret;
            }
        }

        if(needRedraw){
            BrowseView.this.post(new Runnable() {
                @Override
                public void run() {
                    BrowseView.this.postInvalidate();
                }
            });
        }

    }

    /**
     * Besides the states listed below, the release handler can also pass -2 when a scroll ends in
     * a cancel.
     */
    public interface ContentClickListener {
        /*
         * gestureState:手势状态，0:滑动释放 1:单击 2:长按 3:滑动
         * top:按下区域的顶部y坐标
         * height:按下区域的高度
         */
        void onContentClick(int gestureState, Object data, int top, int height);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener{

        /**
         * -1 means a down has been seen with no tap or scroll since, which is what onLongPress
         * checks. The other values follow the interface comment.
         */
        private int gestureState = 0;
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what lets the detector report taps, long presses and
            // scrolls for this gesture.
            gestureState = -1;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            gestureState = 1;
            float x = e.getX(), y = e.getY();
            BrowseItem selectItem = null;
            // The first item, in draw order, whose handleTouch claims the point wins. For the base
            // items only y is tested, so a touch anywhere across the width selects the item.
            for(BrowseItem item : items){
                if(item.handleTouch(x, y, gestureState)){
                    selectItem = item;
                    break;
                }
            }
            if(selectItem!=null && listener!=null){
                // The reported top adds LoochaCookie.getTopOffset() to the item's view-relative
                // top, and the height is bottom minus top.
                listener.onContentClick(gestureState, selectItem.getData(),
                        selectItem.top + LoochaCookie.getTopOffset(),
                        selectItem.bottom - selectItem.top);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A scroll changes gestureState to 3, so a long press that fires after the finger has
            // moved is ignored.
            if(gestureState==-1){ //ACTION_DOWN已经执行了
                gestureState = 2;
                float x = e.getX(), y = e.getY();
                BrowseItem selectItem = null;
                for(BrowseItem item : items){
                    if(item.handleTouch(x, y, gestureState)){
                        selectItem = item;
                        break;
                    }
                }
                if(selectItem!=null && listener!=null){
                    listener.onContentClick(gestureState, selectItem.getData(),
                            selectItem.top + LoochaCookie.getTopOffset(),
                            selectItem.bottom - selectItem.top);
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only AudioItem claims state 3 (when its progress thumb is being dragged), because
            // the base handleTouch accepts only states 1 and 2.
            gestureState = 3;
            float x = e2.getX(), y = e2.getY();
            boolean handled = false;
            for(BrowseItem item : items){
                if(item.handleTouch(x, y, gestureState)){
                    if(listener!=null){
                        listener.onContentClick(gestureState, item.getData(),
                                item.top + LoochaCookie.getTopOffset(),
                                item.bottom - item.top);
                    }
                    // While an item is handling the drag, the parent is told not to intercept, so
                    // a scrolling container does not take over the gesture.
                    if(getParent()!=null){
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    handled = true;
                    break;
                }
            }
            return handled;
        }

        public void handleRelease(MotionEvent e){
            if(gestureState==3){
                // Runs only if the gesture ended in a scroll. An up becomes state 0, which lets an
                // AudioItem end its drag and seek, and a cancel becomes -2, which only clears
                // dragging.
                gestureState = (e.getAction()==MotionEvent.ACTION_CANCEL) ? -2 : 0; //若被取消，强制恢复
                float x = e.getX(), y = e.getY();
                for(BrowseItem item: items){
                    if(item.handleTouch(x, y, gestureState)){
                        if(listener!=null){
                            listener.onContentClick(gestureState, item.getData(),
                                    item.top + LoochaCookie.getTopOffset(),
                                    item.bottom - item.top);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 通用item，只负责绘制和事件处理
     * @param <T>
     */
    abstract static class BrowseItem<T>{

        //纵向绘图边界描述，视图坐标
        int top, bottom;

        //是否可见，需要由外部方法控制
        boolean visible = false;

        /**
         * The view is held weakly. Once it has been collected, invalidateItem and postUpdate do
         * nothing.
         */
        WeakReference<BrowseView> viewRef;

        public BrowseItem(BrowseView view){
            viewRef = new WeakReference<>(view);
        }

        //绘制行为约定，从当前原点处开始绘图，绘图后translate到下一个目开始位置
        public abstract int measure(int width, int height, int top);
        /**
         * draw must translate the canvas down by exactly the height measure returned, even when
         * the item is not visible, or every later item is drawn away from its hit area.
         */
        public abstract void draw(Canvas canvas);
        public abstract T getData();

        /*
         * 设置是否可见，不可见时会回收部分元素
         */
        public void updateVisibility(Rect viewRect){
            // The item counts as visible when its [top, bottom] range overlaps the visible rect,
            // edges included. Work is done only on a change: becoming visible forces a full
            // invalidate, and becoming hidden calls release(false).
            boolean v = false;
            if(viewRect.top<=bottom && viewRect.bottom>=top){
                v = true;
            }
            if(v!=visible){
                visible = v;
                if(visible){
                    invalidateItem(true);
                } else {
                    release(false);
                }
            }
        }

        public boolean handleTouch(float x, float y, int state){
            // Only taps (1) and long presses (2) strictly inside the item's vertical range are
            // claimed. Scroll, release and cancel states are ignored here.
            if(state==1 || state==2){
                if(top < y && bottom > y){
                    return true;
                }
            }
            return false;
        }

        /**
         * recycle=false is the light release made when an item scrolls out of view. recycle=true
         * is the final release from onDetachedFromWindow.
         */
        public void release(boolean recycle){ }

        /**
         * Nothing happens unless the item is visible. forceFull invalidates the whole view, while
         * the partial form covers only the rows from top to bottom across the full width.
         */
        public void invalidateItem(boolean forceFull){
            if(visible && viewRef!=null && viewRef.get()!=null){
                if(forceFull){
                    viewRef.get().invalidate();
                }else{
                    int width = viewRef.get().getWidth();
                    viewRef.get().invalidate(0, top, width, bottom);
                }
            }
        }

        public void postUpdate(Runnable runnable, long delay){
            if(viewRef!=null && viewRef.get()!=null){
                // Any pending run of the same Runnable is removed first, so repeated calls leave
                // at most one scheduled run of it.
                viewRef.get().removeCallbacks(runnable);
                viewRef.get().postDelayed(runnable, delay);
            }
        }
    }

    /**
     * Image-backed item that acts as its own loader Target and as the Drawable.Callback for a
     * placeholder drawable delivered by the loader.
     */
    abstract static class MediaItem<T> extends BrowseItem<T> implements Drawable.Callback, Target {
        //资源对象
        int requestWidth = 0, requestHeight = 0;
        /**
         * Placeholder drawable handed over by onBitmapLoaded when no bitmap came with it. It takes
         * priority over bitmap in draw.
         */
        Drawable drawable;
        /**
         * Loaded image. clearImage and release drop it, and it is loaded again when the item comes
         * back within range.
         */
        Bitmap bitmap;
        Rect bounds;
        Paint paint;
        /**
         * Nine-patch drawn at the requested size while neither a drawable nor a bitmap is present.
         */
        NinePatchDrawable placeholder;
        T item;
        /**
         * Load state tracked with a wider 100 px margin than the base visible flag, so a load can
         * start before the item is on screen.
         */
        boolean imageVisible = false;

        public MediaItem(BrowseView view, T item, Paint paint){
            super(view);
            this.item = item;
            this.paint = paint;
            placeholder = (NinePatchDrawable) view.getResources().getDrawable(
                    com.teltano.loochashareutil.R.drawable.bg_button_conn_disable);
        }

        @Override
        public void updateVisibility(Rect viewRect) {
            // Images load 100 px before the item scrolls into view and clear 100 px after it
            // leaves. imageVisible holds the margin state from the previous update.
            boolean visible = viewRect.top<=bottom+100 && viewRect.bottom>=top-100;
            // Example: item top 500 and bottom 800 with a visible rect from 0 to 420. 420 >= 400
            // starts the load, but the base check (420 >= 500) keeps the item invisible, so
            // nothing is drawn yet.
            if(visible != imageVisible){
                imageVisible = visible;
                if(visible){
                    loadImage();
                }else{
                    clearImage();
                }
            }
            // This updates visible and then invalidates or calls release(false).
            super.updateVisibility(viewRect);
        }

        protected abstract String getUrl();

        protected void loadImage(){
            // A resize with centerInside is requested only once measure has set both dimensions.
            // Before that the image is requested at its own size.
            RequestCreator creator = Picasso.getInstance().loadUrl(getUrl())
                    .noPlaceholder();
            if(requestWidth>0 && requestHeight>0){
                creator.resize(requestWidth, requestHeight).centerInside();
            }
            creator.into(this);
        }

        protected void clearImage(){
            // Only the request and the bitmap are dropped. A placeholder drawable set by
            // onBitmapLoaded stays.
            Picasso.getInstance().cancelRequest(this);
            bitmap = null;
        }

        @Override
        public void release(boolean recycle) {
            // release(false) does nothing for media items because clearImage already runs at the
            // wider margin. recycle=true also cuts the drawable callbacks so they no longer point
            // at this item.
            if(recycle){
                Picasso.getInstance().cancelRequest(this);
                placeholder.setCallback(null);
                placeholder = null;
                bitmap = null;
                if(drawable!=null){
                    drawable.setCallback(null);
                    drawable = null;
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Priority is drawable, then bitmap (only once bounds exist), then placeholder.
            // Overlays are drawn on top only while visible.
            if(visible){
                if(drawable!=null){
                    drawable.setBounds(bounds);
                    drawable.draw(canvas);
                }else if(bitmap!=null && bounds!=null){
                    canvas.drawBitmap(bitmap, null, bounds, paint);
                }else if(placeholder!=null){
                    placeholder.setBounds(0, 0, requestWidth, requestHeight);
                    placeholder.draw(canvas);
                }
                drawOverlay(canvas);
            }
            // The translate happens even when invisible, and a requestHeight of 0 (no usable size
            // data) gives the item no height at all.
            canvas.translate(0, requestHeight);
        }

        protected void drawOverlay(Canvas canvas){
            //子类重载
        }

        @Override
        public T getData() {
            return item;
        }

        /*
         * 图片加载回调
         * 只负责图片，无图片时显示默认占位图
         */
        @Override
        public void onBitmapLoaded(Drawable placeholderDrawable, Bitmap bitmap,
                                   Picasso.LoadedFrom loadedFrom) {
            // A bitmap wins. Otherwise a supplied placeholder drawable is adopted and this item
            // becomes its callback, so its invalidations arrive in invalidateDrawable.
            if(bitmap!=null){
                this.bitmap = bitmap;
                invalidateItem(true);
            }else if(placeholderDrawable!=null){
                this.drawable = placeholderDrawable;
                placeholderDrawable.setCallback(this);
                placeholderDrawable.setVisible(true, true);
                invalidateItem(true);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            //不需要占位图
        }

        @Override
        public void invalidateDrawable(Drawable who) {
            // Only the adopted drawable triggers a redraw, and that redraw is the partial one
            // limited to this item's rows.
            if(drawable ==who){
                invalidateItem(false);
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) { }
        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) { }

    }

    /**
     * 新闻图片item
     * 按数据中的宽高比例计算尺寸
     */
    static class NewsImageItem extends MediaItem<NewsImage>{

        public NewsImageItem(BrowseView view, NewsImage newsImage, Paint paint){
            super(view, newsImage, paint);
        }

        @Override
        public int measure(int width, int height, int top) {
            //已经测量过
            if (requestWidth!=0 && requestHeight!=0) {
            }//使用数据中的尺寸直接测量
            else if(item!=null){
                // The size is computed once and later passes skip it. Example: width 1000 with
                // img_w 800 and img_h 600 gives requestHeight 1000*600/800 = 750. Missing or
                // non-positive sizes leave the height at 0.
                int w = ConvertUtil.stringToInt(item.img_w);
                int h = ConvertUtil.stringToInt(item.img_h);
                if(w>0 && h>0){
                    requestWidth = width;
                    requestHeight = width * h / w;
                    bounds = new Rect(0, 0, requestWidth, requestHeight);
                }
            }
            // top and bottom are refreshed on every pass even when the size is cached, because the
            // item's position can shift when items above it change.
            this.top = top;
            this.bottom = top + requestHeight;
            return requestHeight;
        }

        @Override
        protected String getUrl() {
            return item.img;
        }

    }


    /**
     * 单一的文件类型，适应不同的缩略图尺寸
     */
    static class FileItem extends MediaItem<SyncFile>{
        /**
         * Set only for type 5. A video item draws a centred play icon and launches a player when
         * tapped.
         */
        boolean isVideo;
        int iconX = 0, iconY = 0;
        /**
         * Present only for non-video files whose meta_data gives positive thumbnail sizes. It
         * loads sub_uri as a low-resolution image drawn in the overlay until the main image
         * arrives.
         */
        ThumbnailTarget thumbnailTarget;
        Bitmap videoIcon;

        public FileItem(BrowseView view, SyncFile syncFile, Paint paint){
            super(view , syncFile, paint);
            // meta_data is parsed here only for non-video files. measure parses it again on its
            // own.
            int type = ConvertUtil.stringToInt(syncFile.type);
            if(type==5){
                isVideo = true;
            }else{
                isVideo = false;

                //需要处理缩略图
                FileMetaData fileMetaData = JsonUtil.getObject(syncFile.meta_data, FileMetaData.class);
                if(fileMetaData!=null && fileMetaData.thumbnailWidth>0 && fileMetaData.thumbnailHeight>0){
                    thumbnailTarget = new ThumbnailTarget(syncFile.sub_uri,
                            fileMetaData.thumbnailWidth, fileMetaData.thumbnailHeight);
                }
            }
        }

        @Override
        public void release(boolean recycle) {
            // On recycle the thumbnail request is cancelled and its bitmap dropped as well, and
            // the lazily loaded video icon reference is cleared.
            super.release(recycle);
            if(recycle){
                videoIcon = null;
                if(thumbnailTarget!=null){
                    Picasso.getInstance().cancelRequest(thumbnailTarget);
                    thumbnailTarget.clear();
                    thumbnailTarget = null;
                }
            }
        }

        @Override
        protected void loadImage(){
            // The thumbnail request starts before the main request, so it can appear first.
            if(thumbnailTarget!=null){
                thumbnailTarget.startLoad();
            }
            super.loadImage();
        }

        @Override
        protected void clearImage(){
            if(thumbnailTarget!=null){
                thumbnailTarget.clear();
            }
            super.clearImage();
        }

        /*
         * 图片加载回调
         * 只负责图片，无图片时显示默认占位图
         */
        @Override
        public void onBitmapLoaded(Drawable placeholderDrawable, Bitmap bitmap,
                                   Picasso.LoadedFrom loadedFrom) {
            // Once the main image or its placeholder arrives, the thumbnail is cleared, which
            // stops drawImage from drawing it over the real image.
            if(placeholderDrawable!=null || bitmap!=null){
                if(thumbnailTarget!=null){
                    thumbnailTarget.clear();  //清除无用对象
                }
            }
            super.onBitmapLoaded(placeholderDrawable, bitmap, loadedFrom);
        }

        @Override
        protected String getUrl() {
            // Video items load the sub_uri field as their picture, and other files load uri. For
            // non-video files sub_uri is also the thumbnail URL.
            return isVideo ? item.sub_uri : item.uri;
        }

        class ThumbnailTarget extends Target.BitmapTarget{
            private String url;
            private int thumbWidth, thumbHeight;
            private Rect bounds;
            /**
             * drawImage requires this flag, so after clear() the thumbnail is not drawn even if a
             * bitmap is delivered later.
             */
            private boolean loading;

            public ThumbnailTarget(String url, int width, int height){
                this.url = url;
                this.thumbWidth = width;
                this.thumbHeight = height;
            }

            @Override
            public void onBitmapLoaded(Drawable placeholderDrawable, Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                // A delivered bitmap forces a full invalidate of the owning FileItem so the
                // overlay appears.
                super.onBitmapLoaded(placeholderDrawable, bitmap, loadedFrom);
                if(bitmap!=null){
                    FileItem.this.invalidateItem(true);
                }
            }

            public void startLoad(){
                loading = true;
                Picasso.getInstance().loadUrl(url).into(this);
            }

            public void clear(){
                loading = false;
                // Clears the bitmap field inherited from BitmapTarget, which is the one drawImage
                // reads.
                this.bitmap = null;   //释放位图引用
            }

            public void setSize(int itemWidth, int itemHeight){
                if(this.bounds==null && itemWidth>0){
                    // bounds are set only once, from the first positive width. Example: width 1000
                    // with a 200x150 thumbnail gives a height of 1000*150/200 = 750. thumbWidth is
                    // positive because the target is only created when the thumbnail sizes are.
                    this.bounds = new Rect(0, 0, itemWidth, itemWidth*thumbHeight/thumbWidth);
                }
            }

            public void drawImage(Canvas canvas, Paint paint){
                // Scaled into the width-based bounds, so the low-resolution image fills the same
                // area the main image will use.
                if(loading && this.bitmap!=null && bounds!=null){
                    canvas.drawBitmap(this.bitmap, null, bounds, paint);
                }
            }
        }

        public Bitmap getVideoIcon(){
            //延迟加载
            if(videoIcon==null){
                // Loaded on first use and kept until release(true). measure and drawOverlay both
                // call it, so it exists before the icon position is needed.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) AppContext.getInstance().getResources()
                        .getDrawable(com.teltano.loochadroid.college.R.drawable.ic_detail_video_play);
                videoIcon = bitmapDrawable.getBitmap();
            }
            return videoIcon;
        }

        @Override
        public boolean handleTouch(float x, float y, int state) {
            // Any tap or long press inside the item returns true so the listener is notified. Only
            // a tap on a video also starts playback.
            if(super.handleTouch(x, y, state)){
                if(state==1 && isVideo){
                    Uri videoUri = null;
                    // A local copy is used only if the file exists, otherwise the remote uri is
                    // used. With neither, nothing is launched.
                    if(!TextUtils.isEmpty(item.local_uri)) {
                        File file = new File(item.local_uri);
                        if (file != null && file.exists()){
                            videoUri = Uri.fromFile(new File(item.local_uri));
                        }  else if(!TextUtils.isEmpty(item.uri)) {
                            videoUri = Uri.parse(item.uri);
                        }
                    } else if(!TextUtils.isEmpty(item.uri)) {
                        videoUri = Uri.parse(item.uri);
                    }

                    if(videoUri!=null){
                        AppContext appContext = AppContext.getInstance();
                        Intent intent = new Intent(appContext, ActVideoPlayer.class);
                        // NEW_TASK is needed because the activity is started from the application
                        // context, not from an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(videoUri, "video/*");
                        CampusActivityManager.launchIntent(appContext, intent);
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public int measure(int width, int height, int top) {
            //已经测量过
            if (requestWidth!=0 && requestHeight!=0) {
            }//使用数据中的尺寸直接测量
            else if(item!=null && !TextUtils.isEmpty(item.meta_data)){
                // Runs only while the size is unknown and meta_data is non-empty. A null parse
                // result leaves the height at 0.
                FileMetaData fileMetaData = JsonUtil.getObject(item.meta_data, FileMetaData.class);
                if(fileMetaData!=null){
                    int w = fileMetaData.srcWidth;
                    int h = fileMetaData.srcHeight;
                    // If the source size is missing, the thumbnail size is used for the aspect
                    // ratio.
                    if(w<=0 || h<=0){
                        w = fileMetaData.thumbnailWidth;
                        h = fileMetaData.thumbnailHeight;
                    }
                    if(w>0 && h>0){
                        requestWidth = width;
                        requestHeight = width * h / w;
                        bounds = new Rect(0, 0, requestWidth, requestHeight);
                        if(isVideo){
                            // Centres the icon. Example: a 1000x750 item with a 120x120 icon gives
                            // iconX 440 and iconY 315.
                            iconX = (requestWidth - getVideoIcon().getWidth()) / 2;
                            iconY = (requestHeight - getVideoIcon().getHeight()) / 2;
                        }
                    }
                }

                //通知缩略图尺寸大小
                if(thumbnailTarget!=null){
                    // Only the width is used by setSize. This runs only on the pass that first
                    // computes the size.
                    thumbnailTarget.setSize(width, height);
                }
            }

            this.top = top;
            this.bottom = top + requestHeight;
            return requestHeight;
        }

        @Override
        protected void drawOverlay(Canvas canvas){
            // The thumbnail is drawn after the main image or placeholder, so it covers them until
            // the main image's callback clears it.
            if(thumbnailTarget!=null){
                thumbnailTarget.drawImage(canvas, paint);
            }
            if(isVideo){
                canvas.drawBitmap(getVideoIcon(), iconX, iconY, paint);
            }
        }
    }

    /**
     * 文本类型
     */
    static class TextItem extends BrowseItem{
        CharSequence text;
        StaticLayout layout;
        TextPaint paint;
        int layoutHeight = 0;
        String url;

        public TextItem(BrowseView view, String str, TextPaint paint){
            super(view);
            // When formatting returns null, the raw string is wrapped unchanged. Either way, url
            // is searched in the plain text of the result.
            SpannableString spannableString = TextFormatUtil.format(null, str, view.getContext());
            if(spannableString!=null){
                str = spannableString.toString();
            }else{
                spannableString = new SpannableString(str);
            }
            // Only the first web URL found gets a LinkSpan, placed at the first occurrence of that
            // URL in the text.
            url = ConvertUtil.getWebUrl(str);
            if(!TextUtils.isEmpty(url)){
                int start = str.indexOf(url);
                // Sets the link colour on the TextPaint shared with every other item of the view.
                paint.linkColor = 0xFF13B8CB;
                spannableString.setSpan(new LinkSpan(url), start, start + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            this.text = spannableString;
            this.paint = paint;
        }

        @Override
        public int measure(int width, int height, int top) {
            if(text!=null && layout==null){
                // Built once from the first width and never rebuilt, with 4 dp of extra line
                // spacing and a multiplier of 1.
                layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                        1f, ConvertUtil.convertDpToPixel(4f), false);
            }
            // The height is cached once the layout exists. An item without text measures as 0
            // high.
            if(layoutHeight==0 && layout!=null){
                layoutHeight = layout.getHeight();
            }
            this.top = top;
            this.bottom = top + layoutHeight;
            return layoutHeight;
        }

        @Override
        public void draw(Canvas canvas) {
            if(visible && layout!=null) {
                layout.draw(canvas);
            }
            canvas.translate(0, layoutHeight);
        }

        public String getText(){
            return text.toString();
        }

        /**
         * The plain string, without spans, is what updateItems compares and what the listener
         * receives.
         */
        @Override
        public Object getData() {
            return getText();
        }

        @Override
        public boolean handleTouch(float x, float y, int state) {
            if(super.handleTouch(x, y, state)){
                // A tap anywhere on the item opens the detected URL in ActWebView, not only a tap
                // on the link span, and the listener is still notified because true is returned.
                if(state==1 && !TextUtils.isEmpty(url)){
                    AppContext appContext = AppContext.getInstance();
                    Intent intent = new Intent(appContext, ActWebView.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("title", "");
                    intent.putExtra("intent_url", url);
                    CampusActivityManager.launchIntent(appContext, intent);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * 音频item，作为自定义绘图使用
     */
    static class AudioItem extends BrowseItem{
        /**
         * padding starts at a 10 dp dimension and may be raised by measure to spread the rows over
         * the background's height.
         */
        int itemWidth=0, itemHeight=0, padding=0;
        NinePatchDrawable background;
        boolean isAudio = false;
        String displayName, durationText, playingKey;
        /**
         * playingPosition is the progress percentage (0 to 100) drawn on the bar. playingKey is
         * the position text shown while playing or paused.
         */
        int nameX=0, playingPosition, barWidth=0, barColor;
        float barStart=0, barEnd=0, thumbX=0, thumbY=0;
        State playState = State.STOP;
        AudioPlayerResources resources;
        SyncFile file;
        /**
         * While dragging, the updater does not overwrite playingPosition, so the thumb stays under
         * the finger until release.
         */
        boolean dragging = false;
        /**
         * Polls MusicService every 300 ms while playing. Pause redraws once without polling, and
         * any other state resets progress and text. Because postUpdate replaces any pending run,
         * only one polling chain exists.
         */
        Runnable progressUpdater = new Runnable() {
            @Override
            public void run() {
                if(playState==State.PAUSE){
                    invalidateItem(false);
                }else if(playState==State.PLAY){
                    MusicService instance = MusicService.getInstance();
                    int position = instance.getProgress();
                    String str = instance.getPositionText();
                    // A redraw is requested only when the percentage or the position text has
                    // changed since the last poll.
                    if(position!=playingPosition || !str.equals(playingKey)){
                        if(!dragging){
                            playingPosition = position;
                        }
                        playingKey = str;
                        invalidateItem(false);
                    }
                    postUpdate(this, 300);
                }else{
                    playingPosition = 0;
                    playingKey = "";
                    invalidateItem(false);
                }
            }
        };

        public AudioItem(BrowseView view, SyncFile file, AudioPlayerResources resources){
            super(view);
            this.file = file;
            // Type 4 shows a name row and a play button. Type 6 shows only the player row and is
            // played with the second play argument set to true.
            this.isAudio = ConvertUtil.stringToInt(file.type) == 4;
            try{
                FileMetaData fileMetaData =JsonUtil.toObject(file.meta_data,FileMetaData.class);
                // Duration is divided by 1000 only for type 4. Example: 65000 for type 4 becomes
                // 65 before formatTime. Any exception, such as missing meta_data, leaves
                // durationText null, so draw shows no time text.
                this.durationText = MusicService.formatTime(isAudio ? fileMetaData.duration / 1000 : fileMetaData.duration);  //毫秒转为秒
            }catch (Exception e){
                e.printStackTrace();
            }
            // Each AudioItem builds its own resource set, whose bitmaps and paint are used for
            // layout, drawing and hit tests.
            this.resources = new AudioPlayerResources(view.getResources());
            this.background = (NinePatchDrawable) view.getResources().getDrawable(
                    com.teltano.loochadroid.circle.R.drawable.bg_new_audio_player);
            this.barColor = Color.parseColor("#26ffb3");
            this.padding = view.getResources().getDimensionPixelSize(com.teltano.loochadroid.college.R.dimen.dimen_10_dp);

            //已经在播放
            MusicService musicService = MusicService.getInstance();
            // If this file is already the service's current file, the item takes over its state
            // and starts the updater at once.
            if(musicService.isCurrent(file)){
                this.playState = musicService.getState();
                postUpdate(progressUpdater, 0);
            }
        }

        @Override
        public void release(boolean recycle) {
            // Recycling drops the resource bitmaps, so the item must not be measured, drawn or
            // hit-tested afterwards.
            super.release(recycle);
            if(recycle){
                //回收资源
                resources.recycle();
                background.setCallback(null);
                background = null;
            }
        }

        /**
         * 播放状态发生变化时更新本Item，本Item受影响时返回其是否可见
         */
        public boolean updateState(State state, MusicService.Locale locale, CacheFile file){
            // Files with an empty file_id match a LOCAL callback by CacheFile hash code. Others
            // match a SERVER callback on the suffixed file_id plus messageId. A mismatch forces
            // STOP and returns false. The finally block always reschedules the updater, so
            // progress is refreshed on every state change.
            try{
                //比较文件是否一致
                if(file!=null && this.file!=null){
                    //播放本地文件
                    if(TextUtils.isEmpty(this.file.file_id)){
                        CacheFile thisFile = new CacheFile(this.file.local_uri, this.file);
                        if(locale==MusicService.Locale.LOCAL &&
                                thisFile.hashCode() == file.hashCode()){
                            this.playState = state;
                            return visible;
                        }
                    }else{ //播放服务器文件
                        if(locale==MusicService.Locale.SERVER &&
                                this.file.file_id.equals(file.syncFile.file_id) &&
                                this.file.messageId.equals(file.syncFile.messageId)){
                            this.playState = state;
                            return visible;
                        }
                    }
                }

                //上述比较失败，说明无法控制这个Item
                this.playState = State.STOP;
                return false;
            }finally {
                //更新状态
                postUpdate(progressUpdater, 0);
            }
        }

        @Override
        public boolean handleTouch(float x, float y, int state) {
            //需要自定义处理，返回true表示此item处理了事件
            if(top < y && bottom > y){
                if(state==1){
                    if(isAudio){
                        //播放按钮
                        if(top+padding*2+resources.nameBitmap.getHeight()<y
                                && y<bottom && x<padding+resources.playBitmap.getWidth()){
                            // Type 4 starts playback only when the touch is below the name row and
                            // left of the play button's right edge. The tap is still claimed
                            // anywhere in the item.
                            MusicService.getInstance().play(file, false);
                        }
                    }else{
                        // Type 6 has no name row, so any y inside the item counts, limited on the
                        // left by the play button width.
                        if(top<y && y<bottom && x<padding+resources.playBitmap.getWidth()){
                            //播放音频
                            MusicService.getInstance().play(file, true);
                        }
                    }
                    return true;
                }else if(state==2){ //长按
                    return true;
                }else if(state==3){ //拖动事件
                    // Once dragging has begun, every later scroll event moves the thumb, wherever
                    // it lands inside the item.
                    if(dragging){
                        updateDraggingPosition(x);
                        return true;
                    }else{
                        // A drag starts only near the thumb's last drawn position. thumbY is
                        // relative to the item, so top is added, and the tolerance is the point
                        // bitmap's full width and height.
                        if(Math.abs(x-thumbX)<resources.pointBitmap.getWidth() &&
                                Math.abs(y-thumbY-top)<resources.pointBitmap.getHeight()){
                            dragging = true;
                            updateDraggingPosition(x);
                            return true;
                        }
                    }
                }else if(state==0){ //拖动释放
                    // Release seeks only while playing, so a drag made while paused or stopped
                    // moves only the drawn thumb.
                    if(dragging){
                        dragging = false;
                        if(playState == State.PLAY){
                            MusicService.getInstance().seekToPercent(playingPosition);
                        }
                    }
                }else{
                    // Covers the -2 cancel state, ending any drag without seeking.
                    dragging = false;
                }
            }

            return false;
        }

        private void updateDraggingPosition(float x){
            // x is clamped to the bar and converted to a percentage. Example: barStart 100 and
            // barWidth 400 give 50 at x 300, and 100 at x 600 (clamped to 500).
            int dragX = (int) Math.max(barStart, Math.min(barEnd, x));
            int progress = ((dragX - (int)barStart)*100) / barWidth;
            setProgress(progress);
        }

        public void setProgress(int position){
            // A redraw is requested only when the value actually changes.
            if(position!=playingPosition){
                playingPosition = position;
                invalidateItem(false);
            }
        }

        @Override
        public int measure(int width, int height, int top) {
            // Layout is recomputed only when the width changes. top and bottom are still updated
            // on every pass.
            if(this.itemWidth!=width){
                this.itemWidth = width;

                int bgHeight = background.getIntrinsicHeight();
                int nameWidth = resources.nameBitmap.getWidth();
                int nameHeight = resources.nameBitmap.getHeight();
                int playWidth = resources.playBitmap.getWidth();
                int playHeight = resources.playBitmap.getHeight();
                // The rows are spread evenly over the background. Example: background 120, name 30
                // and play 48 give (120-78)/3 = 14, which is at least padding 10, so the height
                // becomes 120 and padding becomes 14. Below padding, the height grows to fit
                // instead.
                int internal = isAudio ? (bgHeight - nameHeight - playHeight)/3 : (bgHeight - playHeight) / 2;
                if(internal < padding){
                    this.itemHeight = isAudio ? (padding * 3 + nameHeight + playHeight) : (padding*2 + playHeight);
                }else{
                    this.itemHeight = bgHeight;
                    this.padding = internal;
                }
                background.setBounds(0, 0, itemWidth, itemHeight);


                if(isAudio){
                    resources.setMediumText();
                    // Space left for the name text after the icon and padding. The name is
                    // shortened by fitText until it fits.
                    float fit = itemWidth - padding*5 - (float)nameWidth;
                    int nameTextWidth = 0;
                    if(file.name != null){
                        nameTextWidth = (int) fitText(file.name, fit);
                    }else{
                        displayName = "";
                    }
                    // The icon, gap and name text are centred as one group across the item width.
                    nameX = (itemWidth - nameTextWidth - nameWidth - padding)/2;
                }
                resources.setSmallText();

                //时间文本分两种情况，播放中和未播放
                float timeTextWidth = resources.measureText("00:00/00:00");
                // The bar starts after the play button with padding on both sides, and ends
                // leaving room for the widest time text plus padding, measured with the small text
                // size.
                barStart = padding * 2 + playWidth;
                barWidth = (int) (itemWidth - barStart - timeTextWidth - padding);
                barEnd = barStart + barWidth;
            }

            this.top = top;
            this.bottom = top + itemHeight;
            return itemHeight;
        }

        private float fitText(String elide, float width){
            // Each step removes six characters and adds "...". Example: "abcdefghij" becomes
            // "abcd..." and then "a...", where it stops because fewer than six characters remain.
            // The final string goes to displayName.
            float ret = resources.measureText(elide);
            if(ret > width && elide.length() >= 6){
                elide = elide.substring(0, elide.length()-6)+"...";
                return fitText(elide, width);
            }else{
                displayName = elide;
                return ret;
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if(visible){
                // save/restore undoes the itemTop translate made below, so only the final
                // itemHeight translate moves the canvas for the next item.
                canvas.save();

                //绘制背景
                background.draw(canvas);

                int nameWidth = resources.nameBitmap.getWidth();
                int nameHeight = resources.nameBitmap.getHeight();
                int playWidth = resources.playBitmap.getWidth();
                int playHeight = resources.playBitmap.getHeight();
                // These hold the point bitmap's full size and are halved where the thumb is drawn,
                // centring it on (thumbX, barTop).
                float thumHalfWidth = resources.pointBitmap.getWidth(),
                        thumHalfHeight = resources.pointBitmap.getHeight();
                Paint paint = resources.paint;
                resources.setMediumText();
                float itemTop = 0;
                if(isAudio){
                    //绘制名字
                    canvas.drawBitmap(resources.nameBitmap, nameX, padding, paint);
                    canvas.drawText(displayName, nameX+nameWidth+padding,
                            padding+resources.nameBaseline, paint);
                    itemTop = padding*2+nameHeight;
                }else{
                    itemTop = padding;
                }

                // The player row is drawn from here, below the name row for type 4 or one padding
                // down for type 6.
                canvas.translate(0, itemTop);
                //绘制播放按钮
                canvas.drawBitmap(playState == State.PLAY ? resources.pauseBitmap : resources.playBitmap,
                        padding, 0, paint);

                //绘制进度条
                float barTop = playHeight/2.0f, barOffsetX = padding * 2.0f + playWidth;
                // The full track is drawn first in white with the 3 px stroke, and the played part
                // then goes over it in barColor.
                canvas.drawLine(barOffsetX, barTop, barOffsetX+barWidth, barTop, paint);
                paint.setColor(barColor);
                // thumbX and thumbY are stored for the drag hit test, so a drag cannot start
                // before the item has been drawn once.
                thumbX = barOffsetX + playingPosition * barWidth / 100.0f;
                thumbY = barTop + itemTop;
                canvas.drawLine(barOffsetX, barTop, thumbX, barTop, paint);

                //绘制游标
                resources.setSmallText();
                canvas.drawBitmap(resources.pointBitmap, thumbX - thumHalfWidth/2f,
                        barTop - thumHalfHeight/2f, paint);

                //绘制当前时间或总时间
                String lastText = durationText;
                // While playing or paused the live position text replaces the total duration, once
                // the updater has set it.
                if(playState==State.PLAY || playState==State.PAUSE){
                    if(playingKey!=null){
                        lastText =  playingKey;
                    }
                }
                if(lastText!=null){
                    canvas.drawText(lastText, barOffsetX+barWidth+padding,
                            resources.playBaseline, paint);
                }

                canvas.restore();
            }

            // The translate happens whether or not the item is visible, keeping later items
            // aligned with their measured bounds.
            canvas.translate(0, itemHeight);
        }

        @Override
        public SyncFile getData() {
            return getFile();
        }

        public SyncFile getFile(){
            return file;
        }
    }

    /**
     * 音频播放资源描述
     */
    static class AudioPlayerResources{
        /**
         * The paint's text size and colour are switched by setMediumText and setSmallText, so
         * callers must pick a size before measuring or drawing text.
         */
        Bitmap nameBitmap, playBitmap, pauseBitmap, pointBitmap;
        TextPaint paint;
        Resources resources;
        float nameBaseline, playBaseline;

        public AudioPlayerResources(Resources resources){
            this.resources = resources;
            paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // The stroke width is what gives the progress lines their thickness.
            paint.setStrokeWidth(3);
            paint.setTypeface(Typeface.DEFAULT);
            nameBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_new_audio_player_name)).getBitmap();
            playBitmap = ((BitmapDrawable)resources.getDrawable(com.teltano.loochashareutil.R.drawable.ic_new_audio_player_play)).getBitmap();
            pauseBitmap = ((BitmapDrawable)resources.getDrawable(com.teltano.loochashareutil.R.drawable.ic_new_audio_player_pause)).getBitmap();
            pointBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_new_audio_player_point)).getBitmap();
            //文本基线计算
            setMediumText();
            Paint.FontMetrics nameMetric = paint.getFontMetrics();
            float nameTextHeight = Math.abs(nameMetric.top) + Math.abs(nameMetric.bottom);
            // Centres text vertically against an icon. Example: icon height 30 with font top -20
            // and bottom 5 gives a text height of 25 and a baseline of (30-25)/2+20 = 22.5.
            nameBaseline =  (nameBitmap.getHeight() - nameTextHeight)/2 + Math.abs(nameMetric.top);
            setSmallText();
            Paint.FontMetrics playMetric = paint.getFontMetrics();
            float playTextHeight = Math.abs(playMetric.top) + Math.abs(playMetric.bottom);
            playBaseline =  (playBitmap.getHeight() - playTextHeight)/2 + Math.abs(playMetric.top);
        }

        /**
         * Only drops the bitmap references. The paint stays usable.
         */
        public void recycle(){
            nameBitmap = null;
            playBitmap = null;
            pauseBitmap = null;
            pointBitmap = null;
        }

        /**
         * Both sizes use white, so switching size also resets the colour after the bar's barColor.
         */
        public void setMediumText(){
            paint.setColor(Color.WHITE);
            paint.setTextSize(resources.getDimensionPixelSize(com.teltano.loochashareutil.R.dimen.theme_dimen_text_medium));
        }

        public void setSmallText(){
            paint.setColor(Color.WHITE);
            paint.setTextSize(resources.getDimensionPixelSize(com.teltano.loochadroid.circle.R.dimen.theme_dimen_text_ex_small));
        }

        public float measureText(String text){
            return paint.measureText(text);
        }

    }
}
