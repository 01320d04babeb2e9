/*
 * Shows three tab titles in a row and marks the current one by scaling it to 0.88 and colouring it
 * theme blue, while the others sit at 0.75 in black. Page swipes drive selectTab and
 * onPageScrolled, which move the focus through switchTab. switchTab reads currentTab as the tab
 * being left, so currentTab must change only after the switch. Animation sets are built lazily,
 * reused and held at their end scale by fill-after. Title clicks and item-click checks go to a
 * RollTitleListener, and each tab's notice badge is tied to MessageNoticeManager through
 * setTabNoticeIds.
 */
package com.teltano.loochadroid.campuscloud.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.appui.view.InfiniteTabSwitchView;
import com.teltano.loochadroid.service.MessageNoticeManager;
import com.teltano.loochadroid.ui.view.TitleMenu;
import com.teltano.loochadroid.utils.SwipeDirection;

import java.util.ArrayList;
import java.util.List;

public class RollTitle extends LinearLayout implements InfiniteTabSwitchView.MoveAllowListener , TitleMenu.TitleMenuListener{
	
	/**
	 * Scale factors applied about each tab's centre: focusedScale for the selected tab,
	 * unfocusedScale for the rest.
	 */
	private final float focusedScale = 0.88f;
	private final float unfocusedScale = 0.75f;
	
	private RollTitleItem firstTab;
	private RollTitleItem secondTab;
	private RollTitleItem thirdTab;
	/**
	 * Tabs in on-screen order; list indexes 0 to 2 are the positions every public method takes,
	 * and any other index throws from List.get.
	 */
	private List<RollTitleItem> tabItems;
	/**
	 * Index of the focused tab. It starts at 0, the first tab, matching that tab's initial blue
	 * text and focused scale.
	 */
	private int currentTab;
	private Handler handler;
	private AnimationSet firstTabAnim;
	private AnimationSet firstTabInstantAnim;
	private AnimationSet secondTabAnim;
	private AnimationSet secondTabInstantAnim;
	private AnimationSet thirdTabAnim;
	private AnimationSet thirdTabInstantAnim;
	/**
	 * While true, isMoveAllowed, shouldInterceptItemClick and onTitleClick all refuse.
	 */
	private boolean animating;
	/**
	 * Last positionOffset seen by onPageScrolled, used to tell when a swipe starts from rest.
	 */
	private float slideOffset;
	
	private RollTitleListener tabListener;

	public RollTitle(Context context) {
		super(context);
		init();
	}

	public RollTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init(){
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(R.layout.layout_roll_title, this);
		firstTab = (RollTitleItem) findViewById(R.id.tab1);
		secondTab = (RollTitleItem) findViewById(R.id.tab2);
		thirdTab = (RollTitleItem) findViewById(R.id.tab3);
		
		firstTab.titleMenu.setTitleMenuOnItemClickListener(this);
		secondTab.titleMenu.setTitleMenuOnItemClickListener(this);
		// The second and third tabs get their menu items disabled; later, onPageScrolled toggles
		// the first tab's items only.
		secondTab.titleMenu.setDisableItems(true);
		thirdTab.titleMenu.setTitleMenuOnItemClickListener(this);
		thirdTab.titleMenu.setDisableItems(true);

		firstTab.titleMenu.setMenuButtonTextColor(getResources().getColor(R.color.color_theme_blue));
		secondTab.titleMenu.setMenuButtonTextColor(Color.BLACK);
		thirdTab.titleMenu.setMenuButtonTextColor(Color.BLACK);
		
		tabItems = new ArrayList<RollTitleItem>();
		tabItems.add(firstTab);
		tabItems.add(secondTab);
		tabItems.add(thirdTab);
		
		handler = new Handler();
		// Applies the starting scales 1500 ms after construction: zero-duration sets put the first
		// tab at 0.88 and the other two at 0.75.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				animateFirstTab(0);
				animateSecondTab(0);
				animateThirdTab(0);
			}
		}, 1500);
	}
	
	@Override
	public void setOnTouchListener(OnTouchListener touchListener){
		if(firstTab != null){
			firstTab.setOnTouchListener(touchListener);
		}
		if(secondTab != null){
			secondTab.setOnTouchListener(touchListener);
		}
		if(thirdTab != null){
			thirdTab.setOnTouchListener(touchListener);
		}
	}
	
	public void setTabMenuTitles(int position,CharSequence title,CharSequence subtitle){
		RollTitleItem tab = tabItems.get(position);
		if(tab != null) {
			tab.titleMenu.setTitleAndSubtitle(title, subtitle);
			// After any title change, re-applies the instant focused animation and blue text to
			// whichever tab is current, which may not be the tab just edited.
			animateTabIn(tabItems.get(currentTab),0,currentTab);
		}
	}
	
	public void resetTab(int position){
		RollTitleItem tab = tabItems.get(position);
		if(tab != null) {
			// Hides the tab's notice badge and empties its menu.
			tab.setMenuVisible(false);
			tab.titleMenu.clearItems();
		}
	}
	
	/**
	 * to switch the view from last tab to next tab
	 * @param direction the direction of slide
	 */
	public void selectTab(int position, SwipeDirection direction,boolean isScrolling,float positionOffset) {
		// A different position while scrolling animates over 300 ms through onPageScrolled;
		// without scrolling the switch is instant. For the same position while animating, the
		// pending switch is first finished instantly and the flags cleared, then the same
		// scroll-or-instant choice runs. currentTab is set last because switchTab treats it as the
		// tab being left: going from 0 to 2, tab 0 is scaled out and tab 2 scaled in.
		RollTitleItem tab = tabItems.get(position);
		if(tab != null) {
			if (position != currentTab) {
				if(isScrolling){
					onPageScrolled(direction, 300, positionOffset, position);
				} else {
					switchTab(false, 0, position);
				}
			} else if (animating) {
				switchTab(true, 0, position);
				animating = false;
				slideOffset = 0;
				if(isScrolling){
					onPageScrolled(direction, 300, positionOffset, position);
				} else {
					switchTab(false, 0, position);
				}
			} 
			currentTab = position;
		}
	}

	public void setTabNoticeIds(int position,int[] noticeIds){
		RollTitleItem tabItem = tabItems.get(position);
		if(tabItem != null){
			// The tab is unregistered before its ids change and registered again afterwards, so it
			// is registered with the new noticeIds in place; null ids yield an empty type list in
			// RollTitleItem.
			MessageNoticeManager.getInstance().unregisterObserver(tabItems.get(position));
			tabItem.noticeIds = noticeIds;
			MessageNoticeManager.getInstance().registerObserver(tabItems.get(position));
		}
	}
	
	@Override
	public boolean isMoveAllowed() {
		return !animating;
	}

	@Override
	public boolean shouldInterceptItemClick(int position) {
		// Without a listener, or while animating, item clicks are refused.
		if(tabListener != null && !animating){
			return tabListener.isTabEnabled(position);
		} else {
			return false;
		}
	}

	@Override
	public void onTitleClick(View menuButton) {
		if(tabListener != null && !animating){
			for(int i = 0; i < tabItems.size(); i++){
				// Finds the tab whose menu button is the clicked view by reference and reports
				// that tab's list index.
				if(tabItems.get(i).titleMenu.getMenuBtn() == menuButton){
					tabListener.onTabClicked(i);
				}
			}
		}
	}
	
	public void setOnRollTitleItemClickListener(RollTitleListener l){
		tabListener = l;
	}
	
	public void onPageScrolled(SwipeDirection direction, int duration,float positionOffset,int position){
			// An offset of 1 or more means the swipe reached the next page. The switch then
			// animates with the given duration, and the animating flag and slideOffset are cleared
			// in the same call.
			if (1 <= positionOffset) {
				animating = true;
			}
			if (animating) {
				if (1 <= positionOffset) {
					switchTab(true, duration, position);
					animating = false;
					slideOffset = 0;
				} 
			}
			// A swipe starting from rest (previous offset 0) disables the first tab's menu items,
			// and a later return to offset 0 enables them. For offsets 0.4, 0.7, 0.0 after rest:
			// the first call disables, the second changes nothing, the third enables.
			if(0 == slideOffset && slideOffset <= positionOffset){
				firstTab.titleMenu.setDisableItems(true);
			} else if(0 == positionOffset){
				firstTab.titleMenu.setDisableItems(false);
			}
			slideOffset = positionOffset;
	 }
	
	/**
	 * Scales the tab at currentTab out and the tab at next in over the same duration. currentTab
	 * is read here but not changed, so callers must update it afterwards.
	 */
	private synchronized void switchTab(boolean forward, long duration, int next) {
		int last = currentTab;
		RollTitleItem lastTab = tabItems.get(last);
		RollTitleItem nextTab = tabItems.get(next);
		animateTabOut(lastTab, duration, last);
		animateTabIn(nextTab, duration, next);
	}
	
	/**
	 * A zero duration applies the focused scale at once through a cached instant set; any other
	 * duration animates from unfocused to focused through a second cached set. A reused set is
	 * cancelled and reset so that startAnimation plays it from the start.
	 */
	void animateFirstTab(long duration) {
		if (duration == 0) {
			if (null == firstTabInstantAnim) {
				firstTabInstantAnim = new AnimationSet(true);
				firstTabInstantAnim.setFillAfter(true);
				ScaleAnimation scale = new ScaleAnimation(focusedScale, focusedScale, focusedScale, focusedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(0);
				scale.setFillAfter(true);
				firstTabInstantAnim.addAnimation(scale);
			} else {
				firstTabInstantAnim.cancel();
				firstTabInstantAnim.reset();
			}
			firstTab.startAnimation(firstTabInstantAnim);
		} else {
			if (null == firstTabAnim) {
				firstTabAnim = new AnimationSet(true);
				firstTabAnim.setFillAfter(true);
				ScaleAnimation scale = new ScaleAnimation(unfocusedScale, focusedScale, unfocusedScale, focusedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(0);
				scale.setFillAfter(true);
				firstTabAnim.addAnimation(scale);
				// AnimationSet.setDuration also sets the duration of each child, replacing the 0
				// given to the scale above.
				firstTabAnim.setDuration(duration);
			} else {
				firstTabAnim.cancel();
				firstTabAnim.setDuration(duration);
				firstTabAnim.reset();
			}
			firstTab.startAnimation(firstTabAnim);
		}
	}

	/**
	 * Same scheme as animateFirstTab, but the instant set holds 0.75 and the timed set shrinks the
	 * tab from 0.88 to 0.75.
	 */
	void animateSecondTab(long duration) {
		if (duration == 0) {
			if (null == secondTabInstantAnim) {
				secondTabInstantAnim = new AnimationSet(true);
				secondTabInstantAnim.setFillAfter(true);
				ScaleAnimation scale = new ScaleAnimation(unfocusedScale, unfocusedScale, unfocusedScale, unfocusedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(0);
				scale.setFillAfter(true);
				secondTabInstantAnim.addAnimation(scale);
			} else {
				secondTabInstantAnim.cancel();
				secondTabInstantAnim.reset();
			}
			secondTab.startAnimation(secondTabInstantAnim);
		} else {
			if (null == secondTabAnim) {
				secondTabAnim = new AnimationSet(true);
				secondTabAnim.setFillAfter(true);
				ScaleAnimation scale = new ScaleAnimation(focusedScale, unfocusedScale, focusedScale, unfocusedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(0);
				scale.setFillAfter(true);
				secondTabAnim.addAnimation(scale);
				secondTabAnim.setDuration(duration);
			} else {
				secondTabAnim.cancel();
				secondTabAnim.setDuration(duration);
				secondTabAnim.reset();
			}
			secondTab.startAnimation(secondTabAnim);
		}
	}

	/**
	 * Same as animateSecondTab apart from the target view and the cached fields.
	 */
	void animateThirdTab(long duration) {
		if (duration == 0) {
			if (null == thirdTabInstantAnim) {
				thirdTabInstantAnim = new AnimationSet(true);
				thirdTabInstantAnim.setFillAfter(true);
				ScaleAnimation scale = new ScaleAnimation(unfocusedScale, unfocusedScale, unfocusedScale, unfocusedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(0);
				scale.setFillAfter(true);
				thirdTabInstantAnim.addAnimation(scale);
			} else {
				thirdTabInstantAnim.cancel();
				thirdTabInstantAnim.reset();
			}
			thirdTab.startAnimation(thirdTabInstantAnim);
		} else {
			if (null == thirdTabAnim) {
				thirdTabAnim = new AnimationSet(true);
				thirdTabAnim.setFillAfter(true);
				ScaleAnimation scale = new ScaleAnimation(focusedScale, unfocusedScale, focusedScale, unfocusedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(0);
				scale.setFillAfter(true);
				thirdTabAnim.addAnimation(scale);
				thirdTabAnim.setDuration(duration);
			} else {
				thirdTabAnim.cancel();
				thirdTabAnim.setDuration(duration);
				thirdTabAnim.reset();
			}
			thirdTab.startAnimation(thirdTabAnim);
		}
	}
	
	/**
	 * Returns one of the three cached timed sets by index, or null when that set is not yet built
	 * or the index is outside 0 to 2.
	 */
	private AnimationSet getTabAnimation(int tab){
		AnimationSet tabAnim = null;
		switch(tab){
		case 0:
			tabAnim = secondTabAnim;
			break;
		case 1:
			tabAnim = firstTabAnim;
			break;
		case 2:
			tabAnim = thirdTabAnim;
			break;
		}
		return tabAnim;
	}

	void animateTabOut(RollTitleItem tab, long duration,int which) {
		AnimationSet tabAnim = getTabAnimation(which);
		// When no cached set exists, a new one is built for this call only and not stored, so the
		// next call builds one again.
		if (null == tabAnim) {
			tabAnim = new AnimationSet(true);
			tabAnim.setFillAfter(true);
			ScaleAnimation scale = new ScaleAnimation(focusedScale, unfocusedScale, focusedScale, unfocusedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(0);
			scale.setFillAfter(true);
			tabAnim.addAnimation(scale);
			tabAnim.setDuration(duration);
		} else {
			tabAnim.cancel();
			tabAnim.setDuration(duration);
			tabAnim.reset();
		}
		tab.startAnimation(tabAnim);
		// The title turns black as soon as the shrink starts.
		tab.titleMenu.setMenuButtonTextColor(Color.BLACK);
	}

	/**
	 * Mirror of animateTabOut: grows the tab from 0.75 to 0.88 and colours its title theme blue.
	 */
	void animateTabIn(RollTitleItem tab, long duration,int which) {
		AnimationSet tabAnim = getTabAnimation(which);
		if (null == tabAnim) {
			tabAnim = new AnimationSet(true);
			tabAnim.setFillAfter(true);
			ScaleAnimation scale = new ScaleAnimation(unfocusedScale, focusedScale, unfocusedScale, focusedScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scale.setDuration(0);
			scale.setFillAfter(true);
			tabAnim.addAnimation(scale);
			tabAnim.setDuration(duration);
		} else {
			tabAnim.cancel();
			tabAnim.setDuration(duration);
			tabAnim.reset();
		}
		tab.startAnimation(tabAnim);
		tab.titleMenu.setMenuButtonTextColor(getResources().getColor(R.color.color_theme_blue));
	}

	/**
	 * Callback for tab title clicks, and for asking whether a tab may take item clicks.
	 */
	public interface RollTitleListener{
		
		public void onTabClicked(int position);
		
		public boolean isTabEnabled(int position);
	}
	
	public int getCurrentTabIndex(){
		return currentTab;
	}
}
