/*
 * Lists participants of a voting activity from a cursor, with avatar, name, department and vote
 * count, plus optional vote and gift buttons chosen by setButtonVisibility. newView wires row,
 * vote and gift clicks, and bindView tags the row and buttons with the cursor position, which the
 * click handlers use to move the cursor back to that row: a row tap opens the user's space, a vote
 * posts through VoteTask behind a progress dialog, and a gift opens ActCampusGiftVote for a
 * result. It also implements SectionIndexer, finding the first row for a letter by binary search
 * over _pinyin initials and caching answers in sectionPositions until swapCursor replaces the
 * data.
 */
package com.teltano.loochadroid.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.campuscloud.ui.ActCampusGiftVote;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyUniversityNewUserGuide;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.exception.HttpRequestStatusException;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.ui.dialog.CustomProgressDialog;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.ToastHelper;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterSpecialParticipants extends CursorSelectAdapter implements SectionIndexer {

	/**
	 * Created lazily by notifySelectionChanged and reused for every vote; dismissed when the vote
	 * result arrives.
	 */
	private CustomProgressDialog progressDialog;
	private List<String> sectionTitles = new ArrayList<String>();
	/**
	 * Maps a letter to its first row position; -1 marks a letter already found to have no
	 * position, and the whole map is cleared on each swapCursor.
	 */
	private HashMap<String, Integer> sectionPositions = new HashMap<String, Integer>();
	/**
	 * Vote defaults on and gift off; the gift button can only appear when the vote button is shown
	 * as well.
	 */
	private boolean showVoteButton = true;
	/**
	 * Passed to the space screen as space_owner_id; stays null until setSpaceOwnerId is called.
	 */
	private String spaceOwnerId;
	private boolean showGiftButton = false;

	public AdapterSpecialParticipants(Context mContext) {
		super(mContext, R.layout.layout_loocha_special_participants_default_item);
	}

	public void setButtonVisibility(boolean showVoteButton, boolean showGiftButton) {
		this.showVoteButton = showVoteButton;
		this.showGiftButton = showGiftButton;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = super.newView(context, cursor, parent);
		view.setClickable(true);
		// The row listener is set once here; the position it needs comes from the indexPosition
		// tag that bindView refreshes each time the row is reused.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSpaceFromView(v);
			}
		});
		ParticipantViewHolder holder = new ParticipantViewHolder();
		holder.root = view;
		holder.avatar = (UserAvatarView) view.findViewById(R.id.id_loocha_friends_item_avatar);
		holder.name = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
		holder.vote = (TextView) view.findViewById(R.id.id_loocha_friends_item_vote);
		holder.voteButton = view.findViewById(R.id.id_button_vote);
		holder.giftButton = view.findViewById(R.id.id_button_vote_gift);

		holder.voteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users are sent to the login page instead of voting.
				if (LoochaCookie.isLoggedIn() == false) {
					CampusActivityManager.startLoginPage(getHostContext());
				} else {
					// Reads the position bindView stored on this button; the cast expects bindView
					// to have run for this row before any click.
					int position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
					voteForPosition(position);
				}
			}
		});

		holder.giftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
				giftToPosition(position);
			}
		});

		holder.depart = (TextView) view.findViewById(R.id.id_loocha_friends_item_depart);
		holder.rank = (TextView) view.findViewById(R.id.id_vote_rank);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String avatarUrl = cursor.getString(cursor.getColumnIndex("_user_avatar"));
		String name = cursor.getString(cursor.getColumnIndex("_user_name"));
		String depart = cursor.getString(cursor.getColumnIndex("_departname"));
		int vote = cursor.getInt(cursor.getColumnIndex("_vote_count"));
		String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
		// The position is captured once and stored in three tags: indexPosition on the row for
		// opening the space, and position on the vote and gift buttons.
		final int position = cursor.getPosition();
		view.setTag(com.teltano.loochadroid.vr.R.id.indexPosition, position);
		view.findViewById(R.id.id_header).setVisibility(View.GONE);
		ParticipantViewHolder holder = (ParticipantViewHolder) view.getTag();
		CacheUser user = new CacheUser(userId, name, avatarUrl);
		holder.avatar.setCacheUser(user);
		holder.name.setText(user.getDisplayName());
		LoochaNavigation.setVerifyNameText(holder.name, userId);
		holder.vote.setVisibility(View.VISIBLE);
		holder.vote.setText(getHostContext().getString(R.string.str_vote_count, vote));
		holder.depart.setText(depart);
		holder.rank.setVisibility(View.GONE);
		// Gift mode needs both flags: the gift button appears only for a known user other than the
		// logged-in one, and the department text is cleared and made invisible so it still takes
		// space while id_dummy is removed.
		if (showVoteButton) {
			holder.voteButton.setVisibility(View.VISIBLE);
			holder.voteButton.setTag(com.teltano.loochadroid.vr.R.id.position, position);
			if (showGiftButton) {
				holder.giftButton.setVisibility(userId != null && !userId.equals(LoochaCookie.getLoochaUserId())? View.VISIBLE :View.GONE);
				holder.giftButton.setTag(com.teltano.loochadroid.vr.R.id.position, position);
				holder.depart.setText("");
				holder.depart.setVisibility(View.INVISIBLE);
				holder.root.findViewById(R.id.id_dummy).setVisibility(View.GONE);
			} else {
				holder.giftButton.setVisibility(View.GONE);
				holder.depart.setVisibility(View.VISIBLE);
				holder.root.findViewById(R.id.id_dummy).setVisibility(View.VISIBLE);
			}
		} else {
			// Without the vote button neither button is shown, even if showGiftButton is true.
			holder.giftButton.setVisibility(View.GONE);
			holder.voteButton.setVisibility(View.GONE);
			holder.depart.setVisibility(View.VISIBLE);
			holder.root.findViewById(R.id.id_dummy).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Object[] getSections() {
		String[] result = new String[sectionTitles.size()];
		sectionTitles.toArray(result);
		return result;
	}

	@Override
	public int getPositionForSection(int section) {
		// Letters tried before a hit are cached as -1 while scanning upward, and the first
		// non-negative answer is cached and returned; with no cursor the result stays -1.
		int result = -1;
		if (getCursor() != null) {
			// '#' jumps to the end of the list
			if (section == 35) {
				// getCount is one past the last row, so the list scrolls to its end.
				result = getCursor().getCount();
			} else {
				// try this letter and the following ones up to 'Z'
				for (int i = section; i <= 90; i++) {
					String letter = "" + (char) i;
					result = findSectionPosition(letter);
					if (result >= 0) {
						sectionPositions.put(letter, result);
						break;
					}
					sectionPositions.put(letter, -1);
				}
			}
		}
		return result;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position maps to section 1, whatever its letter.
		return 1;
	}

	// binary search for the first row whose pinyin initial matches the letter
	public int findSectionPosition(String letter) {
		// Cached letters skip the search; otherwise leftPosition and rightPosition bound the
		// half-open range of rows still possible, and the answer is the first match only if rows
		// are ordered by _pinyin initial.
		int result = 0;
		if (!sectionPositions.containsKey(letter)) {
			int leftPosition = 0;
			int rightPosition = leftPosition + getCount();
			int pos = (leftPosition + rightPosition) / 2;
			while (true) {
				if (pos < rightPosition) {
					Cursor cursor = (Cursor) getItem(pos);
					// A null row steps the probe one back; reaching a null row at position 0 gives
					// -1.
					if (cursor == null) {
						if (pos == 0) {
							result = -1;
							break;
						}
						pos--;
						continue;
					}
					// A missing or empty _pinyin leaves headLetter empty, which sorts before every
					// letter.
					String headLetter = "";
					try {
						headLetter = cursor.getString(cursor.getColumnIndex("_pinyin")).substring(0, 1).toUpperCase();
					} catch (Exception e) {
					}
					int comparison = headLetter.compareTo(letter);
					// The target lies after this row; once the range is empty the right bound is
					// returned, which is the index where the letter would be inserted even though
					// no row matches.
					if (comparison < 0) {
						leftPosition = pos + 1;
						if (leftPosition >= rightPosition) {
							result = rightPosition;
							break;
						}
					} else if (comparison > 0) {
						rightPosition = pos;
					} else {
						if (leftPosition == pos) {
							result = pos;
							break;
						}
						rightPosition = pos;
					}
					pos = (leftPosition + rightPosition) / 2;
				} else {
					// pos reaches rightPosition when the range is empty, either from the start or
					// after narrowing from the right, so an empty list gives 0 and a letter before
					// every row gives 0.
					result = pos;
					break;
				}
			}
		} else {
			result = sectionPositions.get(letter);
		}
		return result;
	}

	/**
	 * Moves the shared cursor to the clicked row, and a position outside the cursor does nothing;
	 * the activity id goes first and the _id value second, matching params[0] and params[1] in
	 * voteInBackground.
	 */
	void voteForPosition(int position) {
		if (getCursor().moveToPosition(position)) {
			String user_id = getCursor().getString(getCursor().getColumnIndex("_id"));
			String activity_id = getCursor().getString(getCursor().getColumnIndex("_activity_id"));
			new VoteTask().execute(activity_id, user_id);
		}
	}

	/**
	 * Builds the CacheUser from the row and starts ActCampusGiftVote for a result with request
	 * code 0; the host context must be an Activity for the cast.
	 */
	void giftToPosition(int position) {
		if (getCursor().moveToPosition(position)) {
			String user_id = getCursor().getString(getCursor().getColumnIndex("_user_id"));
			String activity_id = getCursor().getString(getCursor().getColumnIndex("_activity_id"));
			CacheUser cacheUser = new CacheUser(user_id, getCursor().getString(getCursor().getColumnIndex("_user_name")),
					getCursor().getString(getCursor().getColumnIndex("_user_avatar")));
			Intent intent = new Intent(getHostContext(), ActCampusGiftVote.class);
			intent.putExtra("_activities_info", activity_id);
			intent.putExtra("cache_user", cacheUser);
			CampusActivityManager.launchIntentForResult((Activity) getHostContext(), intent, 0);
		}
	}

	class VoteTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			return voteInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onVoteResult(result);
		}

		@Override
		protected void onPreExecute() {
			notifySelectionChanged().show();
		}

		/**
		 * Reduces the outcome to one int: 0 on success, the server status code from
		 * HttpRequestStatusException, -1 for ConnectException and -2 for any other failure.
		 */
		protected Integer voteInBackground(String... params) {
			int result = 0;
			try {
				CompeteUserProcessor.getInstance().fetchActivityRecord(LoochaApplication.getInstance(), params[0], params[1], "0", true);
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof HttpRequestStatusException) {
					result = Integer.parseInt(((HttpRequestStatusException) e).getStatusCode());
				} else if (e instanceof ConnectException) {
					result = -1;
				} else {
					result = -2;
				}
			}
			return new Integer(result);
		}

		/**
		 * Runs on the UI thread after the background call; closes the dialog first, then shows one
		 * toast per known code and the generic failure toast for anything else, including -2.
		 */
		protected void onVoteResult(Integer result) {
			dismissProgressDialog();
			Context context = LoochaApplication.getInstance();
			if (result == 67) {
				ToastHelper.showToast(context, R.string.str_young_vote_no_ticket, 0);
			} else if (result == 68) {
				ToastHelper.showToast(context, R.string.str_young_vote_finish, 0);
			} else if (result == 59) {
				ToastHelper.showToast(context, R.string.str_young_vote_new_finish, 0);
			} else if (result == 467) {
				ToastHelper.showToast(context, R.string.str_activity_vote_repeat, 0);
			} else if (result == -1) {
				ToastHelper.showToast(context, com.teltano.loochadroid.R.string.network_error_failed, 0);
			} else if (result == 0) {
				ToastHelper.showToast(context, R.string.str_young_vote_success, 0);
			} else if (result == 4) {
				ToastHelper.showToast(context, R.string.str_young_vote_not_found, 0);
			} else if (result == 466) {
				ToastHelper.showTextToast(context, context.getString(R.string.str_young_vote_real_name_error), 0);
			} else {
				ToastHelper.showToast(context, R.string.str_young_vote_failed, 0);
			}
		}
	}

	/**
	 * Builds the spinner dialog once and returns the same instance afterwards, so onPreExecute can
	 * call show() on every vote.
	 */
	CustomProgressDialog notifySelectionChanged() {
		if (progressDialog == null) {
			progressDialog = new CustomProgressDialog(getHostContext());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessageRes(R.string.str_young_vote);
		}
		return progressDialog;
	}

	void dismissProgressDialog() {
		// Guarded so a dialog that was never created or is already closed is left alone.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Opens the tapped user's space screen with the publisher id, the stored spaceOwnerId and a
	 * title built from the user name.
	 */
	void openSpaceFromView(View view) {
		int position = (Integer) view.getTag(com.teltano.loochadroid.vr.R.id.indexPosition);
		if (getCursor().moveToPosition(position)) {
			String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
			String userName = getCursor().getString(getCursor().getColumnIndex("_user_name"));
			Intent intent = new Intent(getHostContext(), ActCampusMyUniversityNewUserGuide.class);
			intent.putExtra("title", getHostContext().getString(R.string.other_space_message, userName));
			intent.putExtra("space_publisher_id", userId);
			intent.putExtra("space_owner_id", spaceOwnerId);
			intent.putExtra("space_type", String.valueOf(4));
			intent.putExtra("message_type", String.valueOf(1707));
			CampusActivityManager.launchIntent(getHostContext(), intent);
		}
	}

	public void setSpaceOwnerId(String spaceOwnerId) {
		this.spaceOwnerId = spaceOwnerId;
	}

	/**
	 * A new cursor drops the section positions cached for the old rows.
	 */
	@Override
	public Cursor swapCursor(Cursor newCursor) {
		sectionPositions.clear();
		return super.swapCursor(newCursor);
	}

	@Override
	public void onDataLoaded() {
		super.onDataLoaded();
		if (showGiftButton) {
			ActCampusGiftVote.resetCache();
		}
	}

	static class ParticipantViewHolder {
		View root;
		UserAvatarView avatar;
		TextView name;
		TextView depart;
		TextView rank;
		TextView vote;
		View voteButton;
		View giftButton;
	}

}
