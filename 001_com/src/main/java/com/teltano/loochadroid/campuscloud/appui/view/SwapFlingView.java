/*
 * Stacks adapter item views as cards in a FrameLayout, with the last child on top, and lets the
 * top card be swiped through a SwipeCardTouchListener. Swipes, taps and stack changes are reported
 * to a FlingListener and an ItemClickListener. Data changes reach addCards through the registered
 * AdapterDataObserver. addCards fills the stack to visibleCount cards, scaled, faded and offset by
 * depth, and adds one spare card underneath when three are shown. Each layout runs updateTopCard,
 * which binds a touch listener to a new top card and snapshots the cards below; onProgress moves
 * those cards during a drag, and onReset removes the card that left and refills the stack.
 */
package com.teltano.loochadroid.campuscloud.appui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.util.SwipeCardTouchListener;

@TargetApi(11)
public class SwapFlingView extends FrameLayout {

    /**
     * The filter and the paint both enable anti-aliasing, bitmap filtering and dithering. onDraw
     * applies the filter to the canvas, which scales the cards.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

    private int stackLimit = 6;
    /**
     * Child index at which addCards inserts its next card. It restarts at 0 on each pass, so new
     * cards go below any existing ones.
     */
    private int insertIndex;

    private AdapterDataObserver dataSetObserver;
    private float swipeThreshold = 10.0F;
    ListAdapter adapter;

    /**
     * Cards still to be added in the current addCards pass. With animation, it chooses which
     * adapter position is fetched.
     */
    private int pendingCount;
    /**
     * Next adapter position to turn into a card; setAdapter resets it to 0.
     */
    int adapterPosition = 0;
    /**
     * The top card is the last child, since a FrameLayout draws later children over earlier ones.
     */
    View topCard = null;

    /**
     * These three are static, so every instance shares them. The styled attribute in the
     * constructor and setItemSpace change them for all instances.
     */
    public static int visibleCount = 3;
    public static int stackSize = 4;
    public static int itemSpace = 10;
    /**
     * Scale and Y offset of each card under the top, with index 0 directly beneath it.
     * updateTopCard snapshots them and onProgress starts from them. The arrays are sized from
     * stackSize at construction, which gives 3 by default.
     */
    float[] baseScales = new float[stackSize - 1];
    float[] baseTranslations = new float[stackSize - 1];
    private int topMargin = 0;


    /**
     * The flingListener will receive the callbacks from the view, check out the interface below
     */
    FlingListener flingListener;
    ItemClickListener itemClickListener;

    public interface FlingListener {

        void onCardExited();

        void onEndReached(int count);

        void onCardMoved(View card, float d, boolean toLeft, float x, int y);

        void onCardSwipedLeft(Object dataObject);

        boolean onExitRequested(boolean left);

        void onCardsEmpty();

        void onStackShrunk(int size);

        void onCardSwipedRight(Object dataObject);

        void onStackChanged(int count);

    }

    public interface ItemClickListener {
        void onItemClick(int itemPosition, Object dataObject, View view);
    }


    /**
     * This constructor reads no attributes, so visibleCount, stackLimit and swipeThreshold keep
     * their current values.
     */
    public SwapFlingView(Context context) {
        super(context, null);
        adapterPosition = 0;
        topCard = null;
    }

    public SwapFlingView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.SwapFlingStyle);
    }

    public SwapFlingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwapFlingView, defStyle, 0);

        // Each value falls back to its current one when the attribute is unset. Because
        // visibleCount is static, this overwrites it for every instance.
        visibleCount = a.getInt(1, visibleCount);
        stackLimit = a.getInt(2, stackLimit);
        swipeThreshold = a.getFloat(3, swipeThreshold);
        a.recycle();
    }

    /**
     * Moves the data observer from the old adapter to the new one and clears the stack. No cards
     * are added here; only addCards adds them.
     */
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null && dataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
            dataSetObserver = null;
        }

        this.adapter = adapter;

        if (this.adapter != null && dataSetObserver == null) {
            dataSetObserver = new AdapterDataObserver();
            this.adapter.registerDataSetObserver(dataSetObserver);
        }
        removeAllViewsInLayout();
        adapterPosition = 0;
        topCard = null;
        // Resetting lastTopTag makes the next updateTopCard bind a fresh touch listener, even when
        // the new top card has the same tag as before.
        lastTopTag = -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clears the canvas with transparent paint before the children draw.
        canvas.setDrawFilter(drawFilter);
        paint.setColor(Color.TRANSPARENT);
        canvas.drawPaint(paint);
        super.onDraw(canvas);
    }

    /**
     * Fills the stack from adapterPosition and tells flingListener whether cards remain. It sends
     * onStackShrunk(0) when the adapter is used up and no top card exists; otherwise it sends
     * onStackShrunk(1) before adding.
     */
    @TargetApi(11)
    public void addCards(boolean addAnimation) {
        if (adapterPosition >= adapter.getCount()) {
            // onReset points topCard at the promoted card during this call, so 0 is reported only
            // when no card is left after a removal.
            if (topCard == null) {
                flingListener.onStackShrunk(0);
            }
        } else {
            flingListener.onStackShrunk(1);
            // API level 12 and above build a layered stack. Older versions show one card at a time
            // in the else branch.
            if (Build.VERSION.SDK_INT >= 12) {
                insertIndex = 0;
                // pendingCount is the number of cards this pass adds: the free slots up to
                // visibleCount, limited by the items left. For example, 5 items, no children and
                // visibleCount 3 give 3.
                pendingCount = Math.min(visibleCount - getChildCount(), adapter.getCount() - adapterPosition);
                int count = adapter.getCount();
                int startPosition = adapterPosition;

                // Cards are added from the bottom index upward, so baseScale grows toward the top.
                // With visibleCount 3 and itemSpace 10, the three cards get Y offsets 20, 10 and
                // 0.
                while ((adapterPosition < adapter.getCount()) && (getChildCount() < visibleCount)) {
                    int baseScale = Math.min(insertIndex, visibleCount - 1);
                    int scaleDiff = (visibleCount - baseScale - 1) * itemSpace;
                    // 添加新的View
                    View newUnderChild = null;
                    // With animation, the adapter position follows pendingCount: from the start
                    // position s, 3, 2, 1 fetch positions s + 2, s + 1, s, so item s ends on top.
                    if (addAnimation && getChildCount() < visibleCount) {
                        newUnderChild = adapter.getView(startPosition + pendingCount - 1, null, SwapFlingView.this);
                    } else {
                        newUnderChild = adapter.getView(adapterPosition, null, SwapFlingView.this);
                    }
                    if (newUnderChild != null) {
                        newUnderChild.setOnClickListener(null);
                    }

                    // count is the whole adapter size. With one item and visibleCount 3, the scale
                    // is 0.8 + 0.2 * 1 / 1 = 1.0. With two items the divisor is 2, giving scale
                    // 0.9 and alpha 0.5 at the bottom, and 1.0 and 1.0 on top.
                    if (count == 1) {
                        newUnderChild.setScaleX(0.8f + 0.2f * (baseScale + 1) / (visibleCount - 2));
                        newUnderChild.setAlpha(1.0f);
                    } else if (count == 2) {
                        newUnderChild.setScaleX(0.8f + 0.2f * (baseScale + 1) / (visibleCount - 1));
                        newUnderChild.setAlpha(1.0f * (baseScale + 1) / (visibleCount - 1));
                    } else {
                        // With three or more items and visibleCount 3, the scales from bottom to
                        // top are 0.867, 0.933 and 1.0, and the alphas are 0.33, 0.67 and 1.0.
                        newUnderChild.setScaleX(0.8f + 0.2f * (baseScale + 1) / visibleCount);
                        newUnderChild.setAlpha(1.0f * (baseScale + 1) / visibleCount);
                    }
                    newUnderChild.setTranslationY(scaleDiff);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newUnderChild.getLayoutParams();
                    // Params are created only for views that have none, so topMargin reaches only
                    // those views.
                    if (null == params) {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        params.topMargin = topMargin;
                    }
                    // With preventRequestLayout set to true, no layout is requested per card. The
                    // data observer requests one layout after the pass.
                    addViewInLayout(newUnderChild, insertIndex, params, true);

                    insertIndex++;
                    adapterPosition++;
                    pendingCount--;
                }
                // With exactly three cards shown and items left, a spare card goes in at index 0.
                // It gets the same scale, offset and alpha as the lowest visible card, so a card
                // is waiting underneath when the top one leaves.
                if (getChildCount() == 3 && adapterPosition < count) {
                    View newUnderChild = adapter.getView(adapterPosition, null, SwapFlingView.this);
                    newUnderChild.setScaleX(0.8f + 0.2f * 1 / visibleCount);
                    newUnderChild.setTranslationY((visibleCount - 1) * itemSpace);
                    newUnderChild.setAlpha(1.0f * 1 / visibleCount);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newUnderChild.getLayoutParams();
                    if (null == params) {
                        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        params.topMargin = topMargin;
                    }
                    addViewInLayout(newUnderChild, 0, params, true);
                    insertIndex++;
                    adapterPosition++;
                    pendingCount--;
                }

            } else {

                // Single-card mode: the previous card is discarded, and the next item becomes the
                // only child and the top card, with a fixed top margin of 20.
                removeAllViewsInLayout();
                topCard = null;

                View newUnderChild = adapter.getView(adapterPosition, null, SwapFlingView.this);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) newUnderChild.getLayoutParams();
                if (null == params) {
                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    params.topMargin = 20;
                }
                addViewInLayout(newUnderChild, 0, params, true);

                topCard = newUnderChild;

                // 刷新布局
                requestLayout();

                adapterPosition++;
            }
        }
    }

    /**
     * After each layout with a non-empty adapter, the top card is rebound on API 12 and above, or
     * gets a click listener below 12. flingListener then receives the top card's bottom edge in
     * this view's coordinates.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter != null && adapter.getCount() != 0) {
            if (Build.VERSION.SDK_INT >= 12) {
                updateTopCard();
            } else {
                topCard.setOnClickListener(cardClickListener);
            }
            if (topCard != null) {
                flingListener.onStackChanged(topCard.getBottom());
            }
        }
    }

    /**
     * Position tag of the card that currently holds the touch listener; -1 before any bind.
     */
    Integer lastTopTag = -1;

    /**
     * Runs on every layout but does its work only when the top card's tag differs from lastTopTag.
     * A listener is therefore not rebuilt while the same card stays on top.
     */
    private void updateTopCard() {
        if (getChildCount() > 0) {
            topCard = getChildAt(getChildCount() - 1);
            if (topCard != null) {
                // Cards must carry an Integer tag under id_positive_btn, which is used as the
                // adapter position passed to getItem.
                Integer tag = (Integer) topCard.getTag(R.id.id_positive_btn);
                if (lastTopTag != tag) {
                    lastTopTag = tag;
                    if (getChildCount() > 1) {
                        int childCount = getChildCount();
                        // Reads the cards from just under the top toward the bottom. With four
                        // children, indices 0 to 2 of both arrays are filled.
                        for (int index = 0; index < childCount - 1; index++) {
                            View childAt = getChildAt(childCount - 2 - index);
                            baseScales[index] = childAt.getScaleX();
                            baseTranslations[index] = childAt.getTranslationY();
                        }
                    }
                    // The new listener gets the item at the tag's position and the swipe
                    // threshold, and reports back through cardFlingListener.
                    cardListener = new SwipeCardTouchListener(topCard, adapter.getItem(tag), swipeThreshold, cardFlingListener);
                    topCard.setOnTouchListener(cardListener);
                }
            }
        }
    }

    private SwipeCardTouchListener cardListener;// 顶上卡片滑动监听

    /**
     * Returns the listener bound to the current top card, or null before the first bind.
     */
    public SwipeCardTouchListener getFirstCardListener() throws NullPointerException {
        return cardListener;
    }

    /**
     * Serves as the top card's click handler only below API 12. It reports the position tag, the
     * id_cache_data tag and the card's id_avatar child.
     */
    View.OnClickListener cardClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick((Integer) view.getTag(R.id.id_positive_btn), view.getTag(R.id.id_cache_data), view.findViewById(R.id.id_avatar));
            }
        }
    };

    SwipeCardTouchListener.SwipeCallback cardFlingListener =
            new SwipeCardTouchListener.SwipeCallback() {

                @Override
                @TargetApi(12)
                public void onReset() {
                    // Removes the swiped card and points topCard at the new last child before
                    // refilling, which the empty-stack check in addCards relies on.
                    removeView(topCard);// 删除顶层卡片
                    topCard = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
                    addCards(false);
                    // Cleared after the refill. removeView requests a layout, and that pass sets
                    // topCard again in updateTopCard.
                    topCard = null;
                    // 通知UI更新
                    flingListener.onCardExited();
                    // adapter item 个数
                    int count = adapter.getCount();
                    // The end is reported when the position lands exactly visibleCount short of
                    // the item count. With 10 items and visibleCount 3, that is when
                    // adapterPosition is 7.
                    if (adapterPosition == count - visibleCount) {
                        flingListener.onEndReached(count);
                    }
                }

                // onAccept maps to onCardSwipedLeft, and onReject to onCardSwipedRight.
                @Override
                public void onAccept(Object dataObject) {
                    flingListener.onCardSwipedLeft(dataObject);
                }

                @Override
                public void onReject(Object dataObject) {
                    flingListener.onCardSwipedRight(dataObject);
                }

                @Override
                public void onTap(Object dataObject) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick((Integer) topCard.getTag(R.id.id_positive_btn), topCard.getTag(R.id.id_cache_data),
                                topCard.findViewById(R.id.id_avatar));
                    }
                }

                @Override
                public void onTransform(View view, float alias, boolean isLeft, float positiveX, int tag) {
                    flingListener.onCardMoved(view, alias, isLeft, positiveX, tag);
                }

                @Override
                @TargetApi(12)
                public void onProgress(float progress) {
                    int childCount = getChildCount();
                    if (childCount <= 1) {
                        return;
                    } else if (childCount >= 4) {
                        for (int index = 0; index < childCount - 2; index++) {
                            int offset = childCount - 2 - index;
                            View childAt = getChildAt(offset);
                            int width = childAt.getWidth();
                            float scale = 0.0f;
                            float translationY = 0.0f;
                            float alpha = 0.0f;
                            if (progress <= width / 2) {
                                scale = baseScales[index] + 0.2f / visibleCount * (progress / (width / 2));
                                translationY = baseTranslations[index] - itemSpace * (progress / (width / 2));
                            } else {
                                scale = baseScales[index] + 0.2f / visibleCount;
                                translationY = baseTranslations[index] - itemSpace;
                            }
                            alpha = 0.4f + 0.3f * offset;
                            childAt.setScaleX(scale);
                            childAt.setTranslationY(translationY);
                            childAt.setAlpha(alpha);
                        }
                    } else if (childCount == 3) {
                        for (int index = 0; index < childCount - 1; index++) {
                            int offset = childCount - 2 - index;
                            float scale = 0.0f;
                            float translationY = 0.0f;
                            float alpha = 0.0f;
                            View childAt = getChildAt(offset);
                            int width = childAt.getWidth();
                            if (progress <= width / 2) {
                                scale = baseScales[index] + 0.2f / visibleCount * (progress / (width / 2));
                                translationY = baseTranslations[index] - itemSpace * (progress / (width / 2));
                            } else {
                                scale = baseScales[index] + 0.2f / visibleCount;
                                translationY = baseTranslations[index] - itemSpace;
                            }
                            alpha = 0.7f + 0.3f * offset;
                            childAt.setScaleX(scale);
                            childAt.setTranslationY(translationY);
                            childAt.setAlpha(alpha);
                        }
                    } else if (childCount == 2) {
                        float scale = 0.0f;
                        float translationY = 0.0f;
                        float alpha = 0.0f;
                        int offset = childCount - 2;
                        View childAt = getChildAt(offset);
                        int width = childAt.getWidth();
                        if (progress <= width / 2) {
                            scale = baseScales[0] + 0.2f / visibleCount * (progress / (width / 2));
                            translationY = baseTranslations[0] - itemSpace * (progress / (width / 2));
                        } else {
                            scale = baseScales[0] + 0.2f / visibleCount;
                            translationY = baseTranslations[0] - itemSpace;
                        }
                        alpha = 1.0f;
                        childAt.setScaleX(scale);
                        childAt.setTranslationY(translationY);
                        childAt.setAlpha(alpha);
                    }
                }

                @Override
                public boolean canSwipe(boolean isLeft) {
                    return flingListener.onExitRequested(isLeft);
                }

                @Override
                public void onBlocked() {
                    flingListener.onCardsEmpty();
                }
            };

    @Override
    public FrameLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * Writes the static spacing, so it affects every instance: cards added afterwards and all
     * later drag offsets.
     */
    public void setItemSpace(int itemSpace) {
        this.itemSpace = itemSpace;
    }

    /**
     * 初始化动画
     */
    public void animateCardsIn() {
        // The top card animates first, for 800 ms, and each card below takes 200 ms longer: 1000
        // ms, then 1200 ms with three cards.
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(childCount - index - 1);
            Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.anim_card_in_from_up);
            in.setDuration(800 + index * 200);
            childAt.startAnimation(in);
        }
    }

    /**
     * Stores the margin for cards created later and writes it into the params of existing
     * children, which use it on their next layout.
     */
    public void setMarginTop(int marginTop) {
        this.topMargin = marginTop;
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = getChildAt(childCount - index - 1);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childAt.getLayoutParams();
            if (null != params) {
                params.topMargin = this.topMargin;
            }
        }
    }

    /**
     * Both callbacks do the same work. With a non-empty adapter, cards are added with animation
     * while the stack holds at most visibleCount children, or without it otherwise, and then one
     * layout is requested. An empty adapter leaves the current cards in place.
     */
    class AdapterDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (SwapFlingView.this.adapter.getCount() > 0) {
                if (SwapFlingView.this.getChildCount() <= visibleCount) {
                    addCards(true);
                } else {
                    addCards(false);
                }
                requestLayout();
            }
        }

        @Override
        public void onInvalidated() {
            if (SwapFlingView.this.adapter.getCount() > 0) {
                if (SwapFlingView.this.getChildCount() <= visibleCount) {
                    addCards(true);
                } else {
                    addCards(false);
                }
                requestLayout();
            }
        }

    }

    /**
     * Must be set before cards are added or laid out, since addCards, onLayout and the swipe
     * callbacks call it without a null check.
     */
    public void setFlingListener(FlingListener onFlingListener) {
        this.flingListener = onFlingListener;
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
