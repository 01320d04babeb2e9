/*
 * Two-page invite screen: a ViewPager holds the campus-friends page at index 0 and the contacts
 * page at index 1. The inherited NORMAL/SPECIAL selector is kept in step with the pager in both
 * directions. Each page control is created lazily, started once, and given a listener that posts
 * its count to the UI thread for the matching header text. On a page change the other page's
 * loading is stopped and the selected one's started; release() destroys both pages.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;

public class  CloseFriendInviteControl extends CommdityTypeSelectedControl implements
		CommdityTypeSelectedControl.OnSelectedListener {

	private TextView normalDescView;
	private TextView specialDescView;
	
	private ViewPager viewPager;
	private ControlPagerAdapter pagerAdapter;
	private AbstractControl[] controls;

	private CloseFriendInviteCampusControl campusControl;
	private CloseFriendInviteContactControl contactControl;
	/**
	 * Index of the page last selected in the pager, read by refreshCurrent.
	 */
	private int currentPage = 0;

	public CloseFriendInviteControl(Context context) {
		super(context);
	}

	public CloseFriendInviteControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CloseFriendInviteControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getInflateLayout() {
		return R.layout.layout_campus_close_friend_invite;
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		normalDescView = (TextView) findViewById(R.id.id_campus_normal_sub_desc);
		specialDescView = (TextView) findViewById(R.id.id_campus_special_sub_desc);
		viewPager = (ViewPager) findViewById(R.id.id_campus_viewpager);
		setNormalDesc(getContext().getString(R.string.campus_friends, getContext().getString(R.string.app_name)));
		setSpecialDesc(R.string.android_contact);
		
		// Placeholder counts shown until each page's query listener reports a value.
		setFriendsCount("...");
		setContactCount("...");
		
		// Array order fixes the page index, campus at 0 and contacts at 1, which matches
		// SelectedType NORMAL and SPECIAL.
		controls = new AbstractControl[] { getInviteCampusControl(),
				getInviteContactControl() };
		pagerAdapter = new ControlPagerAdapter(controls);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Page 0 stops the contacts page and page 1 stops the campus page; refreshCurrent
				// then starts loading on the page just selected.
				currentPage = position;
				if(position == 0) {
					setSelectedType(SelectedType.NORMAL);
					reloadContacts();
				} else {
					setSelectedType(SelectedType.SPECIAL);
					reloadCampus();
				}
				refreshCurrent();
			}

			@Override
            public void onPageScrollStateChanged(int state) {}
			
		});
		viewPager.setCurrentItem(0);
		
		// Registered after the pager is set up, because onTypeSelected drives the pager.
		setOnSelectedListener(this);
		
	}

	private void setFriendsCount(String count) {
		normalDescView.setText(getContext().getString(R.string.total_count,
				count));
	}

	private void setContactCount(String count) {
		specialDescView.setText(getContext().getString(R.string.total_count,
				count));
	}

	/**
	 * Starts loading only on the page at currentPage, and skips a page whose control has not been
	 * created.
	 */
	public void refreshCurrent() {
		if (currentPage == 0) {
			if(campusControl != null) {
				campusControl.onLoadStart();
			}
		}
		if (currentPage == 1) {
			if(contactControl != null) {
				contactControl.onLoadStart();
			}
		}
	}

	/**
	 * Calls onLoadStop on both page controls, skipping any not yet created.
	 */
	public void reloadControls() {
		reloadCampus();
		reloadContacts();
	}

	private void reloadCampus() {
		if(campusControl != null) {
		    campusControl.onLoadStop();
		}
	}

	private void reloadContacts() {
		if(contactControl != null) {
			contactControl.onLoadStop();
		}
	}

	/**
	 * 刷新所有页面
	 */
	public void refreshAll() {
		if (campusControl != null)
			campusControl.refresh();
		if (contactControl != null)
			contactControl.refresh();
	}

	/**
	 * Releases both pages' lists when the screen goes.
	 */
	public void release() {
		if (campusControl != null)
			campusControl.onDestroy();
		if (contactControl != null)
			contactControl.onDestroy();
	}

	@Override
	public boolean onTypeSelected(SelectedType type) {
		boolean result = false;
		if(viewPager != null) {
			if (type == SelectedType.NORMAL) {
				if (viewPager.getCurrentItem() == 0) {
					return false;
				}
				viewPager.setCurrentItem(0, true);
			} else {
				if (viewPager.getCurrentItem() == 1) {
					return false;
				}
				viewPager.setCurrentItem(1, true);
			}
			result = true;
		}
		return  result;
		
	}



	private CloseFriendInviteCampusControl getInviteCampusControl() {
		if (campusControl == null) {
			// Initialised and started here, before the pager adds it. The query result is posted
			// to the UI thread and cast to String, so the count must arrive as a String.
			campusControl = new CloseFriendInviteCampusControl(getContext());
			campusControl.init(getContext());
			campusControl.onLoadStart();
			campusControl.setQueryCompleteListener(new AbstractAsyncControl.AsyncQueryListener() {
				
				@Override
				public void onQueryComplete(final Object count) {
					post(new Runnable() {
						@Override
						public void run() {
							setFriendsCount((String) count);
						}
					});
				}
			});
		}
		return campusControl;
	}

	/**
	 * 得到联系人的列表
	 */
	private CloseFriendInviteContactControl getInviteContactControl() {
		if (contactControl == null) {
			// Same set-up as the campus page, with its count going to the contacts header text.
			contactControl = new CloseFriendInviteContactControl(getContext());
			contactControl.init(getContext());
			contactControl.onLoadStart();
			contactControl.setQueryCompleteListener(new AbstractAsyncControl.AsyncQueryListener() {
				@Override
				public void onQueryComplete(final Object count) {
					post(new Runnable() {
						@Override
						public void run() {
							setContactCount((String) count);
						}
					});
				}
			});
		}
		return contactControl;
	}

	/**
	 * Each page is the control itself, so isViewFromObject compares by identity.
	 */
	private static class ControlPagerAdapter extends PagerAdapter {

		private AbstractControl[] controls;

		public ControlPagerAdapter(AbstractControl[] controls) {
			this.controls = controls;
		}

		@Override
		public int getCount() {
			return controls == null ? 0 : controls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Loading restarts with onLoadStart each time a page is instantiated, and the control
			// is added at child index 0 with full width and wrapped height.
			AbstractControl item = controls[position];
			item.onLoadStart();
			container.addView(item, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; the control stays in the array and is reused if the page is
			// instantiated again.
			container.removeView(controls[position]);
		}

	}

}
