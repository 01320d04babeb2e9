/*
 * Shows a group announcement card built from one layout, with an action button and a "more" link.
 * bind stores the space owner id and a click listener. onClick forwards action-button taps to that
 * listener. "More" starts the campus group announcement screen for the stored owner id through
 * CampusActivityManager.
 */
package com.teltano.loochadroid.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltano.loochadroid.college.appui.ActCampusGroupAnnounce;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.SpaceMessage;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;

public class GroupAnnounceView extends RelativeLayout implements View.OnClickListener {
	Button actionButton;
	LoadableImageView image;
	TextView contentView;
	TextView titleView;
	TextView messageView;
	TextView moreView;
	String ownerId;
	OnClickListener listener;
	public GroupAnnounceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GroupAnnounceView(Context context, AttributeSet attrs, int defStyle) {
		// Delegates to the two-argument constructor, so defStyle is not passed to the parent
		// class.
		this(context, attrs);
	}

	public GroupAnnounceView(Context context) {
		super(context);
		init(context);
	}

	void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Ids come from two R classes, so the layout must hold views with each of these ids or the
		// casts and listener calls below fail.
		inflater.inflate(R.layout.layout_group_announce, this, true);
		actionButton = (Button) findViewById(R.id.id_bet_btn_2);
		image = (LoadableImageView) findViewById(com.teltano.loochadroid.vr.R.id.id_image);
		contentView = (TextView) findViewById(R.id.id_message_content);
		titleView = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_title);
		messageView = (TextView) findViewById(R.id.id_message);
		moreView = (TextView) findViewById(com.teltano.loochadroid.vr.R.id.id_more);
		actionButton.setOnClickListener(this);
		moreView.setOnClickListener(this);
	}

	public void bind(SpaceMessage message, String ownerId, OnClickListener listener) {
		// Only the owner id and listener are kept; onClick reads both, so bind should run before
		// the user can tap.
		this.ownerId = ownerId;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.id_bet_btn_2:
				// With no bound listener, action taps are ignored.
				if (listener != null) {
					listener.onClick(v);
				}
				break;
			case com.teltano.loochadroid.vr.R.id.id_more:
				// The extras carry the group label string, the owner id from bind (null if bind
				// never ran) and a flag that the launch came from a notice.
				Intent intent = new Intent(getContext(), ActCampusGroupAnnounce.class);
				intent.putExtra("league_verify_code", getContext().getString(R.string.group));
				intent.putExtra("space_owner_id", ownerId);
				intent.putExtra("from_notice", true);
				CampusActivityManager.launchIntent(getContext(), intent);
				break;
		}
	}
}
