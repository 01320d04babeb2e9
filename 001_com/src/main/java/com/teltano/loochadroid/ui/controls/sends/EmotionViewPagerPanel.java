/*
 * Builds an emoji keyboard panel: an outer ViewPager holds one nested InterceptViewPager per emoji
 * category, and a horizontal tag strip shows one icon per category and switches between them. The
 * presenter fills it through showLocalEmojis, setCustomEmojis and setEmotionDetails, and each of
 * these goes through addEmojiPage, which appends a tag and an outer page together so tag index and
 * outer page index stay equal. Local faces appear as 7-column grids of 20 plus a delete cell,
 * while custom and animated emojis appear as 5-column grids of 10. Taps leave through
 * EmoSelectedListener or OnAnimationEmojiClickListener, long presses show a PopupWindow preview,
 * and a PagerNumberView tracks the inner page of the current category.
 */
package com.teltano.loochadroid.ui.controls.sends;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.liu.hz.view.AbsHorizontalListView;
import com.liu.hz.view.HorizontalAdapterView;
import com.liu.hz.view.HorizontalListView;
import com.teltano.loochadroid.AppDelegate;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.cachebean.CacheCustomEmoji;
import com.teltano.loochadroid.cachebean.CacheEmojisDetail;
import com.teltano.loochadroid.model.FaceObject;
import com.teltano.loochadroid.model.server.Emoji;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.FixedSpeedScroller;
import com.teltano.loochadroid.ui.controls.download.AnimationEmojiLoadableImageView;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.ui.view.BaseLayout;
import com.teltano.loochadroid.ui.view.PagerNumberView;
import com.teltano.loochadroid.ui.view.listener.EmoSelectedListener;
import com.teltano.loochadroid.utils.CommonTextUtils;
import com.teltano.loochadroid.utils.FaceManager;
import com.teltano.loochadroid.utils.FileUtils;
import com.teltano.loochadroid.utils.ThreadPools;
import com.teltano.mvp.presenter.Presenter;
import com.teltano.mvp.presenter.content.EmotionPresenter;
import com.teltano.mvp.view.EmotionView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for outer page changes, the add-emoji icon click, tag clicks and tag
 * strip scrolling. Categories should arrive in the order local, custom, animated, because
 * setEmotionDetails keeps only the outer pages before the first animated-emoji pager, so anything
 * added after that pager is dropped with it.
 */
public class EmotionViewPagerPanel extends BaseLayout<EmotionPresenter> implements ViewPager.OnPageChangeListener, View.OnClickListener,
        HorizontalAdapterView.OnItemClickListener, AbsHorizontalListView.OnScrollListener,EmotionView{
    /**
     * Tag types double as the values TagsAdapter.getItemViewType returns; 2 marks the extra
     * add-button cell shown in edit mode rather than a stored tag.
     */
    public static final int TAG_ITEM_TYPE_EMOJI = 0;
    public static final int TAG_ITEM_TYPE_ANIMATION_EMOJI = 1;
    public static final int TAG_ITEM_TYPE_CUSTOM_EMOJI = 3;
    public static final int TAG_ITEM_TYPE_ADD_EMOJI_BUTTON = 2;
    /**
     * Outer pager; each of its pages is a whole category pager held by pagerAdapter.
     */
    ViewPager viewPager;
    /**
     * Created on the first setCustomEmojis call and reused afterwards, so later calls only swap
     * its data.
     */
    InterceptViewPager customEmojiPager;
    PagerNumberView pagerNumber;
    PagerListAdapter pagerAdapter;
    OnAnimationEmojiClickListener animationEmojiClickListener;
    Handler handler;//use this to post messages to the ui thread
    /**
     * Registered with MessageNoticeManager in initViews; it recolors addEmojiIcon when its notice
     * status changes.
     */
    EmotionNoticeObserver noticeObserver;
    private HorizontalListView tagsList;
    private TagsAdapter tagsAdapter;
    private View addEmojiButton;
    private ImageView addEmojiIcon;
    private View addEmojiShadow;
    private EmoSelectedListener emoSelectedListener;
    private View emoPopView;
    private ImageView emoPopImage;
    private TextView emoPopText;
    private View animationEmoPopView;
    private AnimationEmojiLoadableImageView animationEmoImage;
    private TextView animationEmoText;
    private PopupWindow emoPopWindow;
    private PopupWindow animationPopWindow;
    /**
     * Shared by every panel; deleteKeyRunnable uses it to inject a delete key press.
     */
    static Instrumentation instrumentation = new Instrumentation();
    /**
     * Compared by identity in LocalEmojiAdapter.getView: getEmoDrawable returns this same instance
     * for empty slots, so != tells a blank cell from a real face.
     */
    Drawable transparentDrawable;

    /**
     * When false, setCustomEmojis does nothing and setNeedAnimationEmoji hides the add button and
     * its shadow.
     */
    boolean needAnimationEmoji = true;

    public EmotionViewPagerPanel(Context context) {
        super(context);
        initViews();
    }

    public EmotionViewPagerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public EmotionViewPagerPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Every constructor ends here. Wires the outer pager to pagerAdapter and the tag strip to
     * tagsAdapter, both empty until the presenter calls the EmotionView methods, and registers the
     * notice observer before the presenter is set.
     */
    public void initViews() {
        inflate(getContext(), R.layout.layout_emotion_view_pager_panel, this);
        setBackgroundColor(getResources().getColor(R.color.color_emotion_view_pager));
        handler = new Handler();
        viewPager = (ViewPager) findViewById(R.id.id_view_pager);
        // Replaces the default scroller so page changes take a fixed 300 ms.
        setScrollDuration(viewPager);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        pagerNumber = (PagerNumberView) findViewById(R.id.id_campus_pager);
        pagerAdapter = new PagerListAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        tagsList = (HorizontalListView) findViewById(R.id.id_tags);
        tagsAdapter = new TagsAdapter(getContext());
        // Selection is drawn by TagsAdapter backgrounds, so the list selector is made transparent.
        tagsList.setSelector(R.drawable.transparent);
        tagsList.setAdapter(tagsAdapter);
        tagsList.setScrollingCacheEnabled(false);
        tagsList.setOnScrollListener(this);
        tagsList.setOverScrollMode(OVER_SCROLL_NEVER);
        tagsList.setOnItemClickListener(this);
        addEmojiButton = findViewById(R.id.id_add_emoji_button);
        addEmojiIcon = (ImageView) findViewById(R.id.id_add_emoji);
        addEmojiIcon.setOnClickListener(this);
        addEmojiShadow = findViewById(R.id.id_add_emoji_shadow);
        noticeObserver = new EmotionNoticeObserver();
        MessageNoticeManager.getInstance().registerObserver(noticeObserver);
        transparentDrawable = getResources().getDrawable(R.drawable.transparent);
        setPresenter(new EmotionPresenter());
    }

    /**
     * Uses reflection to swap ViewPager's private mScroller field for a FixedSpeedScroller with a
     * linear curve and a 300 ms duration. If the field is missing or inaccessible, the exception
     * is only printed and the pager keeps its stock scroller. initViews calls this for the outer
     * pager and addEmojiPage for every category pager.
     */
    public void setScrollDuration(ViewPager pager) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);//允许访问private属性
            FixedSpeedScroller scroller = new FixedSpeedScroller(pager.getContext(), new LinearInterpolator());
            scroller.setDuration(300);
            mScroller.set(pager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showLocalEmojis(){
        // Pages hold 20 faces each over the padded total: for 45 faces getLocalEmoTotalCount gives
        // 60, so 60 / 20 = 3 pages, and the division is exact because of that padding.
        int pagerTotalCount = (int) Math.ceil((getLocalEmoTotalCount() * 1.0f / 20.0f));
        final InterceptViewPager pager = new InterceptViewPager(getContext());
        LocalEmojiPagerAdapter adapter = new LocalEmojiPagerAdapter(pagerTotalCount);
        pager.setAdapter(adapter);
        // Keeps the indicator on this pager's page once a swipe settles; addEmojiPage later sets
        // its own listener on the same pager, which takes this one's place under ViewPager's
        // single-listener setter.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pagerNumber.setCurrentPager(pager.getCurrentItem());
                        }
                    });
                }
            }
        });
        // Registers the pager as a category whose tag icon is loaded from a path under the outer
        // assets directory.
        addEmojiPage(TAG_ITEM_TYPE_EMOJI, FileUtils.getOuterAssertsFilePath() + File.separator + "res/drawable/ic_local_emoji_miniicon.png", pager);
        // Set here directly since adding a page does not fire an outer page change that would call
        // updatePagerNumber.
        pagerNumber.setPageCount(pagerTotalCount);
        pagerNumber.setCurrentPager(pager.getCurrentItem());
    }

    @Override
    public void setCustomEmojis(List<CacheCustomEmoji> customEmojis) {
        // Does nothing while animation emojis are turned off, so no custom tag or page is created
        // then.
        if (needAnimationEmoji) {
            if (customEmojiPager == null) {
                // First call: build the pager and add it as a new category.
                customEmojiPager = new InterceptViewPager(getContext());
                PagerAdapter adapter = new CustomEmojiPagerAdapter(customEmojis);
                customEmojiPager.setAdapter(adapter);
                customEmojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pagerNumber.setCurrentPager(customEmojiPager.getCurrentItem());
                                }
                            });
                        }
                    }
                });
                addEmojiPage(TAG_ITEM_TYPE_CUSTOM_EMOJI, FileUtils.getOuterAssertsFilePath() + File.separator + "res/drawable/ic_custom_emoji_miniicon.png", customEmojiPager);
            } else {
                // Later calls refill the existing adapter, which rebuilds its pages, and the
                // indicator is refreshed because the page count may have changed.
                CustomEmojiPagerAdapter adapter = (CustomEmojiPagerAdapter)customEmojiPager.getAdapter();
                adapter.setEmojis(customEmojis);
                updatePagerNumber();
            }
        }
    }

    /**
     * Backs one grid page of custom emojis, up to 10 per page as cut by CustomEmojiPagerAdapter.
     * Each cell carries its CacheCustomEmoji under the id_cache_element tag, which all three
     * listeners read back. An entry whose id equals "-1" is handled apart: clicking it starts the
     * chat activity from AppDelegate, and it gets neither a preview nor the popup dismissal.
     */
    class CustomEmojiAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

        private List<CacheCustomEmoji> emojis;

        public CustomEmojiAdapter() {
            emojis = new ArrayList<CacheCustomEmoji>();
        }

        /**
         * Copies the given list into its own, so the caller's per-page list can be discarded after
         * the call.
         */
        public void setEmojis(List<CacheCustomEmoji> emojis) {
            this.emojis.clear();
            this.emojis.addAll(emojis);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Listeners are set once per inflated view and find the emoji through the view tag,
            // which is rewritten on every bind so recycled cells act on their current item.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_custom_emo_item, null);
                holder = new ViewHolder();
                holder.customEmoImage = (LoadableImageView) convertView.findViewById(R.id.id_emo_image);
                convertView.setOnClickListener(this);
                convertView.setOnLongClickListener(this);
                convertView.setOnTouchListener(this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CacheCustomEmoji emoji = emojis.get(position);
            holder.customEmoImage.load(emoji.thumb);
            convertView.setTag(R.id.id_cache_element, emoji);
            return convertView;
        }

        @Override
        public void onClick(View v) {
            CacheCustomEmoji customEmoji = (CacheCustomEmoji) v.getTag(R.id.id_cache_element);
            if (!TextUtils.equals(customEmoji.id, String.valueOf(-1))) {
                if(animationEmojiClickListener!=null)
                    animationEmojiClickListener.onCustomEmojiClick(customEmoji);
            } else {
                Intent chatIntent = new Intent(getContext(), AppDelegate.getInstance().getChatActivity());
                getContext().startActivity(chatIntent);
            }
        }

        /**
         * Closes the preview when the finger lifts or the gesture is cancelled; returning false
         * leaves click and long-click handling to run normally.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            CacheCustomEmoji customEmoji = (CacheCustomEmoji) v.getTag(R.id.id_cache_element);
            if (!TextUtils.equals(customEmoji.id, String.valueOf(-1))) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (animationPopWindow != null && animationPopWindow.isShowing()) {
                        animationPopWindow.dismiss();
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so no click follows it when the finger
            // lifts.
            CacheCustomEmoji customEmoji = (CacheCustomEmoji) v.getTag(R.id.id_cache_element);
            if (!TextUtils.equals(customEmoji.id, String.valueOf(-1))) {
                showCustomEmoPreview(v, customEmoji);
            }
            return true;
        }
    }

    /**
     * Backs one grid page of an animated-emoji category; each cell shows the static src + ".png"
     * image with the name and holds its Emoji as the view tag. getView inflates a fresh item on
     * every call and never reuses convertView, so listeners and tag are set each time. getItem
     * returns the position, not the Emoji.
     */
    class EmojiGridAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener,View.OnTouchListener {

        private ArrayList<Emoji> emojis = null;
        private Context context;

        public EmojiGridAdapter(Context context, ArrayList<Emoji> emojis) {
            this.context = context;
            this.emojis = emojis;
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = View.inflate(context, R.layout.layout_emotion_view_pager_panel_emoji_item, null);
            AnimationEmojiLoadableImageView imageView = (AnimationEmojiLoadableImageView) itemView.findViewById(R.id.id_image);
            TextView textView = (TextView) itemView.findViewById(R.id.id_name);
            imageView.load(emojis.get(position).src + ".png");
            textView.setText(emojis.get(position).name);
            itemView.setTag(emojis.get(position));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnTouchListener(this);
            return itemView;
        }

        @Override
        public void onClick(View v) {
            if(animationEmojiClickListener!=null){
                Emoji emoji = (Emoji) v.getTag();
                animationEmojiClickListener.onEmojiClick(emoji);
            }
        }

        /**
         * Closes the preview opened by onLongClick on up or cancel; false keeps the event flowing
         * to the click listeners.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (animationPopWindow != null && animationPopWindow.isShowing()) {
                    animationPopWindow.dismiss();
                }
            }
            return false;
        }

        @Override
        public boolean onLongClick(View v) {
            // Long press shows the animated ".gif" version in the shared preview popup; true stops
            // a click from firing as well.
            Emoji emoji = (Emoji) v.getTag();
            showEmojiPreview(v, emoji);
            return true;
        }
    }

    /**
     * Splits one CacheEmojisDetail into pages of 10 emojis shown as 5-column grids. For 23 emojis
     * the loop opens a new page at i = 0, 10 and 20, giving pages of 10, 10 and 3; a null emoji
     * list gives no pages.
     */
    class EmojiDetailPagerAdapter extends PagerAdapter{
        private Context context;
        private CacheEmojisDetail detail;
        private ArrayList<ArrayList<Emoji>> pages;
        private Map<Integer,UntouchableGridView> gridViews;

        public EmojiDetailPagerAdapter(Context context,CacheEmojisDetail detail){
            this.context = context;
            this.detail = detail;
            pages = new ArrayList<ArrayList<Emoji>>();
            if(this.detail.emojis!=null){
                ArrayList<Emoji> curPage = null;
                for(int i=0;i<this.detail.emojis.size();i++){
                    // A new page starts at every multiple of 10, and i = 0 is one, so curPage is
                    // set before the first element is added.
                    if(i%10==0){
                        curPage = new ArrayList<Emoji>();
                        pages.add(curPage);
                    }
                    curPage.add(this.detail.emojis.get(i));
                }
            }
            gridViews = new HashMap<Integer, UntouchableGridView>();
        }
        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Reports every page as gone on any data change, so ViewPager rebuilds them all; the grids
         * come back from the gridViews cache.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Grids are cached by position and never evicted, so after destroyItem takes a grid off
         * the container the same view is added again here.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(gridViews.get(position)==null){
                UntouchableGridView gridView = new UntouchableGridView(context);
                gridView.setNumColumns(5);
                gridView.setAdapter(new EmojiGridAdapter(context,pages.get(position)));
                ((ViewPager)container).addView(gridView);
                gridViews.put(position,gridView);
                return gridView;
            }else{
                ((ViewPager)container).addView(gridViews.get(position));
                return gridViews.get(position);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View) object);
        }

    }

    /**
     * Shows the custom emoji list as pages of 10 in 5-column grids. The page count is recomputed
     * on each setEmojis: 23 emojis give ceil(2.3) = 3 pages and an empty list gives 0. The
     * refreshing flag is true only while notifyDataSetChanged runs, letting getItemPosition and
     * destroyItem throw cached pages away for a full rebuild while ordinary swipes keep them.
     */
    class CustomEmojiPagerAdapter extends PagerAdapter {

        private boolean refreshing = false;
        private SparseArray<View> views = new SparseArray<View>();
        private int pagerTotalCount;
        private List<CacheCustomEmoji> customEmojis;

        private CustomEmojiPagerAdapter(List<CacheCustomEmoji> customEmojis) {
            pagerTotalCount = (int) Math.ceil((customEmojis.size() * 1.0f / 10.0f));
            this.customEmojis = customEmojis;
        }

        /**
         * The count is updated before notifying because ViewPager reads getCount while handling
         * the change. The list first passed to the constructor is cleared and refilled in place
         * rather than replaced.
         */
        public void setEmojis(List<CacheCustomEmoji> customEmojis) {
            this.pagerTotalCount = (int) Math.ceil((customEmojis.size() * 1.0f / 10.0f));
            this.customEmojis.clear();
            this.customEmojis.addAll(customEmojis);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pagerTotalCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        /**
         * The grid view is cached per position, but its contents are sliced again on every call:
         * page 2 of 23 emojis takes indices 20 to 22. The view is inserted at child index 0 with
         * full width and wrapped height.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = views.get(position);
            if (page == null) {
                page = createPageView(position);
            }
            int startIndex = position != 0 ? position * 10 : 0;
            int temTotalCount = customEmojis.size();
            List<CacheCustomEmoji> emojis = new ArrayList<CacheCustomEmoji>();
            for (int i = startIndex; i < startIndex + 10 && i < temTotalCount; i++) {
                emojis.add(customEmojis.get(i));
            }
            CustomEmojiAdapter adapter = (CustomEmojiAdapter) ((GridView) page).getAdapter();
            adapter.setEmojis(emojis);
            container.addView(views.get(position), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return views.get(position);
        }

        /**
         * Views always come off the container, but they leave the cache only during a refresh, so
         * the next instantiateItem builds a new grid.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
            if (refreshing) {
                views.remove(position);
            }
        }

        private View createPageView(int position) {
            return createPage(position);
        }

        /**
         * Builds an empty grid with a 3 dp top pad and transparent selector and cache color, and
         * records it in views under its position; instantiateItem fills it.
         */
        private GridView createPage(int position) {
            UntouchableGridView gridview = new UntouchableGridView(getContext());
            gridview.setPadding(0, CommonTextUtils.dpToPx(getContext(), 3), 0, 0);
            gridview.setNumColumns(5);
            gridview.setCacheColorHint(getResources().getColor(R.color.transparent));
            gridview.setVerticalScrollBarEnabled(false);
            CustomEmojiAdapter gridAdapter = new CustomEmojiAdapter();
            gridview.setAdapter(gridAdapter);
            gridview.setSelector(getResources().getDrawable(android.R.color.transparent));
            gridview.setFocusable(true);
            views.put(position, gridview);
            return gridview;
        }

        /**
         * ViewPager handles the change within the superclass call, asking getItemPosition and
         * destroyItem while refreshing is still true.
         */
        @Override
        public void notifyDataSetChanged() {
            refreshing = true;
            super.notifyDataSetChanged();
            refreshing = false;
        }

        /**
         * During a refresh every page is reported as POSITION_NONE so all of them are destroyed
         * and rebuilt; otherwise the default keeps them in place.
         */
        @Override
        public int getItemPosition(Object object) {
            if (refreshing) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }

    }

    /**
     * Pages the FaceManager faces 20 at a time in 7-column grids, caching each grid in views by
     * position. It uses the same refreshing scheme as CustomEmojiPagerAdapter, but the page count
     * is fixed at construction and a page is never refilled after it is built.
     */
    class LocalEmojiPagerAdapter extends PagerAdapter {
        private boolean refreshing = false;
        private SparseArray<View> views = new SparseArray<View>();
        private int pagerTotalCount;
        private int temTotalCount;

        private LocalEmojiPagerAdapter(int pagerTotalCount) {
            this.pagerTotalCount = pagerTotalCount;
            // The padded count, always a multiple of 20.
            temTotalCount = getLocalEmoTotalCount();
        }

        @Override
        public int getCount() {
            return this.pagerTotalCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are built lazily the first time ViewPager asks for them.
            if (views.get(position) == null) {
                ensurePage(position);
            }
            container.addView(views.get(position), 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
            if (refreshing) {//notifyDataSetChanged
                views.remove(position);
            }
        }

        private View ensurePage(int position) {
            return createPage(position, position);
        }

        /**
         * startId is the first face index on the page, for example 40 on page 2, and each grid
         * gets emoCount faces plus the delete cell LocalEmojiAdapter appends. Because
         * temTotalCount is the padded total, the remainder on the last page is 0 and emoCount
         * stays 20, so padding slots fall inside the page and show as blank cells.
         */
        private GridView createPage(int position, int sequence) {
            final int startId = position != 0 ? position * 20 : 0;
            int emoCount = 20;
            if (position == pagerTotalCount - 1) {
                int modCount = (temTotalCount * 1) % 20;
                if (modCount != 0) {
                    emoCount = modCount;
                }
            }
            UntouchableGridView gridview = new UntouchableGridView(getContext());
            gridview.setPadding(0, CommonTextUtils.dpToPx(getContext(), 3), 0, 0);
            // Seven columns with 21 cells fill exactly three rows, the last one ending with the
            // delete cell.
            gridview.setNumColumns(7);
            gridview.setCacheColorHint(getResources().getColor(R.color.transparent));
            gridview.setVerticalScrollBarEnabled(false);
            LocalEmojiAdapter gridAdapter = new LocalEmojiAdapter(startId, emoCount);
            gridview.setAdapter(gridAdapter);

            gridview.setSelector(getResources().getDrawable(android.R.color.transparent));
            gridview.setFocusable(true);
            views.put(sequence, gridview);
            return gridview;
        }

        @Override
        public void notifyDataSetChanged() {
            refreshing = true;
            super.notifyDataSetChanged();
            refreshing = false;
        }

        @Override
        public int getItemPosition(Object object) {
            if (refreshing) {
                return POSITION_NONE;
            } else {
                return super.getItemPosition(object);
            }
        }
    }

    /**
     * Serves count faces starting at startId plus one final delete cell, so getCount is count + 1.
     * getItemId maps a cell to its global face index, startId + position, and getItem resolves
     * that to a drawable, passing isLast for the final cell so it gets the delete icon instead of
     * a face.
     */
    class LocalEmojiAdapter extends BaseAdapter {
        private int startId;
        private int count;

        public LocalEmojiAdapter(int startId, int count) {
            this.startId = startId;
            this.count = count;
        }

        @Override
        public int getCount() {
            return count+1;
        }

        @Override
        public Object getItem(int position) {
            return getEmoDrawable((int) getItemId(position),position+1==getCount());
        }

        @Override
        public long getItemId(int position) {
            return startId + position;
        }

        /**
         * Listeners are attached once per inflated view and read the face index and last-cell flag
         * from id_tag_index and id_tag_offset, which are rewritten on every bind so recycled cells
         * act on their current item.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_local_emo_item, null);
                holder = new ViewHolder();
                holder.localEmoImage = (ImageView) convertView.findViewById(R.id.id_emo_image);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the face, or a delete key for the last cell, through sendEmotion.
                        long index = (Long) (v.getTag(R.id.id_tag_index));
                        boolean isLast = (Boolean) (v.getTag(R.id.id_tag_offset));
                        sendEmotion((int) index, isLast);
                    }
                });
                convertView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        long index = (Long) (v.getTag(R.id.id_tag_index));
                        boolean isLast = (Boolean) (v.getTag(R.id.id_tag_offset));
                        // Returning false means the press still ends in a click when the finger
                        // lifts, so the face is sent after its popup was shown.
                        showEmoPopup(v, (int) index, isLast);
                        return false;
                    }
                });
                convertView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Closes the face popup when the touch ends; false leaves the event to
                        // click and long-click handling.
                        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            long index = (Long) (v.getTag(R.id.id_tag_index));
                            dismissEmoPopup((int) index);
                        }
                        return false;
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Drawable emoDrawable = (Drawable)getItem(position);
            // Blank padding slots get the plain transparent background instead of the item
            // background.
            if(emoDrawable!=transparentDrawable){
                convertView.setBackgroundResource(R.drawable.emotion_view_pager_item_bg);
            }else{
                convertView.setBackgroundResource(R.drawable.transparent);
            }
            holder.localEmoImage.setImageDrawable(emoDrawable);
            // Only the final cell, at position count, is the delete cell.
            boolean isLast = position + 1 == getCount();
            convertView.setTag(R.id.id_tag_index, Long.valueOf(getItemId(position)));
            convertView.setTag(R.id.id_tag_offset, Boolean.valueOf(isLast));
            return convertView;
        }
    }

    /**
     * Shared by both grid adapters; local cells fill only localEmoImage and custom cells only
     * customEmoImage.
     */
    private class ViewHolder {
        ImageView localEmoImage;
        LoadableImageView customEmoImage;
    }

    /**
     * Category pager nested in the outer viewPager that decides per gesture whether a horizontal
     * swipe pages inside the category or passes to the outer pager. The parent is told not to
     * intercept from the first touch and is released only when the swipe runs past either end of
     * this pager.
     */
    class InterceptViewPager extends ViewPager {

        float lastX;
        float touchSlop;

        public InterceptViewPager(Context context) {
            super(context);
            init();
        }

        public void init() {
            this.touchSlop = 5.0f;
        }

        /**
         * Only records the touch-down point and claims the gesture; paging decisions are made in
         * onTouchEvent.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            float x = ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastX = x;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            float x = ev.getX();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastX = x;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Distance is measured from the touch-down point, since lastX is set only on
                    // ACTION_DOWN; with touchSlop 5, a move from x = 100 to x = 103 keeps the
                    // parent from intercepting.
                    if (Math.abs(this.lastX - x) > this.touchSlop) {
                        int currItem = this.getCurrentItem();
                        int count = this.getAdapter().getCount();
                        // Finger moving right on the first inner page: let the outer pager take
                        // over and go to the previous category.
                        if (this.lastX < x && currItem == 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        } else if (this.lastX > x && currItem >= count - 1) {
                            // Finger moving left on the last inner page: hand over to the outer
                            // pager unless it is already on its last category, where there is
                            // nowhere further to go.
                            if (viewPager.getCurrentItem() >= (pagerAdapter.getCount() - 1)) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            } else {
                                getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        } else {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Gesture over: restore normal interception for the next touch.
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(ev);
        }
    }

    /**
     * Outer adapter whose pages are the category pagers themselves, in the order added, matching
     * the tag order in tagsAdapter. It keeps the default getItemPosition, so ViewPager treats
     * existing pages as unchanged when notified; setEmotionDetails detaches and reattaches the
     * adapter to rebuild them.
     */
    class PagerListAdapter extends PagerAdapter {
        private ArrayList<InterceptViewPager> pages = new ArrayList<InterceptViewPager>();

        public PagerListAdapter() {
        }

        /**
         * Keeps the pages before the first animated-emoji pager and drops that pager and
         * everything after it: [local, custom, animA, animB] becomes [local, custom].
         */
        public void removeEmojiPages() {
            ArrayList<InterceptViewPager> tmp = new ArrayList<InterceptViewPager>();
            for (InterceptViewPager p : pages) {
                if (p.getAdapter() instanceof EmojiDetailPagerAdapter) {
                    break;
                }
                tmp.add(p);
            }
            pages = tmp;
            notifyDataSetChanged();
        }

        public void addPage(InterceptViewPager page) {
            pages.add(page);
            notifyDataSetChanged();
        }

        public ArrayList<InterceptViewPager> getPages() {
            return pages;
        }

        /**
         * Jumps the category's pager back to its first page without animation.
         */
        public void resetPage(int index) {
            pages.get(index).setCurrentItem(0, false);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * The page is the stored pager itself, so it is added as is and serves as its own key for
         * isViewFromObject.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * One strip entry: its category type and the image path its icon loads from.
     */
    static class TagItem {
        public int type;
        public String value;

        public TagItem(int type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Holds one TagItem per outer page, in the same order, and highlights selectedPosition. In
     * edit mode it shows one more cell at the end for the add button. hasChanged is set whenever
     * tags are added or cleared, and updateAddShadow reads and resets it.
     */
    static class TagsAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<TagItem> tags;
        public boolean hasChanged;
        private int selectedPosition = 0;
        private boolean editMode = false;

        public TagsAdapter(Context context) {
            this.context = context;
            this.tags = new ArrayList<TagItem>();

        }

        /**
         * Keeps every tag that is not an animated-emoji tag, pairing with removeEmojiPages in
         * setEmotionDetails, and marks the list as changed.
         */
        public void clearTags() {
            ArrayList<TagItem> animations = new ArrayList<TagItem>();
            for (TagItem tag : tags) {
                if (TAG_ITEM_TYPE_ANIMATION_EMOJI != tag.type) {
                    animations.add(tag);
                }
            }
            tags = animations;
            notifyDataSetChanged();
            hasChanged = true;
        }

        /**
         * Leaving edit mode removes the first custom-emoji tag; the loop stops right after the
         * removal, since continuing a for-each after List.remove would throw
         * ConcurrentModificationException.
         */
        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
            if (!editMode) {
                for (TagItem tag : tags) {
                    if (tag.type == TAG_ITEM_TYPE_CUSTOM_EMOJI) {
                        tags.remove(tag);
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        public boolean isEditMode() {
            return editMode;
        }

        public boolean hasChanged() {
            return hasChanged;
        }

        public void setChanged(boolean hasChanged) {
            this.hasChanged = hasChanged;
        }

        public void addTag(int type, String value) {
            tags.add(new TagItem(type, value));
            notifyDataSetChanged();
            hasChanged = true;
        }

        /**
         * Only redraws when the selection actually moves.
         */
        public void setSelectedPosition(int position) {
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            if (editMode) {
                return tags.size() + 1;
            } else {
                return tags.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * In edit mode the last position has no TagItem behind it, so it is reported as the
         * add-button type before tags.get could run past the end.
         */
        @Override
        public int getItemViewType(int position) {
            if (editMode) {
                if (position >= getCount() - 1) {
                    return TAG_ITEM_TYPE_ADD_EMOJI_BUTTON;
                }
            }
            return tags.get(position).type;
        }

        /**
         * Views are recycled across tag types, so each branch sets the image padding itself: zero
         * for icons and 4 dp for the add button.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_emotion_view_pager_panel_tag_item_image, null);
                convertView.setLayoutParams(new AbsHorizontalListView.LayoutParams(CommonTextUtils.dpToPx(context, 55), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            switch (getItemViewType(position)) {
                case TAG_ITEM_TYPE_EMOJI:
                case TAG_ITEM_TYPE_ANIMATION_EMOJI:
                case TAG_ITEM_TYPE_CUSTOM_EMOJI:
                    TagItem tag = tags.get(position);
                    LoadableImageView imageView = (LoadableImageView) convertView.findViewById(R.id.id_image);
                    switch (tag.type) {
                        case TAG_ITEM_TYPE_EMOJI:
                        case TAG_ITEM_TYPE_ANIMATION_EMOJI:
                        case TAG_ITEM_TYPE_CUSTOM_EMOJI:
                            imageView.setPadding(0, 0, 0, 0);
                            imageView.load(tag.value);
                            break;
                        default:
                            break;
                    }
                    break;
                case TAG_ITEM_TYPE_ADD_EMOJI_BUTTON:
                    LoadableImageView addButton = (LoadableImageView) convertView.findViewById(R.id.id_image);
                    int padding = CommonTextUtils.dpToPx(context, 4);
                    addButton.setPadding(padding, padding, padding, padding);
                    addButton.load(null);
                    addButton.setImageResource(R.drawable.add_emotion);
                    break;
            }
            // The selected tag gets the checked color; all others use the normal item background.
            if (position == selectedPosition) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.color_emotion_view_pager_panel_tag_checked));
            } else {
                convertView.setBackgroundResource(R.drawable.emotion_view_pager_item_bg);
            }
            return convertView;
        }
    }

    /**
     * Watches notice type 20 and switches the add-emoji icon between its red and plain image.
     * onStatusChanged stores the flag and posts updateIconRunnable, which reads the flag when it
     * runs, so after several quick calls the icon shows the last value.
     */
    class EmotionNoticeObserver implements MessageNoticeManager.NoticeObserver {

        private boolean visible;
        private Runnable updateIconRunnable = new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    addEmojiIcon.setImageResource(R.drawable.add_emotion_red);
                } else {
                    addEmojiIcon.setImageResource(R.drawable.add_emotion);
                }
            }
        };

        @Override
        public int[] getObserverTypes() {
            return new int[]{20};
        }

        @Override
        public void onStatusChanged(boolean visible) {
            this.visible = visible;
            EmotionViewPagerPanel.this.removeCallbacks(updateIconRunnable);
            addEmojiIcon.post(updateIconRunnable);
        }
    }

    /**
     * Points the indicator at the inner pager of the current category. Animated and custom
     * categories show it only when they have more than one page, the local category always shows
     * it, and any other pager hides it. Nothing changes if the outer position is not within the
     * page list.
     */
    public void updatePagerNumber() {
        ArrayList<InterceptViewPager> pages = pagerAdapter.getPages();
        if(pages != null && pages.size() > viewPager.getCurrentItem()){
            InterceptViewPager currentPage = pages.get(viewPager.getCurrentItem());
            if((currentPage.getAdapter() instanceof EmojiDetailPagerAdapter) || (currentPage.getAdapter() instanceof CustomEmojiPagerAdapter)){
                if(currentPage.getAdapter().getCount()>1){
                    pagerNumber.setPageCount(currentPage.getAdapter().getCount());
                    pagerNumber.setCurrentPager(currentPage.getCurrentItem());
                    pagerNumber.setVisibility(View.VISIBLE);
                }else{
                    pagerNumber.setVisibility(View.GONE);
                }
            }else if(currentPage.getAdapter() instanceof LocalEmojiPagerAdapter){
                pagerNumber.setPageCount(currentPage.getAdapter().getCount());
                pagerNumber.setCurrentPager(currentPage.getCurrentItem());
                pagerNumber.setVisibility(View.VISIBLE);
            }else{
                pagerNumber.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When an outer swipe settles, the posted runnable highlights the matching tag and
        // refreshes the indicator for the newly current category.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    selectTag(viewPager.getCurrentItem());
                    updatePagerNumber();
                }
            });
        }
    }

    /**
     * Tag positions equal outer page positions, so the same index drives both.
     */
    public void selectTag(int position) {
        tagsAdapter.setSelectedPosition(position);
        tagsList.scrollToPosition(position);
    }

    @Override
    public void onItemClick(HorizontalAdapterView<?> parent, View view, int position, long id) {
        // In edit mode the last cell is the add button and goes to the presenter; any other tag
        // jumps to its category, starting again at that category's first page.
        if (tagsAdapter.isEditMode() && position >= tagsAdapter.getCount() - 1) {
            getPresenter().onAddEmojiClick();
        } else {
            setCurrentPage(position);
            selectTag(position);
            updatePagerNumber();
        }
    }

    /**
     * Switches without animation and resets the target category to its first inner page.
     */
    public void setCurrentPage(int position) {
        viewPager.setCurrentItem(position, false);
        pagerAdapter.resetPage(position);
    }

    @Override
    public void onClick(View v) {
        // Tapping the add icon also turns off notice type 20, the one EmotionNoticeObserver
        // watches, before the presenter handles the tap.
        if (v.getId() == R.id.id_add_emoji) {
            MessageNoticeManager.getInstance().disableTypes(new int[]{20});
            getPresenter().onAddEmojiClick();
        }
    }

    public void setEmoSelectedListener(EmoSelectedListener listener) {
        this.emoSelectedListener = listener;
    }

    /**
     * Does nothing without a listener. A FaceObject with empty text is turned into a delete key
     * press on a pool thread instead of being passed on.
     */
    protected void notifyEmoSelected(FaceObject faceObj) {
        if (emoSelectedListener != null) {
            if (TextUtils.isEmpty(faceObj.getText())) {
                ThreadPools.ThreadPool.getNormalInstance().execute(deleteKeyRunnable);
            } else {
                emoSelectedListener.onEmoSelected(faceObj);
            }
        }

    }

    /**
     * Resolves a cell to its key and drawable and returns true once something is handed to
     * notifyEmoSelected. For the delete cell getEmoName returns null, which still passes the ""
     * check, so a FaceObject with a null name and the delete icon is sent. An out-of-range index
     * gives a null drawable and returns false, and any exception is printed and also returns
     * false.
     */
    protected boolean sendEmotion(int id, boolean isLast) {
        try {
            String emoName = getEmoName(id,isLast);
            Drawable emoDrawable = getEmoDrawable(id,isLast);
            if (emoDrawable != null && !"".equals(emoName)) {
                notifyEmoSelected(new FaceObject(emoName, emoDrawable));
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Shows the face image and its text above the pressed cell. getEmoText is null for the delete
     * cell, out-of-range indices and empty keys, so no popup appears for them. Colons and square
     * brackets are stripped, so a text like "[abc]" shows as "abc".
     */
    protected void showEmoPopup(View anchor, int id, boolean isLast) {
        try {
            String emoText = getEmoText(id,isLast);
            if (emoText != null) {
                Drawable emoDrawable = getEmoDrawable(id,isLast);
                View contentView = getEmoPopView();
                emoPopImage.setImageDrawable(emoDrawable);
                emoPopText.setText(emoText.replace(":", "").replace("[", "").replace("]", ""));
                // measure(0, 0) asks for the natural size with no limits, giving the width and
                // height used in the offsets below.
                contentView.measure(0, 0);
                // Centers the popup over the anchor and lifts it above: showAsDropDown places it
                // under the anchor, so y moves up by the anchor height plus the popup height. A 60
                // x 60 cell with a 100 x 120 popup gives x = -20 and y = -180.
                int x = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
                int y = -anchor.getHeight() - contentView.getMeasuredHeight();

                getEmoPopupWindow(contentView).showAsDropDown(anchor, x, y);
                // The window is created once and reused; later calls pass the same cached content
                // view, so nothing is rebuilt.
                getEmoPopupWindow(contentView).update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * The id is not used; whatever face popup is showing is closed.
     */
    void dismissEmoPopup(int id) {
        if (emoPopWindow != null && emoPopWindow.isShowing()) {
            emoPopWindow.dismiss();
        }
    }

    /**
     * Runs on a pool thread because Instrumentation key injection throws when called from the
     * app's main thread; it sends a synchronous delete key down and up.
     */
    static Runnable deleteKeyRunnable = new Runnable() {

        @Override
        public void run() {
            instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_DEL);
        }

    };

    /**
     * Shows the full custom image in the animation popup with the caption hidden; sizing and
     * placement follow the same arithmetic as showEmoPopup.
     */
    protected void showCustomEmoPreview(View anchor,CacheCustomEmoji customEmoji){
        try {
            View contentView = getAnimationEmoPopView();
            animationEmoImage.load(customEmoji.img);
            animationEmoText.setVisibility(View.GONE);
            contentView.measure(0, 0);
            anchor.invalidate();
            int x = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
            int y = -anchor.getHeight() - contentView.getMeasuredHeight();

            getAnimationPopupWindow(contentView).showAsDropDown(anchor, x, y);
            getAnimationPopupWindow(contentView).update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the animated ".gif" of an emoji with its name as caption, reusing the same popup and
     * placement as showCustomEmoPreview.
     */
    protected void showEmojiPreview(View anchor,Emoji emoji){
        try {
            View contentView = getAnimationEmoPopView();
            animationEmoImage.load(emoji.src+".gif");
            animationEmoText.setVisibility(View.VISIBLE);
            animationEmoText.setText(emoji.name);
            contentView.measure(0, 0);
            anchor.invalidate();
            int x = (anchor.getWidth() - contentView.getMeasuredWidth()) / 2;
            int y = -anchor.getHeight() - contentView.getMeasuredHeight();

            getAnimationPopupWindow(contentView).showAsDropDown(anchor, x, y);
            getAnimationPopupWindow(contentView).update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the face popup once and keeps its image and text views in fields for showEmoPopup
     * to fill.
     */
    private View getEmoPopView() {
        if (emoPopView == null) {
            emoPopView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_emo_pop, null);
            emoPopImage = (ImageView) emoPopView.findViewById(R.id.id_campus_emo_pop);
            emoPopText = (TextView) emoPopView.findViewById(R.id.id_campus_emo_pop_parse);
        }
        return emoPopView;
    }

    /**
     * Inflates the preview popup once; both preview methods fill animationEmoImage and
     * animationEmoText from these fields.
     */
    private View getAnimationEmoPopView() {
        if (animationEmoPopView == null) {
            animationEmoPopView = LayoutInflater.from(getContext()).inflate(R.layout.layout_campus_animation_emo_pop, null);
            animationEmoImage = (AnimationEmojiLoadableImageView) animationEmoPopView.findViewById(R.id.id_campus_emo_pop);
            animationEmoText = (TextView) animationEmoPopView.findViewById(R.id.id_campus_emo_pop_parse);
        }
        return animationEmoPopView;
    }

    private PopupWindow getEmoPopupWindow(final View contentView){
        if(emoPopWindow==null){
            emoPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Animation style 0 turns off the popup's show and hide animation, so the preview
            // appears and vanishes at once.
            emoPopWindow.setAnimationStyle(0);
        }
        return emoPopWindow;
    }

    private PopupWindow getAnimationPopupWindow(final View contentView){
        if(animationPopWindow==null){
            animationPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            animationPopWindow.setAnimationStyle(0);
        }
        return animationPopWindow;
    }

    @Override
    public void onScrollStateChanged(AbsHorizontalListView view, int scrollState) {

    }

    /**
     * Called as the tag strip scrolls; shows the shadow beside the add button only while tags run
     * past the strip's right edge. When the last tag is on screen, its right edge is compared with
     * the strip's on every call. Otherwise the last visible child is checked only once per tag
     * change, a missing child counts as cut off, and hasChanged is then cleared.
     */
    @Override
    public void updateAddShadow(AbsHorizontalListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (addEmojiButton != null && addEmojiButton.getVisibility() == View.VISIBLE) {
            if (tagsList.getLastVisiblePosition() >= tagsList.getCount() - 1) {
                View lastChild = tagsList.getChildAt(tagsList.getChildCount() - 1);
                if (lastChild.getRight() <= tagsList.getRight()) {
                    addEmojiShadow.setVisibility(View.INVISIBLE);
                } else {
                    addEmojiShadow.setVisibility(View.VISIBLE);
                }
            } else if (tagsAdapter != null) {
                if (tagsAdapter.hasChanged()) {
                    View lastChild = tagsList.getChildAt(tagsList.getChildCount() - 1);
                    if (lastChild != null && lastChild.getRight() <= tagsList.getRight()) {
                        addEmojiShadow.setVisibility(View.INVISIBLE);
                    } else {
                        addEmojiShadow.setVisibility(View.VISIBLE);
                    }
                    tagsAdapter.setChanged(false);
                }
            }
        }
    }

    public void setOnAnimationEmojiItemClickListener(OnAnimationEmojiClickListener listener) {
        this.animationEmojiClickListener = listener;
    }

    /**
     * Receives taps on animated emojis and on custom emojis other than the "-1" entry.
     */
    public interface OnAnimationEmojiClickListener{
        void onEmojiClick(Emoji emoji);
        void onCustomEmojiClick(CacheCustomEmoji cacheCustomEmoji);
    }

    /**
     * Replaces all animated-emoji categories. It moves to page 0 and tag 0, detaches the outer
     * adapter, prunes tags and pages, and reattaches it, so ViewPager drops every old page view
     * and builds fresh ones from the pruned list. Each CacheEmojisDetail then becomes one new
     * category pager, with its miniIcon as the tag image.
     */
    @Override
    public void setEmotionDetails(ArrayList<CacheEmojisDetail> emotions) {
        setCurrentPage(0);
        selectTag(0);
        viewPager.setAdapter(null);
        tagsAdapter.clearTags();
        pagerAdapter.removeEmojiPages();
        viewPager.setAdapter(pagerAdapter);

        for (int i = 0; i < emotions.size(); i++) {
            InterceptViewPager emojiPager = new InterceptViewPager(getContext());
            PagerAdapter adapter = new EmojiDetailPagerAdapter(getContext(), emotions.get(i));
            emojiPager.setAdapter(adapter);
            addEmojiPage(TAG_ITEM_TYPE_ANIMATION_EMOJI, emotions.get(i).miniIcon, emojiPager);
        }

    }

    /**
     * Adds the tag and the outer page in one step so positions in tagsAdapter and pagerAdapter
     * stay aligned. The pager gets the 300 ms scroller and a listener that moves the indicator to
     * its current page whenever it stops scrolling.
     */
    public void addEmojiPage(int type,String miniIcon,final InterceptViewPager pager){
        tagsAdapter.addTag(type, miniIcon);
        setScrollDuration(pager);
        pager.setOverScrollMode(OVER_SCROLL_NEVER);
        pagerAdapter.addPage(pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pagerNumber.setCurrentPager(pager.getCurrentItem());
                        }
                    });
                }
            }
        });
    }

    /**
     * Rounds the face count up to whole pages of 20: 45 leaves a remainder of 5, so 15 are added
     * for 60, while 40 stays 40 and 0 stays 0.
     */
    protected int getLocalEmoTotalCount() {
        int totalCount = FaceManager.getInstance().getFaceCount();
        int modCount = totalCount % 20;
        if (modCount > 0) {
            int m = 20 - modCount;
            totalCount += m;
        }
        return totalCount;
    }

    private int getLocalRealEmoTotalCount() {
        return FaceManager.getInstance().getFaceCount();
    }

    /**
     * The last cell of each page always yields the delete icon. Indices below the padded total map
     * through FaceManager keys, and an empty key yields the shared transparent drawable for a
     * blank cell. Anything else yields null, which makes sendEmotion return false.
     */
    protected Drawable getEmoDrawable(int index, boolean isLast) {
        Drawable emotion;
        if (isLast) {
            emotion = getResources().getDrawable(R.drawable.ic_face_new_del);
        } else if (index >= 0 && index < getLocalEmoTotalCount()) {
            String key = FaceManager.getInstance().getKeyAt(index);
            if (!"".equals(key)) {
                emotion = getResources().getDrawable(FaceManager.getInstance().getFace(key).resId);
            } else {
                emotion = transparentDrawable;
            }
        } else {
            emotion = null;
        }
        return emotion;
    }

    /**
     * Null for the delete cell, out-of-range indices and empty keys; otherwise the face's text,
     * which only the popup caption uses.
     */
    protected String getEmoText(int index, boolean isLast) {
        String emoString = null;
        if (!isLast) {
            if (index >= 0 && index < getLocalEmoTotalCount()) {
                String key = FaceManager.getInstance().getKeyAt(index);
                if (!"".equals(key)) {
                    emoString = FaceManager.getInstance().getFace(key).text;
                }
            }
        }
        return emoString;
    }

    /**
     * Returns the FaceManager key itself, which sendEmotion sends as the face name; null for the
     * delete cell or an out-of-range index.
     */
    protected String getEmoName(int index, boolean isLast) {
        String emoString = null;
        if (!isLast) {
            if (index >= 0 && index < getLocalEmoTotalCount()) {
                emoString = FaceManager.getInstance().getKeyAt(index);
            }
        }
        return emoString;
    }

    /**
     * Stores the flag and forwards it to the presenter, leaves edit mode (which drops the
     * custom-emoji tag), and shows or hides the add button and its shadow together.
     */
    public void setNeedAnimationEmoji(boolean needAnimation) {
        needAnimationEmoji = needAnimation;
        getPresenter().setNeedAnimationEmoji(needAnimation);
        tagsAdapter.setEditMode(false);
        addEmojiButton.setVisibility(needAnimation ? VISIBLE : GONE);
        addEmojiShadow.setVisibility(needAnimation ? VISIBLE : GONE);
    }
}
