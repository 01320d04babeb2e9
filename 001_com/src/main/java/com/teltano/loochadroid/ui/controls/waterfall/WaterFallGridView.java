/*
 * Lays out adapter items as a staggered grid of equal-width columns. A measure pass in EXACTLY
 * width mode computes the column width and gives each item that has no frame yet a Rect at the top
 * of the shortest column, storing it with adapter.setRect. A layout pass then attaches views for
 * framed positions that have none, reusing queued views, and detaches views that scrolled out of
 * sight. The adapter's rect list, columnHeights and layoutPositions are shared by these passes. A
 * data change makes the next layout rebuild every child but keeps the frames already placed.
 */
package com.teltano.loochadroid.ui.controls.waterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.ui.adapter.CellCallback;
import com.teltano.loochadroid.ui.adapter.WaterfallAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

@SuppressLint({ "UseSparseArrays" })
public class WaterFallGridView extends AdapterView<WaterfallAdapter> {
	private static final String TAG = WaterFallGridView.class.getSimpleName();
	private WaterfallAdapter adapter;
	private DataSetObserver dataSetObserver;
	// Current bottom of each column in pixels, including the padding below its last item; the
	// shortest column receives the next item.
	private List<Integer> columnHeights;
	// Maps each adapter position that has an attached view to itself; recycleOffscreenViews
	// removes entries using the TAG_INDEX tag.
	private SparseArray<Integer> layoutPositions;
	private int marginLeft;
	private int marginRight;
	// -1 means no padding came from XML, so init loads the default dimension.
	private int cellPadding = -1;
	private int columnWidth;
	private int columnWidthSpec;
	private int minHeight;
	private final Rect scratchRect = new Rect();
	int columnIndex, itemLeft, itemTop, itemRight, itemBottom, itemHeight;
	boolean dataChanged = false;
	// Guards against a layout pass starting while another is still running.
	private boolean layingOut = false;
	private Queue<View> recycledViews = new LinkedList<View>();
	private Rect visibleRect = new Rect();
	private boolean recycleOffscreen = false;
	private int extraPadding = 0;
	private Paint paint;
	private boolean viewSlide = false;
	private int columnCount;

	public WaterFallGridView(Context context) {
		super(context);
		init(context);
	}

	public WaterFallGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.WaterFallGridView);
		// Attribute index 1 is the column count, default 2; index 0 is the cell padding, default
		// -1.
		columnCount = array.getInteger(1, 2);
		cellPadding = array.getDimensionPixelSize(0, -1);
		array.recycle(); // 回收
		init(context);
	}

	public WaterFallGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.WaterFallGridView);
		columnCount = array.getInteger(1, 2);
		cellPadding = array.getDimensionPixelSize(0, -1);
		array.recycle();
		init(context);
	}

	private void init(Context context) {
		setBackground(false);
		Resources res = getContext().getResources();
		columnWidth = 0;
		// extraPadding is loaded only when no cell padding came from XML. Otherwise it keeps its
		// initial 0, which is still added in placeNewItems.
		if (cellPadding == -1) {
			cellPadding = res.getDimensionPixelSize(com.teltano.loochadroid.college.R.dimen.dimen_grid_cell_padding);
			extraPadding = res.getDimensionPixelSize(com.teltano.loochadroid.college.R.dimen.dimen_grid_cell_extra_padding);
		}
		marginLeft = res.getDimensionPixelSize(com.teltano.loochadroid.college.R.dimen.grid_margin_left);
		marginRight = res.getDimensionPixelSize(com.teltano.loochadroid.college.R.dimen.grid_margin_right);

		dataSetObserver = new DataSetObserver() {

			@Override
			public void onChanged() {
				// This only flags the change; the rebuild happens in the next layoutChildren.
				synchronized (WaterFallGridView.this) {
					dataChanged = true;
					requestLayout();
				}
			}

			@Override
			public void onInvalidated() {
				// Clears all frames and column heights so every item is placed again from the top.
				resetLayout();
				requestLayout();
			}

		};
		setWillNotDraw(false);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(getContext().getResources().getColor(com.teltano.loochadroid.R.color.black));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		setChildrenDrawnWithCacheEnabled(true);
		setChildrenDrawingCacheEnabled(true);
	}

	// Sets whether layoutChildren recycles offscreen views before placing new ones. init passes
	// false, so by default recycling happens after placement, in layoutNewItems.
	public void setBackground(boolean recycle) {
		recycleOffscreen = recycle;
	}

	public void setViewSlide(boolean flag) {
		this.viewSlide = flag;
	}

	@Override
	public WaterfallAdapter getAdapter() {
		return adapter;
	}

	void resetLayout() {
		resetColumnHeights();
		resetLayoutState();
	}

	private void resetLayoutState() {
		layoutPositions = new SparseArray<Integer>();
		computeColumnWidth(getMeasuredWidth());
	}

	private void computeColumnWidth(int measuredWidth) {
		// Skipped for zero width, which leaves the previous width. Example: width 1080, margins 20
		// and 20, padding 10 and two columns give (1080 - 40 - 10) / 2 = 515.
		if (measuredWidth > 0) {
			columnCount = Math.max(1, columnCount);
			columnWidth = (measuredWidth - marginLeft - marginRight - cellPadding * (columnCount - 1)) / columnCount;
			columnWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
		}
	}

	@Override
	public View getSelectedView() {
		// Empty
		return null;
	}

	@Override
	public void setAdapter(WaterfallAdapter adapter) {
		// Unregistering first keeps the old adapter from scheduling layouts on this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		// Releases the holders of the old adapter's views before the adapter is replaced.
		recycleAllViews();
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		} else {
			recycledViews.clear();
		}
		resetLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {
		// Empty
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutChildren();
		super.onLayout(changed, left, top, right, bottom);
	}

	public void relayout(int l, int t, int r, int b) {
		layoutChildren();
		this.invalidate();
	}

	private void layoutChildren() {
		boolean onlyNewItem = true;
		if (layingOut)
			return;
		layingOut = true;

		if (adapter == null) {
			resetLayout();
			layingOut = false;
		} else {
			if (dataChanged) { // If data changed move all views to recycle
								// bin, and refresh it by adapter
				resetLayoutState();
				// Every child is unbound and queued before the detach, and layoutPositions is then
				// emptied, so layoutNewItems rebinds every framed position.
				for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
					unbindView(getChildAt(i));
					recycledViews.offer(getChildAt(i));
				}
				detachAllViewsFromParent();
				layoutPositions.clear();
				onlyNewItem = false;
				dataChanged = false;
			} else if (recycleOffscreen) {
				recycleOffscreenViews();
			}
			layoutNewItems(onlyNewItem);
			layingOut = false;
		}
	}

	private void recycleOffscreenViews() {
		if (viewSlide) {
			return;
		}
		List<View> removes = new ArrayList<View>();
		for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
			View view = getChildAt(i);
			// getLocalVisibleRect returns false when no part of the view is visible.
			if (view != null && (!view.getLocalVisibleRect(visibleRect))) {
				Integer index = (Integer) view.getTag(com.teltano.loochadroid.college.R.string.TAG_INDEX);
				layoutPositions.remove(index);
				unbindView(view);
				recycledViews.offer(view);
				removes.add(view);
			}
		}
		// Detaching happens after the scan so that child indices stay stable during it.
		for (int i = 0, length = removes.size(); i < length; i++) {
			detachViewFromParent(removes.get(i));
		}
	}

	private void unbindView(View view) {
		Object holder = view.getTag();
		// A view whose tag is not a CellCallback is queued without being unbound.
		if (holder instanceof CellCallback) {
			((CellCallback) holder).unbind();
		}
	}

	private void layoutNewItems(boolean onlyNewItem) {
		boolean useNew = false;
		// Only positions that already have frames from placeNewItems get views, so an item appears
		// only after a measure pass has placed it.
		int totalViews = adapter.getRects().size();
		SparseArray<Integer> cachedArray = layoutPositions;
		int start = 0;
		int end = 0;

		if (cachedArray.size() > 0) {
			// SparseArray keys are sorted, so these are the lowest and highest attached positions.
			// A position is skipped only when it lies in that range and has an entry.
			start = cachedArray.keyAt(0);
			end = cachedArray.keyAt(cachedArray.size() - 1);
		}

		for (int positon = 0; positon < totalViews; positon++) {
			if (positon < start || positon > end || cachedArray.get(positon) == null) {
				Rect rect = adapter.getRects().get(positon);
				View newView = recycledViews.poll(); // get recycled view first
		        
				// If the adapter returns the queued view, that view is reattached; any other view
				// is added as new. Index 0 puts it first among the children.
				View view = adapter.getView(positon, newView, this);
				View currentView = view;
				// new View
				layoutItem(currentView, rect, 0, positon, newView != view);
				useNew = true;
			}
		}

		if (!recycleOffscreen) { // otherwise offscreen views were already recycled in layoutChildren
			// Skipped when a pass only had to check for scrolling and added nothing.
			if (!onlyNewItem || useNew) { // skip the case that scrolling without any new view
				recycleOffscreenViews();
			}
		}
	}

	@SuppressLint("UseValueOf")
	private void layoutItem(View child, Rect rect, int itemPosition, int globalPosition, boolean add) {
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		int position = globalPosition;
		Integer itemPositionObject = new Integer(position);
		// Width is forced to the column width and height is capped by the item height, but the
		// child is then laid out at its frame whatever its measured size.
		child.measure(columnWidthSpec, MeasureSpec.makeMeasureSpec(adapter.getItemHeight(position), MeasureSpec.AT_MOST));
		
		child.layout(rect.left, rect.top, rect.right, rect.bottom);
		// This tag lets recycleOffscreenViews find the layoutPositions entry to remove.
		child.setTag(com.teltano.loochadroid.college.R.string.TAG_INDEX, itemPositionObject);
		if (add)
			addViewInLayout(child, itemPosition, lp, true);
		else {
			attachViewToParent(child, itemPosition, lp);
		}
		layoutPositions.put(globalPosition, itemPositionObject);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Example: a 1080 px screen with 16 px side margins caps a 1200 px width at 1048.
		int maxWidth = LoochaApplication.getScreenWidth();
		if (getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
			maxWidth = maxWidth - params.leftMargin - params.rightMargin;
		}

		if (maxWidth > 0 && widthSize > maxWidth) {
			widthSize = maxWidth;
		}
		
		// In other width modes the size set by super.onMeasure stands.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
			int w, h;
			int sheight = MeasureSpec.getSize(heightMeasureSpec);
			h = sheight;
			w = widthSize;
			computeColumnWidth(w);
			placeNewItems();
			if (columnHeights != null) {
				// Height is the tallest column rather than the given height, and at least
				// minHeight; if columnHeights is null, the size from super stands.
				h = Collections.max(columnHeights);
				if(h<minHeight){
					h = minHeight;
				}
				if (w == 0)
					setMeasuredDimension(0, h);
				else
					setMeasuredDimension(w, h);
			}
		}
	}

	private void placeNewItems() {
		if (adapter == null) {
			return;
		}
		// Only positions past the end of the rect list are new: with 10 frames and 12 items,
		// positions 10 and 11 are placed.
		int start = adapter.getRects().size();
		int end = adapter.getCount();
		Collections.min(columnHeights);
		for (int i = start; i < end; i++) {
			// Example with two columns of width 515, padding 10, left margin 20 and extraPadding
			// 0: item 0 of height 300 goes to column 0 at (20, 0, 535, 300) and sets that column
			// to 310. Item 1 of height 200 goes to column 1 at left 545 and sets it to 210. Item 2
			// then starts at top 210 in column 1.
			columnIndex = getShortColIndex();
			itemHeight = adapter.getItemHeight(i);
			itemLeft = columnWidth * columnIndex + cellPadding * columnIndex + marginLeft ;
			itemTop = getShortColVal();
			itemRight = itemLeft + columnWidth ;
			itemBottom = itemTop + itemHeight;
			
			Rect frame = new Rect(itemLeft, itemTop, itemRight, itemBottom);
			adapter.setRect(i, frame);
			int columHeight = itemTop + cellPadding + adapter.getItemHeight(i) + extraPadding;
			columnHeights.set(columnIndex, columHeight);
		}

	}

	public int getShortColVal() {
		// Returns Integer.MAX_VALUE when there are no columns.
		int short_col_val = Integer.MAX_VALUE;
		for (int i = 0; i < columnHeights.size(); i++) {
			int vali = columnHeights.get(i);
			if (vali < short_col_val) {
				short_col_val = vali;
			}
		}
		return short_col_val;
	}

	public int getShortColIndex() {
		int short_col_val = getShortColVal();
		// indexOf returns the first match, so ties go to the leftmost column.
		return columnHeights.indexOf(short_col_val);
	}

	public void recycleAllViews() {
		// Holders of both attached and queued views are released, then the children are removed
		// and the queue is emptied.
		int count = getChildCount();
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			views.add(getChildAt(i));
		}
		views.addAll(recycledViews);
		for (int i = 0, size = views.size(); i < size; i++) {
			View view = views.get(i);
			Object tag = view.getTag();
			if (tag instanceof CellCallback) {
				CellCallback holder = (CellCallback) tag;
				holder.release();
			}
		}
		removeAllViewsInLayout();
		recycledViews.clear();
	}
	
	public int getColumnWidth(){
		return columnWidth;
	}

	// One zero-height entry per column; the adapter's placements go with them.
	public void resetColumnHeights() {
		// Clearing the rects makes the next EXACTLY measure place items again from position 0.
		if (adapter != null) {
			adapter.getRects().clear();
		}
		columnHeights = new ArrayList<Integer>();
		for (int i = 0; i < columnCount; i++) {
			columnHeights.add(0);
		}
	}
}
