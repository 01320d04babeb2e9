/*
 * Adds a row of three tabs (free, normal and special) to the profile header, each with an
 * indicator and a description text. Taps and programmatic selections both go through onClick to
 * selectTab. selectTab asks the listener first and moves the indicator only when the listener
 * returns true. classType chooses the layout and whether the special indicator can show. Callers
 * must set the class type before initViews, and call initViews before the tab setters; the
 * listener must be set before any selection, because selectTab does nothing without one.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class UserTabHeaderControl extends UserMessageHeaderControl implements View.OnClickListener {

	public static final int USER_HONORARY = 5;
	public static final int FREE_TAB = 1;
	public static final int NORMAL_TAB = 2;
	public static final int SPECIAL_TAB = 3;
	/**
	 * Same value as SPECIAL_TAB. Callers pass it both as a tab and as a tab count, where 3 hides
	 * nothing.
	 */
	public static final int DISPLAY_SPECIAL_TAB = 3;
	
	
	/**
	 * Changes only when the listener accepts a selection.
	 */
	private int selectedTab = FREE_TAB;
	private View freeIndicator;
	private View freeTab;
	private View freeDivider;
	private View normalIndicator;
	private View normalTab;
	private View specialDivider;
	private View specialIndicator;
	private View specialTab;
	private TextView freeDesc;
	private TextView normalDesc;
	private TextView specialDesc;
	private TabSelectedListener selectionListener;
	private int classType;

	public UserTabHeaderControl(Context context) {
		super(context);
	}

	public UserTabHeaderControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Routes through onClick so a programmatic selection takes the same path as a tap. Values
	 * other than 1 to 3 are ignored.
	 */
	public void setSelected(int tab){
		switch(tab){
		case FREE_TAB:
			onClick(freeTab);
			break;
		case NORMAL_TAB:
			onClick(normalTab);
			break;
		case SPECIAL_TAB:
			onClick(specialTab);
			break;
		}
	}
	
	@Override
	public void initViews(Context context) {
		super.initViews(context);
		freeIndicator = findViewById(R.id.id_campus_free_h_r_indicator);
		freeTab = findViewById(R.id.id_campus_free_h_r);
		freeTab.setOnClickListener(this);
		freeDivider = findViewById(R.id.id_campus_divider_f);
		normalIndicator = findViewById(R.id.id_campus_normal_h_r_indicator);
		normalTab = findViewById(R.id.id_campus_normal_h_r);
		normalTab.setOnClickListener(this);
		specialDivider = findViewById(R.id.id_campus_divider_s);
		specialIndicator = findViewById(R.id.id_campus_special_h_r_indicator);
		specialTab = findViewById(R.id.id_campus_special_h_r);
		specialTab.setOnClickListener(this);
		freeDesc = (TextView) findViewById(R.id.id_campus_free_h_r_desc);
		normalDesc = (TextView) findViewById(R.id.id_campus_normal_h_r_desc);
		specialDesc = (TextView) findViewById(R.id.id_campus_special_h_r_desc);
	}

	public void setTabTexts(CharSequence free, CharSequence normal, CharSequence special) {
		setDescription(freeDesc, free);
		setDescription(normalDesc, normal);
		setDescription(specialDesc, special);
	}

	/**
	 * Text after the first newline is drawn 4 px smaller than the view's text size. For example,
	 * with a 30 px size, "Normal\nprops" gets a 26 px span from index 6 to the end. A null view or
	 * null text leaves the view unchanged.
	 */
	private void setDescription(TextView tv, CharSequence text) {
		if (tv == null || text == null) {
			return;
		}

		int newLinePosition = text.toString().indexOf("\n");
		if (newLinePosition != -1) {
			int size = (int) tv.getPaint().getTextSize();
			SpannableString ss = new SpannableString(text);
			ss.setSpan(new AbsoluteSizeSpan(size - 4), newLinePosition, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(ss);
		} else {
			tv.setText(text);
		}
	}

	@Override
	public int getInflateLayout() {
		// Only USER_HONORARY picks the user header layout; any other value, including the default
		// 0, picks the honorary layout.
		return classType == USER_HONORARY ? R.layout.layout_campus_user_h_r_header : R.layout.layout_campus_honorary_user_h_r_header;
	}

	@Override
	public void onClick(View v) {
		// Matches on view id, so the views that setSelected passes in are handled exactly like
		// taps.
		if (v.getId() == R.id.id_campus_free_h_r) {
			selectTab(FREE_TAB);
		} else if (v.getId() == R.id.id_campus_normal_h_r) {
			selectTab(NORMAL_TAB);
		} else if (v.getId() == R.id.id_campus_special_h_r) {
			selectTab(SPECIAL_TAB);
		}
	}

	/**
	 * Hides all three indicators and then shows only the accepted tab's indicator. For the special
	 * tab under USER_HONORARY the indicator is set GONE, so no indicator shows.
	 */
	public void selectTab(int tab) {
		if (selectionListener != null) {
			if (selectionListener.onTabSelected(tab)) {
				selectedTab = tab;
				freeIndicator.setVisibility(View.INVISIBLE);
				normalIndicator.setVisibility(View.INVISIBLE);
				specialIndicator.setVisibility(View.INVISIBLE);

				switch (selectedTab) {
				case FREE_TAB:
					freeIndicator.setVisibility(View.VISIBLE);
					break;
				case NORMAL_TAB:
					normalIndicator.setVisibility(View.VISIBLE);
					break;
				case SPECIAL_TAB:
					if (classType == USER_HONORARY) {
						specialIndicator.setVisibility(View.GONE);
					} else {
						specialIndicator.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
	}

	public void setSelectedListener(TabSelectedListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	/**
	 * Case 1 falls through into case 2. A count of 1 hides the normal and special tabs and both
	 * dividers, 2 hides only the special tab and its divider, and any other count hides nothing.
	 */
	public void setTabCount(int count) {
		switch (count) {
		case 1:
			freeDivider.setVisibility(View.GONE);
			normalTab.setVisibility(View.GONE);
		case 2:
			specialDivider.setVisibility(View.GONE);
			specialTab.setVisibility(View.GONE);
			break;
		}
	}

	public void setClassType(int classType) {
		this.classType = classType;
	}

	/**
	 * The return value decides whether selectTab updates selectedTab and the indicators.
	 */
	public static interface TabSelectedListener {
		/**
		 * 如果选择了，返回true，否则返回false
		 */
		public boolean onTabSelected(int selectedTab);
	}
}
