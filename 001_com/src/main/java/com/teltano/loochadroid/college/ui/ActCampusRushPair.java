/*
 * Runs a rush-pair screen inside a fragment whose head has two switchable labels, a rank button
 * and a home button. One label shows a RushPairControl list with a refresh countdown; the other
 * shows a PairAlreadyControl. onClick highlights the tapped label and calls onHeadAction, which
 * hides both contents and then lazily builds and shows the chosen one. Each data load of the rush
 * list restarts a CountdownTask on the fragment's Handler, which ticks once a second into
 * refreshTimeView. The refresh button asks for confirmation in a reused ConfirmDialog before the
 * list is refreshed.
 */
package com.teltano.loochadroid.college.ui;

import com.teltano.loochadroid.campuscloud.ui.ActCampusUserRanks;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.annotation.ActivityConfig;
import com.teltano.loochadroid.college.ActMain;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.fragment.BaseFragment;
import com.teltano.loochadroid.provider.processor.ActionCreditProcessor;
import com.teltano.loochadroid.ui.controls.PairAlreadyControl;
import com.teltano.loochadroid.ui.controls.RushPairControl;
import com.teltano.loochadroid.ui.dialog.ConfirmDialog;
import com.teltano.loochadroid.utils.DateUtil;

/**
 * 抢配页面
 */
@ActivityConfig(needLogin = true)
public class ActCampusRushPair extends BaseActivity {

	@Override
	protected boolean restoreState(Bundle savedInstanceState) {
		return true;
	}

	@Override
	protected boolean retainFragment() {
		return false;
	}

	@Override
	protected Fragment createFragment() {
		return new RushPairFragment();
	}

	public static class RushPairFragment extends BaseFragment {
		private View rushPairView;
		private TextView refreshTimeView;
		private View refreshView;
		private RushPairControl rushListControl;
		private PairAlreadyControl pairAlreadyControl;
		private CountdownTask countdownTask;
		private ConfirmDialog confirmDialog;
		private Handler handler = new Handler();

		@Override
		protected View createHeadView() {
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_friends_head_control, null);
			ImageView homeView = (ImageView) headView.findViewById(R.id.id_campus_friends_head_home);
			TextView conversationView = (TextView) headView.findViewById(R.id.id_campus_friends_head_conversation);
			View headDivider = headView.findViewById(R.id.id_campus_head_divider);
			TextView friendView = (TextView) headView.findViewById(R.id.id_campus_friends_head_friend);
			TextView closeFriendView = (TextView) headView.findViewById(R.id.id_campus_friends_head_close_friend);
			TextView groupView = (TextView) headView.findViewById(R.id.id_campus_friends_head_group);
			// The shared friends head layout is reused here. The conversation item and divider are
			// hidden, and the three remaining labels are retitled for rush pair, already paired
			// and rank.
			conversationView.setVisibility(View.GONE);
			headDivider.setVisibility(View.GONE);
			friendView.setText(R.string.str_rush_pair);
			closeFriendView.setText(R.string.str_already_pair);
			groupView.setText(R.string.str_pair_rank);
			groupView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent rankIntent = new Intent(getActivity(), ActCampusUserRanks.class);
					rankIntent.putExtra("rank_tab", -1);
					startActivity(rankIntent);
				}
			});
			homeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Home starts ActMain and finishes this activity rather than just going back.
					Intent intent = new Intent(getActivity(), ActMain.class);
					startActivity(intent);
					getActivity().finish();
				}
			});
			// Only the two content labels are head labels; the rank label is handled by its own
			// listener above.
			setHeadLabels(new View[] { friendView, closeFriendView });
			return headView;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			Object tag = v.getTag();
			if (headLabels != null) {
				// Every head label is reset to a transparent background before the tapped one gets
				// the selected background, so only the tapped label looks selected.
				for (int i = 0; i < headLabels.length; i++) {
					headLabels[i].setBackgroundResource(R.drawable.transparent_background);
				}
			}
			v.setBackgroundResource(R.drawable.ic_page_head_icon_selected);
			// Only horizontal padding is applied; top and bottom are set to zero.
			v.setPadding(
					getResources().getDimensionPixelSize(R.dimen.padding_head_label),
					0,
					getResources().getDimensionPixelSize(R.dimen.padding_head_label), 0);
			onHeadAction(viewId, tag);
		}

		@Override
		protected boolean onHeadAction(int id, Object t) {
			// Both contents are hidden first, so only the one chosen below is visible afterwards.
			if (rushPairView != null)
				rushPairView.setVisibility(View.GONE);
			if (pairAlreadyControl != null)
				pairAlreadyControl.setVisibility(View.GONE);
			if (id == R.id.id_campus_friends_head_friend) {
				// Scrolling is off for the rush list and on for the already-paired view.
				setScrollEnabled(false);
				if (rushPairView == null) {
					rushPairView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_campus_rush_pair, null);
					refreshTimeView = (TextView) rushPairView.findViewById(R.id.id_rush_refresh_time);
					refreshView = rushPairView.findViewById(R.id.id_rush_refresh);
					refreshView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The confirm text shows the largest credit decrease that
							// ActionCreditProcessor reports for action key 1005.
							long credit = ActionCreditProcessor.getInstance().getDecreaseCreditMax(String.valueOf(1005));
							String message = getResources().getString(R.string.refresh_rush_pair_decrease_confirm, credit);
							createDecreaseDialog(message, credit).show();
						}
					});
					rushListControl = (RushPairControl) rushPairView.findViewById(R.id.id_rush_list);
					rushListControl.onAttachContext(getActivity());
					rushListControl.setOnLoadDataListener(new RushPairControl.OnLoadDataListener() {
						@Override
						public void onDataLoaded(long timeLine) {
							// The previous countdown is stopped and its pending tick removed, so
							// only one task updates the time view.
							if (countdownTask != null) {
								countdownTask.stop();
								handler.removeCallbacks(countdownTask);
							}
							// timeLine is in milliseconds and is cut to whole seconds. For
							// example, 125000 becomes 125, which is shown first as 02:05.
							countdownTask = new CountdownTask((int) (timeLine / 1000));
							handler.post(countdownTask);
						}
					});
					addContent(rushPairView);
				}
				// The other tab's control is paused while the rush list is resumed.
				if (pairAlreadyControl != null) {
					pairAlreadyControl.pause();
				}
				rushListControl.onResume();
				rushPairView.setVisibility(View.VISIBLE);
			} else if (id == R.id.id_campus_friends_head_close_friend) {
				setScrollEnabled(true);
				if (pairAlreadyControl == null) {
					pairAlreadyControl = new PairAlreadyControl(getActivity());
					addContent(pairAlreadyControl);
				}
				pairAlreadyControl.resume();
				pairAlreadyControl.setVisibility(View.VISIBLE);
			}
			return true;
		}

		@Override
		public void onResume() {
			super.onResume();
			if (rushListControl != null)
				rushListControl.onResume();
			if (pairAlreadyControl != null)
				pairAlreadyControl.resume();
		}

		@Override
		public void onPause() {
			super.onPause();
			if (rushListControl != null)
				rushListControl.onPause();
			if (pairAlreadyControl != null)
				pairAlreadyControl.pause();
		}

		@Override
		public void onDestroy() {
			// 清除倒计时任务
			handler.removeCallbacks(countdownTask);
			super.onDestroy();
			if (rushListControl != null)
				rushListControl.onDetach();
			if (pairAlreadyControl != null)
				pairAlreadyControl.destroy();
		}

		/**
		 * 创建扣除积分对话框
		 * 
		 * @param credit
		 *            积分
		 */
		private ConfirmDialog createDecreaseDialog(String message, long credit) {
			// The dialog is built once with the first message and credit. Later calls only replace
			// the message and the credit text and keep the same confirm action.
			if (confirmDialog == null) {
				confirmDialog = new ConfirmDialog.Builder(getActivity()).
						setIcon(R.drawable.ic_credit_decrease).
						setTitle(R.string.str_refresh).
						setMessage(message).setCreditText("-" + credit).
						setCreditColor(getResources().getColor(R.color.decrease_credit)).
						setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 刷新
								if (rushListControl != null) {
									// Confirming puts the list into its refresh state and then
									// reloads its data.
									rushListControl.startRefresh();
									rushListControl.loadData();
								}
							}
						}).
						setNegativeButton(R.string.cancel, null).create();
			} else {
				confirmDialog.setMessage(message);
				confirmDialog.setValue("-" + credit);
			}
			return confirmDialog;
		}

		/**
		 * 倒计时
		 */
		private class CountdownTask implements Runnable {
			/**
			 * running stays true until stop() is called. A stopped task neither reschedules itself
			 * nor resets the list's refresh time.
			 */
			private boolean running = true;
			private int remainingSeconds;

			public CountdownTask(int remainingSeconds) {
				this.remainingSeconds = remainingSeconds;
			}

			public void stop() {
				running = false;
			}

			@Override
			public void run() {
				// When refreshTimeView is null, nothing is shown or rescheduled, but the counter
				// still drops.
				if (refreshTimeView != null) {
					// Each tick with time left schedules the next one a second later before
					// writing mm:ss. For example, 65 seconds shows 01:05.
					if (remainingSeconds > 0 && running) {
						// 继续倒数
						handler.postDelayed(this, 1000);
						int minutes = remainingSeconds / 60;
						int seconds = remainingSeconds % 60;
						refreshTimeView.setText(DateUtil.padTwoDigits(minutes) + ":" + DateUtil.padTwoDigits(seconds));
					} else {
						// At zero the view shows 00:00, no further tick is posted, and the list is
						// told its refresh time is 0.
						refreshTimeView.setText("00:00");
						if (rushListControl != null && running) {
							rushListControl.updateRefreshTime("0");
						}
					}
				}
				// The count drops after it is displayed, so a task started at 125 shows 02:05
				// first and reaches 00:00 on its 126th run.
				remainingSeconds--;
			}
		}
	}
}
