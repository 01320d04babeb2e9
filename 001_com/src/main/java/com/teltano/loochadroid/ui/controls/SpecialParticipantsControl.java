package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.R;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterSpecialParticipants;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;

/**
 * List of the participants of a special activity, sorted by pinyin. Each row votes on its own;
 * while participation is open the vote button shows, and once the queue-up is complete a gift
 * button shows beside it.
 */
public class SpecialParticipantsControl extends AbstractControl {
	private AdapterSpecialParticipants adapter;
	private String activityId = "";
	private String activityGroupId;
	private boolean participateOpen = true;
	private boolean queueUpComplete = false;

	public SpecialParticipantsControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SpecialParticipantsControl(Context context) {
		super(context);
	}

	@Override
	public void initViews(Context context) {
		super.initViews(context);
		int padding = getContext().getResources().getDimensionPixelSize(R.dimen.theme_dimen_page_margin);
		getListView().setPadding(padding, padding, padding, 0);
	}

	/**
	 * Like the setters below, this is read when the adapter is built or the query runs.
	 */
	public void setParticipantState(boolean participateOpen, boolean queueUpComplete) {
		this.participateOpen = participateOpen;
		this.queueUpComplete = queueUpComplete;
		if (adapter != null) {
			adapter.setButtonVisibility(participateOpen, queueUpComplete);
		}
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * The activity's group owns the space a participant's row opens.
	 */
	public void setActivityGroupId(String activityGroupId) {
		this.activityGroupId = activityGroupId;
		if (adapter != null) {
			adapter.setSpaceOwnerId(activityGroupId);
		}
	}

	@Override
	public CursorSelectAdapter getLoadContentAdapter() {
		adapter = new AdapterSpecialParticipants(getContext());
		adapter.setButtonVisibility(participateOpen, queueUpComplete);
		adapter.setSpaceOwnerId(activityGroupId);
		return adapter;
	}

	@Override
	protected int getAsyncUpdateToken() {
		return 3453;
	}

	@Override
	protected Uri getAsyncUpdateUri() {
		return CampusUris.specialParticipantsUpdateUri;
	}

	@Override
	protected int getEmptyString() {
		return com.teltano.loochadroid.college.R.string.empty;
	}

	@Override
	public int getAsyncQueryToken() {
		return 3452;
	}

	@Override
	public Uri getAsyncQueryUri() {
		return CampusUris.specialParticipantsQueryUri;
	}

	@Override
	public void resetSelectionArgs() {
		super.resetSelectionArgs();
		// Query and update both read the activity id first; the empty second value sets no name
		// filter on the query.
		selectionArgs.add(activityId);
		selectionArgs.add("");
	}

	@Override
	protected int getDividerHeight() {
		return 2;
	}

	@Override
	protected Drawable getDividerDrawable() {
		return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
	}
}
