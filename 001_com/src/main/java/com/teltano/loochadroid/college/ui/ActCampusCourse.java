/*
 * Shows a weekly course timetable for the signed-in user, or for another user whose id comes in
 * the "userId" extra, inside one hosted fragment. On start the fragment registers a content
 * observer on the course provider and asks CourseProcessor to sync that user's courses. It then
 * works out the current teaching week from saved preferences and loads that week's rows in the
 * background with CourseLoadTask, which fills the ScheduleControl grid. Any later provider change
 * triggers another load until onStop unregisters the observer and cancels the task.
 * CourseActionCallback carries sync and copy results back to close the progress dialog.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendRecommendSearchNew;
import com.teltano.loochadroid.campuscloud.ui.ActCampusFriendsSelect;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.model.server.RecordPair;
import com.teltano.loochadroid.model.server.UserCourseInfo;
import com.teltano.loochadroid.model.server.UserCourseInfos;
import com.teltano.loochadroid.sync.UploadManager;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.callback.ResultCallback;
import com.teltano.loochadroid.provider.processor.impl.CourseProcessor;
import com.teltano.loochadroid.ui.controls.ScheduleControl;
import com.teltano.loochadroid.ui.controls.WeekPickControl;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.ui.dialog.LoadingDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.utils.ApplicationUtil;
import com.teltano.loochadroid.utils.StringUtils;
import com.teltano.loochadroid.utils.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

@ActivityConfig(needLogin = true, needIdentification = true)
public class ActCampusCourse extends BaseFragmentActivity {
	@Override
	protected int[] getAnimations() {
		int[] anims = { R.anim.anim_activity_left_flip_in, R.anim.anim_activity_right_flip_out };
		return anims;
	}

	/**
	 * Returns false, so the base activity's slide-back gesture is off for this screen.
	 */
	@Override
	protected boolean isSlideBackEnabled() {
		return false;
	}

	/**
	 * Everything user-specific hangs on userId. It decides which courses are synced and loaded,
	 * whether the header button opens the settings popup or copies courses, and whether taps on
	 * empty grid space open the editor.
	 */
	public static final class CourseFragment extends BaseFragment implements ScheduleControl.OnSubjectClickListener {

		private String userId;
		/**
		 * Shared by every fragment instance for the life of the process. It holds up to 20 user
		 * ids, oldest first, whose timetable has already been opened, so the loading dialog
		 * appears only on the first visit to each user.
		 */
		private static List<String> recentUserIds = new LinkedList<String>();

		private Handler handler;
		private ContentObserver courseObserver;
		private TextView searchView;
		private View photoView;

		private LoadingDialog progressDialog;
		private PopupWindow popupWindow;
		private ScheduleControl scheduleControl;

		private View headView;
		/**
		 * Current background load. Each loadCourses call replaces it after cancelling the previous
		 * one.
		 */
		private CourseLoadTask loadTask;
		/**
		 * Created only when a user id is seen for the first time. Otherwise it keeps its old
		 * value, which is null on a new fragment, and the sync in onStart then runs with that
		 * value.
		 */
		private CourseActionCallback loadCallback;

		private TextView weekCountView;
		private WeekPickControl weekPickControl;
		/**
		 * Teaching week shown in the grid. computeWeekCount keeps it in 1..25, and the week picker
		 * can also set it.
		 */
		private int weekCount;
		private ConfirmDialog weekPickDialog;

		/**
		 * Brings sync and upload results back onto the fragment's handler. It holds the fragment
		 * only weakly, so a pending network call does not keep a closed screen alive, and each
		 * callback stops quietly once the fragment is gone. The refresh flag is true for the
		 * first-visit sync in onStart, which then also shows the tips dialog, and false for
		 * copying.
		 */
		private static class CourseActionCallback implements UploadListener, ResultCallback {
			private WeakReference<CourseFragment> owner;
			private boolean refresh;

			public CourseActionCallback(CourseFragment owner, boolean refresh) {
				super();
				this.owner = new WeakReference<CourseFragment>(owner);
				this.refresh = refresh;
			}

			@Override
			public void onComplete(final boolean success) {
				try {
					if (owner == null || owner.get() == null) {
						return;
					}
					owner.get().handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (owner == null || owner.get() == null) {
									return;
								}
								owner.get().dismissProgress(refresh);
							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onResult(final int code) {
				if (owner == null || owner.get() == null) {
					return;
				}
				owner.get().handler.post(new Runnable() {
					@Override
					public void run() {
						onComplete(true);
						if (code == -1) {
							Toast.makeText(AppContext.getContext(), R.string.network_error_try_later, Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(AppContext.getContext(), R.string.str_copy_done, Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}

		/**
		 * Reads one user's courses for one week from CourseProcessor off the UI thread. The week
		 * is captured in the constructor, so a week change needs a new task, which loadCourses
		 * creates.
		 */
		private static class CourseLoadTask extends TaskUtils.AsyncTaskBase<String, Void, List<UserCourseInfo>> {
			private WeakReference<CourseFragment> owner;
			private int weekCount;

			public CourseLoadTask(CourseFragment owner, int weekCount) {
				super();
				this.owner = new WeakReference<CourseFragment>(owner);
				this.weekCount = weekCount;
			}

			@Override
			protected List<UserCourseInfo> doInBackground(String... params) {
				List<UserCourseInfo> ret = new ArrayList<UserCourseInfo>();
				String userId = params[0];
				// The week is passed to the query as its decimal string, so week 5 becomes "5".
				Cursor cursor = CourseProcessor.getInstance().queryCourses(AppContext.getContext(), userId, String.valueOf(weekCount));
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String id = cursor.getString(cursor.getColumnIndex("_id"));
						String course_name = cursor.getString(cursor.getColumnIndex("_course_name"));
						String addr = cursor.getString(cursor.getColumnIndex("_addr"));
						String teacher = cursor.getString(cursor.getColumnIndex("_teacher"));
						String weekday = cursor.getString(cursor.getColumnIndex("_weekday"));
						String start_classes = cursor.getString(cursor.getColumnIndex("_start_classes"));
						String end_classes = cursor.getString(cursor.getColumnIndex("_end_classes"));
						String week_count = cursor.getString(cursor.getColumnIndex("_week_count"));
						String start_time = cursor.getString(cursor.getColumnIndex("_start_time"));
						String continue_time = cursor.getString(cursor.getColumnIndex("_continue_time"));
						UserCourseInfo info = new UserCourseInfo();
						info.setId(id);
						info.setUser_id(userId);
						info.setCourse_name(course_name);
						info.setAddr(addr);
						info.setTeacher(teacher);
						info.setWeekday(weekday);
						info.setStart_classes(start_classes);
						info.setEnd_classes(end_classes);
						info.setWeek_count(week_count);
						info.setStart_time(start_time);
						info.setContinue_time(continue_time);
						ret.add(info);
						cursor.moveToNext();
					}
					cursor.close();
				}
				return ret;
			}

			@Override
			protected void onPostExecute(List<UserCourseInfo> result) {
				super.onPostExecute(result);
				// Drops the result when the fragment has already been collected.
				if (owner == null || owner.get() == null) {
					return;
				}
				owner.get().showCourses(result);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Intent intent = getActivity().getIntent();
			if (intent != null && intent.hasExtra("userId")) {
				userId = intent.getStringExtra("userId");
			} else if (savedInstanceState != null) {
				userId = savedInstanceState.getString("userId");
			}
			if (StringUtils.isEmpty(userId)) {
				userId = AccountManager.getUserId();
			}
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			// Keeps the chosen user across recreation even when the new intent has no extra.
			outState.putString("userId", userId);
		}

		@Override
		protected View createHeadView() {
			if (headView == null) {
				headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_course_head, null);
				ImageView homeView = (ImageView) headView.findViewById(R.id.id_campus_course_head_home);
				searchView = (TextView) headView.findViewById(R.id.id_campus_course_head_search);
				photoView = headView.findViewById(R.id.id_campus_course_head_photo);
				searchView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AccountManager.getUserId().equals(userId)) {
							showPopupMenu();
						} else {
							copyCourses();
						}
					}
				});
				photoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the photo gallery for the same user whose timetable is shown.
						Intent intent = new Intent(getActivity(), GalleryCoursePhoto.class);
						intent.putExtra("userId", userId);
						CampusActivityManager.launchIntent(getActivity(), intent);
					}
				});
				if (AccountManager.getUserId().equals(userId)) {//自己的课表
					// On your own timetable the left icon becomes a back button only when the
					// caller passed back=true; otherwise it is the home entry.
					if (getActivity().getIntent() != null && getActivity().getIntent().getBooleanExtra("back", false) == true) {
						homeView.setImageResource(R.drawable.ic_page_head_icon_back);
						bindBackView(homeView);
					} else {
						homeView.setImageResource(R.drawable.ic_page_head_icon_home);
						bindHomeView(homeView);
					}
					searchView.setText(R.string.str_settings);
					searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_more), null);
				} else {
					homeView.setImageResource(R.drawable.ic_page_head_icon_back);
					bindBackView(homeView);
					searchView.setText(R.string.str_copy);
					searchView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			}
			return headView;
		}

		@Override
		protected void createContentView() {
			if (scheduleControl == null) {
				scheduleControl = new ScheduleControl(getActivity());
				scheduleControl.setRowNames(new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12" });
				scheduleControl.setColumnNames(getResources().getStringArray(R.array.day_array));
				scheduleControl.setOnItemClickListener(this);
				scheduleControl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (AccountManager.getUserId().equals(userId)) {
							Intent intent = new Intent(getActivity(), ActCampusCourseEdit.class);
							CampusActivityManager.launchIntent(getActivity(), intent);
						}
					}
				});
				setBodyView(scheduleControl);
			}
		}

		/**
		 * Run whenever weekCount changes, so the popup label and the grid stay on the same week.
		 */
		private void refreshAll() {
			updateWeekCountText();
			loadCourses();
		}

		private void updateWeekCountText() {
			// weekCountView exists only after the popup is first built, and showPopupMenu calls
			// this again at that point.
			if (weekCountView != null) {
				weekCountView.setText(getString(R.string.course_week_count_fromate, weekCount + ""));
			}
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		/**
		 * Pairs with the registration in onStart. onStart reloads through computeWeekCount, so a
		 * load cancelled here is restarted on return.
		 */
		@Override
		public void onStop() {
			super.onStop();
			getActivity().getContentResolver().unregisterContentObserver(courseObserver);
			cancelLoad();
		}

		@Override
		public void onDestroy() {
			// The popup is dismissed before the base teardown so its window is not left showing
			// over a destroyed activity.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			super.onDestroy();
			if (scheduleControl != null) {
				scheduleControl.release();
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// 19 is the request code the popup's add item uses for the friend picker. Only the
			// first picked record is used: its getServer value is treated as a user id, and a new
			// timetable screen opens for that user.
			if (requestCode == 19 && data != null) {
				ArrayList<RecordPair> recordPairs = (ArrayList<RecordPair>) data.getSerializableExtra("at_all_info_list");
				if (recordPairs != null && !recordPairs.isEmpty()) {
					String userId = recordPairs.get(0).getServer();
					if (!StringUtils.isEmpty(userId)) {
						Intent intent = new Intent(getActivity(), ActCampusCourse.class);
						intent.putExtra("userId", userId);
						CampusActivityManager.launchIntent(getActivity(), intent);
					}
				}
			}
		}

		@Override
		public void onSubjectClick(View v, Object subjectInfos) {
			Intent intent = new Intent(getActivity(), ActCampusCourseEdit.class);
			intent.putExtra("course", (UserCourseInfo) subjectInfos);
			CampusActivityManager.launchIntent(getActivity(), intent);
		}

		/**
		 * Builds the popup on first use and keeps it. Each item dismisses the popup before acting.
		 * The background drawable together with outside-touchable and focusable lets a tap outside
		 * or the back key close it.
		 */
		private void showPopupMenu() {
			if (popupWindow == null) {
				View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_popupwindow_course, null);
				TextView addView = (TextView) view.findViewById(R.id.id_popup_add);
				TextView ignoreView = (TextView) view.findViewById(R.id.id_popup_ignore);
				weekCountView = (TextView) view.findViewById(R.id.id_popup_week);
				addView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent intent = new Intent(getActivity(), ActCampusFriendsSelect.class);
						intent.putExtra("friend_choice_mode", 1);
						startActivityForResult(intent, 19);
					}
				});
				ignoreView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent intent = new Intent(getActivity(), ActCampusFriendRecommendSearchNew.class);
						intent.putExtra("friend_request_mode", 2);
						CampusActivityManager.launchIntent(getActivity(), intent);
					}
				});
				weekCountView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						getWeekPickDialog().show();
					}
				});
				popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				updateWeekCountText();
			}
			// Anchored below the search button, moved left by the photo view's width and down 5
			// pixels.
			int offset = -photoView.getWidth();
			popupWindow.showAsDropDown(searchView, offset, 5);
		}

		private void loadCourses() {
			// Cancels any running load before starting one for the current userId and weekCount.
			cancelLoad();
			loadTask = new CourseLoadTask(this, weekCount);
			loadTask.execute(1, new String[] { userId });
		}

		private void cancelLoad() {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
		}

		private void showCourses(final List<UserCourseInfo> courses) {
			// Posted to the control so that setCourses runs from the UI thread's queue.
			scheduleControl.post(new Runnable() {
				@Override
				public void run() {
					scheduleControl.setCourses(courses);
				}
			});
		}

		/**
		 * Seeds userId with the signed-in account; onCreateView may replace it later. Each
		 * course-provider change posts a reload onto the handler created here.
		 */
		public CourseFragment() {
			userId = AccountManager.getUserId();
			handler = new Handler();
			courseObserver = new ContentObserver(handler) {
				@Override
				public void onChange(boolean selfChange) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							loadCourses();
						}
					});
				}
			};
		}

		/**
		 * Returns true only the first time an id is seen. At 20 entries the oldest is evicted:
		 * with A through T stored, adding U removes A, so A would count as new again.
		 */
		private boolean rememberUserId(String useId) {
			if (recentUserIds.contains(useId)) {
				return false;
			}
			if (recentUserIds.size() >= 20) {
				recentUserIds.remove(0);
			}
			recentUserIds.add(useId);
			return true;
		}

		/**
		 * Creates the dialog lazily with a default title. When isShow is false nothing changes and
		 * the shared instance is simply returned, which is how dismissProgress gets hold of it.
		 */
		private LoadingDialog showProgressDialog(int titleId, boolean isShow) {
			if (progressDialog == null) {
				progressDialog = new LoadingDialog(getActivity());
				progressDialog.setTitle(R.string.menu_dialog_default_title);
			}
			if (isShow) {
				progressDialog.setMessage(titleId);
			}
			return progressDialog;
		}

		private void dismissProgress(boolean refresh) {
			// refresh is true only for the first-visit sync callback, so the tips follow that load
			// and never a copy.
			showProgressDialog(0, false).dismiss();
			if (refresh) {
				showCreateTips();
			}
		}

		/**
		 * Copies whatever the grid currently shows, which is one week of the viewed user, and
		 * uploads it through UploadManager. Each copy has its id cleared, so the source record ids
		 * are not sent.
		 */
		private void copyCourses() {
			List<UserCourseInfo> courseList = scheduleControl.getCourseList();
			if (courseList == null || courseList.isEmpty()) {
				Toast.makeText(getActivity(), R.string.str_copy_done_empy, Toast.LENGTH_LONG).show();
				return;
			}
			showProgressDialog(R.string.str_copy_ing, true).show();
			UserCourseInfos ret = new UserCourseInfos();
			for (UserCourseInfo userCourseInfo : courseList) {
				UserCourseInfo copy = new UserCourseInfo(userCourseInfo);
				copy.setId(null);
				ret.getList().add(copy);
			}
			UploadManager.getInstance().sendMessage(ret, null, new CourseActionCallback(this, false));
		}

		/**
		 * The picker is created once and then reset to the current weekCount each time it is
		 * opened, so a cancelled choice does not carry over. The dialog itself is built only once.
		 */
		private ConfirmDialog getWeekPickDialog() {
			if (weekPickControl == null) {
				weekPickControl = new WeekPickControl(getActivity());
				weekPickControl.init(getActivity());
			}
			weekPickControl.setForSingleMode(weekCount);
			if (weekPickDialog == null) {
				ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
				weekPickDialog = builder.setTitle(R.string.course_week_count_pick_now).setView(weekPickControl).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<Integer> selectdWeek = weekPickControl.getSelectdWeek();
						// Only a different first selected week counts. The new week and the
						// current time are saved together, and computeWeekCount later uses that
						// pair as its reference point.
						if (selectdWeek != null && !selectdWeek.isEmpty() && weekCount != selectdWeek.get(0)) {
							weekCount = selectdWeek.get(0);
							refreshAll();
							ApplicationUtil.setInt(getActivity(), AppSession.KEY_CURRENT_WEEK, weekCount, AppSession.PREFS_NAME);
							ApplicationUtil.setLong(getActivity(), AppSession.KEY_CURRENT_WEEK_TIME, System.currentTimeMillis(), AppSession.PREFS_NAME);
						}
					}
				}).setNegativeButton(R.string.cancel, null).setStyle(4).create();
			}
			return weekPickDialog;
		}

		/**
		 * Derives the teaching week from the last saved week and the calendar weeks since it was
		 * saved. For example, week 3 saved in week-of-year 10, with today in week-of-year 12,
		 * gives 12 - 10 + 3 = 5. The week falls back to 1 in three cases: no saved time (default
		 * 1L), a current week-of-year lower than the saved one, or a result outside 1..25. For
		 * instance, week 20 saved in week-of-year 2 and viewed in week 10 gives 28, which becomes
		 * 1.
		 */
		private void computeWeekCount() {
			long lastTime = ApplicationUtil.getLong(getActivity(), AppSession.KEY_CURRENT_WEEK_TIME, AppSession.PREFS_NAME, 1L);
			int beginWeek = ApplicationUtil.getInt(getActivity(), AppSession.KEY_CURRENT_WEEK, AppSession.PREFS_NAME, 1);
			if (lastTime != 1L) {
				Calendar calendar = Calendar.getInstance();
				int current_week_count = calendar.get(Calendar.WEEK_OF_YEAR);
				calendar.setTimeInMillis(lastTime);
				int last_week_count = calendar.get(Calendar.WEEK_OF_YEAR);
				if (current_week_count >= last_week_count) {
					weekCount = current_week_count - last_week_count + beginWeek;
					if (weekCount < 1 || weekCount > 25) {
						weekCount = 1;
					}
				} else {
					weekCount = 1;
				}
			} else {
				weekCount = 1;
			}
			refreshAll();
		}

		@Override
		public void onStart() {
			super.onStart();
			// Watches the whole course URI tree, descendants included, so any change there reloads
			// the grid while the fragment is started.
			getActivity().getContentResolver().registerContentObserver(ProviderUris.URI_COURSE, true, courseObserver);
			// Only the first visit to a user id shows the loading dialog and creates a callback
			// that will close it.
			if (rememberUserId(userId)) {
				showProgressDialog(R.string.pull_to_refresh_more_label, true).show();
				loadCallback = new CourseActionCallback(this, true);
			}
			CourseProcessor.getInstance().syncCourses(getActivity().getApplicationContext(), userId, null, loadCallback);
			// 计算周次
			computeWeekCount();
		}

		/**
		 * The tip keeps appearing after each first-visit load until the user presses confirm,
		 * which stores the flag.
		 */
		private void showCreateTips() {
			if (!ApplicationUtil.getLoochaBoolean(AppContext.getContext(), "course_create_tips")) {
				ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
				builder.setTitle(R.string.string_loocha_exit_application_title).setMessage(R.string.course_create_tips).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApplicationUtil.setLoochaBoolean(AppContext.getContext(), "course_create_tips", true);
					}
				}).create().show();
			}
		}
	}

	@Override
	protected Fragment createFragment() {
		return new CourseFragment();
	}
}
