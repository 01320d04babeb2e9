/*
 * Puts a list of vote options into one of two views that sit under a root view. Exactly two
 * options go to a two-sided layout; any other count goes to a multi-option view. Each view is
 * inflated from its ViewStub the first time it is needed, and later calls reuse it. The callback
 * given to bindVotes is handed to whichever view is bound.
 */
package com.teltano.loochadroid.util;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.view.VoteMultiView;
import com.teltano.loochadroid.ui.view.VoteViewLayout;
import com.teltano.loochadroid.ui.widget.VoteItem;

import java.util.List;

public class VoteBinder {

    private VoteViewLayout voteLayoutTwo;
    private VoteMultiView voteMultiView;

    private ImageView rightImage, leftImage;
    private TextView rightText, leftText;

    private View rootView;

    public VoteBinder(View rootView) {
        this.rootView = rootView;
    }

    /**
     * Only a size of exactly 2 picks the two-sided layout, so lists of 0, 1 or 3 and more all go
     * to the multi view; voteItems must not be null.
     */
    public void bindVotes(List<? extends VoteItem> voteItems,
                          String vid, VoteCallback callback) {
        if (voteItems.size() == 2) {
            bindTwoVotes(voteItems, vid, callback);
        } else {
            bindMultiVotes(voteItems, vid, callback);
        }
    }

    private void bindTwoVotes(List<? extends VoteItem> voteItems,
                              String vid, VoteCallback callback) {
        ensureTwoVoteView();

        voteLayoutTwo.setVoteList(voteItems);

        // vid is compared with the option id turned into text, so vid "42" matches getVoteId() 42;
        // when vid is null or matches neither option, setVoteState is not called and the layout
        // keeps its earlier state.
        if (vid != null && vid.equals(voteItems.get(0).getVoteId() + "")) {//说明选择的是左边的内容
            voteLayoutTwo.setVoteState(true, true);
        } else if (vid != null && vid.equals(voteItems.get(1).getVoteId() + "")) {//右边
            voteLayoutTwo.setVoteState(true, false);
        }

        leftText.setText(voteItems.get(0).geteVoteName());
        rightText.setText(voteItems.get(1).geteVoteName());

        voteLayoutTwo.setLeftVoteCount(voteItems.get(0).getVoteNum());
        voteLayoutTwo.setRightVoteCount(voteItems.get(1).getVoteNum());
        voteLayoutTwo.setOnVoteListener(callback);

        voteLayoutTwo.setButtons(leftImage, rightImage);
        // refresh runs 500 ms later on the layout's message queue, after the names, counts,
        // listener and buttons above are in place.
        voteLayoutTwo.postDelayed(new Runnable() {
            @Override
            public void run() {
                voteLayoutTwo.refresh();
            }
        }, 500);
    }

    private void bindMultiVotes(List<? extends VoteItem> voteItems,
                                String vid, VoteCallback callback) {
        ensureMultiVoteView();
        voteMultiView.bindVotes(voteItems, vid);
        voteMultiView.setVoteListener(callback);
    }

    /**
     * ViewStub.inflate replaces the stub in its parent, so the stub id can be found only once; the
     * null check on voteLayoutTwo makes later calls reuse the cached layout and child views.
     */
    private void ensureTwoVoteView() {
        if (voteLayoutTwo == null) {
            ViewStub stubBack = (ViewStub) rootView.findViewById(R.id.id_vote_stub_two);
            final ViewStub viewStub = stubBack;
            viewStub.setLayoutResource(R.layout.layout_two_vote_view);
            voteLayoutTwo = (VoteViewLayout) viewStub.inflate();

            leftText = (TextView) voteLayoutTwo.findViewById(R.id.vote_view_left_text);
            rightText = (TextView) voteLayoutTwo.findViewById(R.id.vote_view_right_text);

            leftImage = (ImageView) voteLayoutTwo.findViewById(R.id.vote_view_left_img);
            rightImage = (ImageView) voteLayoutTwo.findViewById(R.id.vote_view_right_img);

            viewStub.setVisibility(View.VISIBLE);
        }
    }

    private void ensureMultiVoteView() {
        if (voteMultiView == null) {
            ViewStub stubBack = (ViewStub) rootView.findViewById(R.id.id_vote_stub_multi);
            final ViewStub viewStub = stubBack;
            viewStub.setLayoutResource(R.layout.layout_multi_vote_view);
            voteMultiView = (VoteMultiView) viewStub.inflate();
            viewStub.setVisibility(View.VISIBLE);
        }
    }

    public interface VoteCallback {
        void onVote(long vid, long item_id);
    }
}
