/*
 * Lists the candidates in a vote, each with avatar, name, vote count and a vote button. bindView
 * stores the user id and the _exten_record_id on the button as tags. The button's click handler
 * reads those tags and starts a UserVoteTask for the current activity id. A tap on the row opens
 * that user's space by re-reading the row at the cursor position stored on the group. activityId
 * and groupId are read at click time, so their setters must run before the user taps. release
 * cancels the most recent vote task.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.campuscloud.appui.view.UserAvatarView;
import com.teltano.loochadroid.college.task.UserVoteTask;
import com.teltano.loochadroid.campuscloud.ui.ActCampusMyUniversityNewUserGuide;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.util.CampusActivityManager;

public class AdapterVote extends BaseCursorAdapter {
    /**
     * Read on each vote click and passed to the new UserVoteTask.
     */
    String activityId;
    /**
     * Sent to the user-space screen as space_owner_id.
     */
    private String groupId;
    private boolean voteFlag;
    /**
     * Only the latest task is kept, so release can cancel just the most recent one.
     */
    UserVoteTask voteTask;

    public AdapterVote(Context context) {
        super(context, R.layout.layout_loocha_vote_item);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = super.newView(context, cursor, parent);
        final VoteHolder holder = new VoteHolder();
        holder.avatar = (UserAvatarView) view.findViewById(R.id.id_loocha_friends_item_avatar);
        holder.group = view.findViewById(R.id.id_loocha_friends_item_group);
        holder.group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUserSpace(v);
            }
        });

        holder.name = (TextView) view.findViewById(R.id.id_loocha_friends_item_name);
        holder.voteCount = (TextView) view.findViewById(R.id.id_loocha_friends_item_vote);
        holder.voteButton = view.findViewById(R.id.id_button_vote);
        // The tags are set again on every bind, so a recycled button always votes for the row it
        // currently shows.
        holder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = (String) v.getTag(R.id.object);
                String extenRecordId = (String)v.getTag(com.teltano.loochashareutil.R.id.position);
                // A fresh task is created per click. Its arguments go in the order record id, then
                // user id.
                voteTask = new UserVoteTask(activityId, true, getContext());
                voteTask.execute(extenRecordId, userId);
            }
        });
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        VoteHolder holder = (VoteHolder) view.getTag();
        String avatar = cursor.getString(cursor.getColumnIndex("_avatar"));
        String name = cursor.getString(cursor.getColumnIndex("_name"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        String voteCount = cursor.getString(cursor.getColumnIndex("_vote_count"));

        String extenRecordId = cursor.getString(cursor.getColumnIndex("_exten_record_id"));

        CacheUser user = new CacheUser(userId, name, avatar);
        holder.avatar.setCacheUser(user);
        holder.name.setText(user.getDisplayName());
        LoochaNavigation.setVerifyNameText(holder.name, userId);
        // The raw _vote_count text is formatted into str_vote_count without parsing.
        holder.voteCount.setText(getContext().getString(R.string.str_vote_count, voteCount));
        holder.voteButton.setTag(R.id.object, userId);
        // The tag keys here must match those read in the vote button's click handler.
        holder.voteButton.setTag(com.teltano.loochashareutil.R.id.position, extenRecordId);

        holder.group.setTag(com.teltano.loochadroid.R.id.indexPosition, userId);
        int position = cursor.getPosition();
        // Stored as an Integer because openUserSpace unboxes it with a cast.
        holder.group.setTag(com.teltano.loochashareutil.R.id.position, position);
    }

    /**
     * Looks the user up again from the cursor at the stored position instead of from tags. If
     * moveToPosition fails, for example after the cursor shrank, nothing is launched. The intent
     * carries a title built from the name, the user and group ids, and fixed space and message
     * type strings.
     */
    void openUserSpace(View v){
        int position = (Integer) v.getTag(com.teltano.loochashareutil.R.id.position);
        if (getCursor().moveToPosition(position)) {
            String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
            String name = getCursor().getString(getCursor().getColumnIndex("_name"));
            Intent intent = new Intent(getContext(), ActCampusMyUniversityNewUserGuide.class);
            intent.putExtra("title",getContext().getString(R.string.other_space_message,name));
            intent.putExtra("space_publisher_id",userId);
            intent.putExtra("space_owner_id",groupId);
            intent.putExtra("space_type",String.valueOf(4));
            intent.putExtra("message_type",String.valueOf(1707));
            CampusActivityManager.launchIntent(getContext(), intent);
        }
    }

    public static class VoteHolder {
        public View group;
        public UserAvatarView avatar;
        public TextView name;
        public TextView voteCount;
        public View voteButton;
    }

    @Override
    public void release() {
        // The base release runs first, and then any pending vote task is cancelled.
        super.release();
        if (voteTask != null) {
            voteTask.cancelTask();
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setVoteFlag(boolean voteFlag) {
        this.voteFlag = voteFlag;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
