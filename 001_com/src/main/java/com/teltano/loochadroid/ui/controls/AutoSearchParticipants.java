/*
 * Search panel header with an add button that opens an invite screen: the invite-reward screen by
 * default, or the close-friend invite screen after setForCloseFriends(true). The target is chosen
 * on each click from the current flag, but the label changes only when the flag is turned on.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.college.ui.ActCampusCloseFriendInvite;
import com.teltano.loochadroid.campuscloud.ui.ActCampusInviteReward;
import com.teltano.loochadroid.ui.controls.panel.AutoSearchPanel;

public class AutoSearchParticipants extends AutoSearchPanel {

	protected Button addButton;
	private boolean closeFriendsOnly = false;

	public AutoSearchParticipants(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayout() {
		return R.layout.layout_loocha_friend_list_header;
	}

	@Override
	protected void init() {
		super.init();
		// The button is optional: when the layout lacks it, no listener is attached and
		// setAddVisibility does nothing.
		addButton = (Button) findViewById(R.id.id_loocha_friend_add);
		if (addButton != null) {
			addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!isForCloseFriends()) {
						Intent intent = new Intent(getContext(), ActCampusInviteReward.class);
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(getContext(), ActCampusCloseFriendInvite.class);
						getContext().startActivity(intent);
					}
					
				}
			});
		}
	}

	public void setAddVisibility(int visibility) {
		if (addButton != null) {
			addButton.setVisibility(visibility);
		}
	}
	
	public boolean isForCloseFriends() {
		return closeFriendsOnly;
	}

	/**
	 * Passing true needs the button that init found. Passing false keeps the current label.
	 */
	public void setForCloseFriends(boolean closeFriendsOnly) {
		this.closeFriendsOnly = closeFriendsOnly;
		if (this.closeFriendsOnly) {
			addButton.setText(R.string.add_close_friend);
		}
	}
	
}
