package com.teltano.loochadroid.college.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.campuscloud.R;
import com.teltano.loochadroid.campuscloud.ui.adapter.AdapterTemplateVote;
import com.teltano.loochadroid.college.ui.ActCampusTopTenParticipant;
import com.teltano.loochadroid.model.server.campus.TelecomUser;
import com.teltano.loochadroid.ui.controls.helper.VoteHelper;
import com.teltano.loochadroid.util.ToastHelper;

/**
 * The top-ten vote list: the template vote list's rows, whose vote button votes for the row's
 * contestant at once and shows the new count, and whose row opens the contestant's top-ten entry
 * (the template pages' pass-through screen opens none for a top-ten contest).
 */
public class TopTenVoteAdapter extends AdapterTemplateVote {
    private VoteHelper.VoteCountListener voteListener;

    public TopTenVoteAdapter(Context context) {
        super(context);
    }

    public void setVoteListener(VoteHelper.VoteCountListener listener) {
        this.voteListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.findViewById(R.id.id_campus_top_ten_vote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TelecomUser user = getItem((Integer) v.getTag(R.id.position));
                if (user == null || user.entity == null) {
                    return;
                }
                if (LoochaCookie.isLoggedIn() && LoochaCookie.getLoochaUserId().equals(user.entity.id)) {
                    ToastHelper.showToastWithDuration(getContext(), R.string.top_ten_canot_vote_self, Toast.LENGTH_SHORT, 1);
                } else {
                    VoteHelper.vote(getContext(), activityInfo, user.activity_user_id, voteListener);
                }
            }
        });
        return row;
    }

    @Override
    protected void openContestantProfile(int position) {
        TelecomUser user = getItem(position);
        if (user == null || user.entity == null) {
            return;
        }
        getContext().startActivity(new Intent(getContext(), ActCampusTopTenParticipant.class).putExtra("_activities_info", activityInfo)
                .putExtra("userId", user.entity.id).putExtra("group_Id", groupId).putExtra("record_id", user.activity_user_id));
    }
}
