/*
 * Horizontal tab strip that styles its items from the popupMenu attributes, sizes them by one of
 * two tab types, and redraws the selection when an item is clicked. Style values are read once in
 * init. getNewDefaultItem then applies them to each new TitleTabBarItem and makes this bar its
 * click listener. onClick asks the weakly held listener first and updates the selection only when
 * the listener returns false. updateSelection expects items and dividers to alternate as children,
 * so the left divider of item i sits at child index i*2-1.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.utils.CommonTextUtils;

import java.lang.ref.WeakReference;

public class TitleTabBar extends LinearLayout implements View.OnClickListener {

	/**
	 * updateSelection walks these by index through valueAt, which is ascending key order, and uses
	 * that index as the child position, so key order must match layout order.
	 */
	protected SparseArray<TitleTabBarItem> items;
	/**
	 * Held weakly, so a listener with no other strong reference may be collected, after which
	 * clicks change nothing at all.
	 */
	WeakReference<TitleTabBarOnItemClickListener> itemClickListener;
	// 定义样式信息
	private Context context;
	private AttributeSet attributes;
	private float itemWidth = LayoutParams.WRAP_CONTENT;
	private float itemHeight = LayoutParams.MATCH_PARENT;
	private int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
	private float textSize = 16.0f;
	/**
	 * Field initializers run after the LinearLayout constructor, so getContext() is already set
	 * here.
	 */
	private int textColor = getContext().getResources().getColor(
			R.color.tab_bar_divider);
	private int textColorChecked = 0xFF000000;
	private int textStyle = Typeface.NORMAL;
	private int itemBackground = R.drawable.transparent;
	private int itemBackgroundChecked = R.drawable.theme_tab_title_menu;
	private int backgroundColor = R.drawable.transparent;
	boolean hasItemBg = false;
	public static enum TabType{
		SUB_TITLE_TAB_BAR,    //子titlebar的tab类型
		MAIN_TITLE_TAB_BAR  //主titlebar的tab类型
	}
	public TabType tabType = TabType.SUB_TITLE_TAB_BAR;

	public TitleTabBar(Context context) {
		super(context);
		init(context, null);
	}

	public TitleTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		this.attributes = attrs;


		// The screen metrics are read from the resources, so any context works here.
		DisplayMetrics outMetrics = new DisplayMetrics();
		outMetrics.setTo(this.context.getResources().getDisplayMetrics());
		
        // Integer division gives a fifth of the screen width, so a screen 1080 px wide gives 216.
        // An itemWidth attribute read afterwards overrides it.
        itemWidth = outMetrics.widthPixels/5;

		// Must run before any item is built, since getNewDefaultItem copies these fields.
		this.loadAttributes();
		this.items = new SparseArray<TitleTabBarItem>();
	}

	private void loadAttributes() {

		if (null == this.attributes) {
			return;
		}

		TypedArray array = context.getApplicationContext()
				.obtainStyledAttributes(attributes, R.styleable.popupMenu);

		if (null == array) {
			return;
		}

		// Only attributes set in XML are visited, so any that are not set keep the defaults above.
		int n = array.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = array.getIndex(i);
			if (attr == R.styleable.popupMenu_itemTextSize) {
				// getDimension already returns pixels, so the unit switches to PX to keep the size
				// from being scaled a second time.
				textSizeUnit = TypedValue.COMPLEX_UNIT_PX;
				textSize = array.getDimension(attr, textSize);
			} else if (attr == R.styleable.popupMenu_itemTextStyle) {
				textStyle = array.getInteger(attr, textStyle);
			} else if (attr == R.styleable.popupMenu_ppm_itemTextColor) {
				textColor = array.getInteger(attr, textColor);
			} else if (attr == R.styleable.popupMenu_itemTextColorChecked) {
				textColorChecked = array.getInteger(attr, textColorChecked);
			} else if (attr == R.styleable.popupMenu_itemWidth) {
				itemWidth = array.getDimension(attr, itemWidth);
			} else if (attr == R.styleable.popupMenu_itemHeight) {
				itemHeight = array.getDimension(attr, itemHeight);
			} else if (attr == R.styleable.popupMenu_itemBackgroundImage) {
				itemBackground = array.getResourceId(attr, itemBackground);
			} 
		}
		array.recycle();
	}

	private TitleTabBarItem getNewDefaultItem() {
		TitleTabBarItem titleTabBarItem = new TitleTabBarItem(
				context.getApplicationContext());
		titleTabBarItem.titleView.setTextSize(textSizeUnit, textSize);
		titleTabBarItem.titleView.setTextColor(textColor);
		titleTabBarItem.titleView.setGravity(Gravity.CENTER);
		titleTabBarItem.titleView.setTypeface(Typeface.defaultFromStyle(textStyle));
		// tabType is read when each item is built, so setTabType only affects items created after
		// it.
		if(TabType.MAIN_TITLE_TAB_BAR == tabType){
			int horizontalMargin = CommonTextUtils.dpToPx(getContext(),2);
			int verticalMargin = CommonTextUtils.dpToPx(getContext(),1);
			// Width loses three horizontal margins while two are added around it. At 216 px and 2
			// dp = 6 px, the item is 198 px wide and takes 210 px with margins. itemHeight stays
			// MATCH_PARENT (-1) unless an itemHeight attribute was set.
			LinearLayout.LayoutParams lp = new LayoutParams((int) (itemWidth - 3*horizontalMargin), (int) itemHeight);
			lp.setMargins(horizontalMargin, verticalMargin, horizontalMargin,verticalMargin);
			titleTabBarItem.setLayoutParams(lp);
		}else{
			// Zero width with weight 1 shares the bar's width equally among sub tabs.
			LinearLayout.LayoutParams lp = new LayoutParams(0, (int) itemHeight);
			lp.weight = 1;
			titleTabBarItem.setLayoutParams(lp);
		}
		titleTabBarItem.setBackgroundResource(itemBackground);
		titleTabBarItem.setClickable(true);
		titleTabBarItem.setOnClickListener(this);
		return titleTabBarItem;
	}

	public View getDividerView(){
		TextView textView = new TextView(getContext());
		textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_tab_bar_divider,0,0,0);
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT));
		return textView;
	}

	@Override
	public void setBackgroundColor(int color) {
		backgroundColor = color;
		super.setBackgroundColor(color);
	}

	@Override
	public void onClick(View v) {
		// When no listener is set or it has been collected, nothing happens, not even a selection
		// change. The listener receives the clicked view's id, not the item's index.
		if (null != itemClickListener && null != itemClickListener.get()) {
			if (!itemClickListener.get().onItemClick(v.getId())) {
				this.updateSelection(v);
			}
		}
	}

	/**
	 * The selected item is found by reference comparison with the clicked view, so a view that is
	 * not in items leaves every item unselected.
	 */
	private void updateSelection(View v) {
		int size = items.size();
		int pos = -1;
		for (int i = 0; i < size; i++) {
			TitleTabBarItem item = items.valueAt(i);
			if (v == item) {
				item.selected = true;
				if(TabType.MAIN_TITLE_TAB_BAR == tabType){
					item.setBackgroundResource(itemBackgroundChecked);
					if(i != 0){
						// Hides the divider to the left of the selected item; the first item has
						// none. pos is kept so the loop can also hide the divider on its right.
						getChildAt(i * 2 - 1).setVisibility(View.INVISIBLE);
						pos = i;
					}else{
						pos = i;
					}
				}else{
					// Sub tabs show selection by colour and bold type, and add a background only
					// when setIfItemHasBg(true) was called.
					if(hasItemBg) {
						item.setBackgroundResource(R.drawable.bg_group_tab);
					}
					item.titleView.setTextColor(textColorChecked);
					item.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				}
			} else {
				item.selected = false;
				if(TabType.MAIN_TITLE_TAB_BAR == tabType){//main titlebar tabbar
					item.setBackgroundResource(itemBackground);
					if(i != 0){
						View view = getChildAt(i * 2 - 1);
						// Because the loop runs in ascending order, pos is already set when the
						// next item is reached. With three items and the middle one selected,
						// children 1 and 3 are hidden, so both dividers around it disappear.
						if(-1 != pos && pos + 1 == i){
							view.setVisibility(View.INVISIBLE);
						}else{
							view.setVisibility(View.VISIBLE);
						}
					}
				}else{
					item.titleView.setTextColor(textColor);
					item.titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					if(hasItemBg){
						item.setBackgroundColor(android.graphics.Color.TRANSPARENT);

					}
				}
			}
		}
	}

	public void setTitleTabBarOnItemClickListener(
			TitleTabBarOnItemClickListener itemClickListener) {
		this.itemClickListener = new WeakReference<TitleTabBar.TitleTabBarOnItemClickListener>(
				itemClickListener);
	}
	//设置tabbar类型
	public void setTabType(TabType tabType) {
		this.tabType = tabType;
	}

	/**
	 * Used only by later selection updates; an item that is already selected keeps the old colour
	 * until it is selected again.
	 */
	public void setItemTextColorChecked(int textColorChecked){
		this.textColorChecked = textColorChecked;
	}

	public void setIfItemHasBg(boolean hasItemBg){
		this.hasItemBg = hasItemBg;
	}

	/**
	 * pos receives the clicked item's view id. Returning false lets the bar move its selection to
	 * that item.
	 */
	public static interface TitleTabBarOnItemClickListener {

		/**
		 * @return True for consuming click event
		 */
		public boolean onItemClick(int pos);

	}
}
