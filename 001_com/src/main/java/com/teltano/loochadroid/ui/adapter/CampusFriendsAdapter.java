package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheFriend;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Friend;
import com.teltano.loochadroid.ui.controls.a.SmsFriendRequestTask;

/**
 * Campus friends to invite as close friends, one row per row of the friends table. The arrow of a
 * friend who is neither a close friend nor already asked sends the close-friend request.
 */
public class CampusFriendsAdapter extends LoadContentAdapter implements View.OnClickListener {

	public CampusFriendsAdapter(Context context) {
		super(context, R.layout.layout_loocha_friends_recommend_item);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CacheFriend friend = new CacheFriend();
		friend.fromCursor(cursor);
		((TextView) view.findViewById(R.id.id_loocha_friends_item_name)).setText(friend.getDisplayName());
		View arrow = view.findViewById(R.id.id_loocha_friends_item_arrow);
		boolean invited = Friend.isCloseFriendRelationship(friend.getCustate(), friend.getCfstate())
				|| Friend.isCloseFriendRequestRelationship(friend.getCustate(), friend.getCfstate());
		arrow.setVisibility(invited ? View.GONE : View.VISIBLE);
		arrow.setTag(String.valueOf(friend.getFriend_id()));
		arrow.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tag holds the friend id of the row last bound to this arrow.
		new SmsFriendRequestTask().start(v.getTag().toString());
		v.setVisibility(View.GONE);
	}
}
