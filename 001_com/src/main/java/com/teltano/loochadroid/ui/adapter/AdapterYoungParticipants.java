/*
 * Lists participants from a cursor, with each row in either a default layout (department,
 * top-three rank, vote button) or a promotion layout (its own vote button). Rows are grouped by
 * the _enter_day column, which the search code requires to be sorted with larger days first.
 * changeCursor builds dayPositions, mapping each day to its first row, and bindView shows a date
 * header only on that row. Rows are recycled, so row and vote clicks read the cursor position back
 * from view tags, then move the cursor to read the row's data. Row taps open ActUserSpace, and
 * vote taps go to the VoteListener.
 */
package com.teltano.loochadroid.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaApplication;
import com.teltano.loochadroid.LoochaCookie;
import com.teltano.loochadroid.cachebean.CacheUser;
import com.teltano.loochadroid.campuscloud.appui.ActUserSpace;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.ui.controls.download.LoadableImageView;
import com.teltano.loochadroid.util.CampusActivityManager;
import com.teltano.loochadroid.util.LoochaNavigation;
import com.teltano.loochadroid.utils.DateUtil;

import java.util.HashMap;

/**
 * getItemViewType, newView and bindView all reposition the cursor returned by getCursor(), so
 * reads that follow another cursor move must first move back to their own position.
 */
public class AdapterYoungParticipants extends CursorSelectAdapter implements SectionIndexer {


    /**
     * Highest _is_promotion value seen on the first row of any day during the last index build.
     * Only promotion rows whose flag equals it get an active vote button.
     */
    private int maxPromotionFlag = 0;
    /**
     * Hides vote counts and vote buttons when bound. It also makes changeCursor build an empty day
     * index, so no date headers appear.
     */
    private boolean hideVotes = false;
    private VoteListener voteListener;
    /**
     * Maps a day value to the cursor position of that day's first row. Access during a rebuild is
     * synchronized on the map itself.
     */
    private final HashMap<Integer, Integer> dayPositions = new HashMap<Integer, Integer>();

    public AdapterYoungParticipants(Context context) {
        super(context, R.layout.layout_loocha_young_participants_default_item);

    }

    public void setVoteListener(VoteListener voteListener) {
        this.voteListener = voteListener;
    }

    /**
     * Looks up the row's _user_id; nothing happens if the position is outside the cursor.
     */
    void openUserSpace(int position) {
        if (getCursor().moveToPosition(position)) {
            String userId = getCursor().getString(getCursor().getColumnIndex("_user_id"));
            Intent intent = new Intent(getHostContext(), ActUserSpace.class);
            intent.putExtra("userId", userId);
            CampusActivityManager.launchIntent(getHostContext(), intent);
        }

    }

    /**
     * Reads _id, not _user_id, and passes it to the listener as userId, together with name,
     * avatar, vote count and department. Nothing is sent for an invalid position or when no
     * listener is set.
     */
    void onVoteClicked(int position) {
        if (getCursor().moveToPosition(position)) {
            String userId = getCursor().getString(getCursor().getColumnIndex("_id"));
            String username = getCursor().getString(getCursor().getColumnIndex("_user_name"));
            String avatar = getCursor().getString(getCursor().getColumnIndex("_user_avatar"));
            int vote = getCursor().getInt(getCursor().getColumnIndex("_vote_count"));
            String departName = getCursor().getString(getCursor().getColumnIndex("_departname"));
            if (voteListener != null) {
                voteListener.onVote(userId, avatar, username, vote, departName);
            }
        }

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {

        // A row is a promotion item only when _is_announced is 1 and _is_promotion is odd. For
        // example, a flag of 3 gives type 1, while 2 gives type 0. Checking the type moves the
        // cursor to that position.
        if (getCursor().moveToPosition(position) && 1 == getCursor().getInt(getCursor().getColumnIndex("_is_announced")) && 1 == getCursor().getInt(getCursor().getColumnIndex("_is_promotion")) % 2) {
            //promotion item
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so recycled views of one layout are
        // never handed to the other type.
        return 2;
    }

    @Override

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The position is read before getItemViewType, which moves the cursor to this same
        // position.
        final int position = cursor.getPosition();
        View v = null;
        if (getItemViewType(position) == 1) {
            v = LayoutInflater.from(getHostContext()).inflate(R.layout.layout_loocha_young_participants_promotion_item, parent, false);
        } else {
            v = LayoutInflater.from(getHostContext()).inflate(R.layout.layout_loocha_young_participants_default_item, parent, false);
        }
        v.setClickable(true);
        // Reads the indexPosition tag that bindView writes on every bind, since this listener is
        // set only once per inflated view.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.indexPosition);
                openUserSpace(position);
            }
        });

        YoungParticipantViewHolder holder = new YoungParticipantViewHolder();
        holder.avatarView = (LoadableImageView) v.findViewById(R.id.id_loocha_friends_item_avatar);
        holder.nameView = (TextView) v.findViewById(R.id.id_loocha_friends_item_name);
        holder.voteView = (TextView) v.findViewById(R.id.id_loocha_friends_item_vote);
        holder.voteButton = v.findViewById(R.id.id_button_vote);
        // Set for both layouts without a null check, so both layouts must contain id_button_vote.
        holder.voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to the login page instead of voting.
                if (!LoochaCookie.isLoggedIn()) {
                    CampusActivityManager.startLoginPage(getHostContext());
                } else {
                    int pos = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
                    onVoteClicked(pos);
                }
            }
        });

        if (getItemViewType(position) == 0) {
            holder.departView = (TextView) v.findViewById(R.id.id_loocha_friends_item_depart);
            holder.rankView = (TextView) v.findViewById(R.id.id_vote_rank);
        } else {
            holder.promotionVoteButton = v.findViewById(R.id.id_vote);
            // This listener calls onVoteClicked directly, without the login check done for the
            // default vote button.
            holder.promotionVoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = (Integer) v.getTag(com.teltano.loochadroid.vr.R.id.position);
                    onVoteClicked(pos);

                }

            });
        }
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // Written on every bind because the row click listener was attached once in newView and
        // needs the current position.
        view.setTag(com.teltano.loochadroid.vr.R.id.indexPosition, cursor.getPosition());
        final YoungParticipantViewHolder holder = (YoungParticipantViewHolder) view.getTag();


        String avatar = cursor.getString(cursor.getColumnIndex("_user_avatar"));
        String username = cursor.getString(cursor.getColumnIndex("_user_name"));
        String departname = cursor.getString(cursor.getColumnIndex("_departname"));
        int vote = cursor.getInt(cursor.getColumnIndex("_vote_count"));
        String userId = cursor.getString(cursor.getColumnIndex("_user_id"));
        // The day's first position decides the header. For example, with days 20, 20, 20, 19, 19
        // the map is {20: 0, 19: 3}, so only rows 0 and 3 show a header.
        int day = cursor.getInt(cursor.getColumnIndex("_enter_day"));
        int dayPosition = getPositionForSection(day);

        if (dayPosition == cursor.getPosition()) {

            View header = view.findViewById(R.id.id_header);
            header.setVisibility(View.VISIBLE);
            long time = cursor.getLong(cursor.getColumnIndex("_enter_time"));
            DateUtil.setMonthDayText(LoochaApplication.getInstance(), time, (TextView) view.findViewById(R.id.id_campus_photo_detail_month), (TextView) view.findViewById(R.id.id_campus_photo_detail_day));
        } else {
            view.findViewById(R.id.id_header).setVisibility(View.GONE);
        }

        // Admin campus accounts get a fixed icon instead of a loaded avatar.
        if (LoochaCookie.isAdminCampus(userId)) {
            holder.avatarView.setImageResource(com.teltano.loochadroid.R.drawable.ic_launcher_admin);
        } else {
            holder.avatarView.load(avatar);
        }
        final CacheUser user = new CacheUser(userId, username, avatar);

        holder.nameView.setText(user.getDisplayName());
        LoochaNavigation.setVerifyNameText(holder.nameView, userId);
        if (!hideVotes) {
            holder.voteView.setVisibility(View.VISIBLE);
            holder.voteView.setText(getHostContext().getString(R.string.str_vote_count, Integer.valueOf(vote)));
        } else {
            holder.voteView.setVisibility(View.GONE);
        }

        // Default rows show the department and a colored rank on positions 0 to 2. Later positions
        // hide the rank with INVISIBLE, which keeps its space.
        if (getItemViewType(cursor.getPosition()) == 0) {
            holder.departView.setText(departname);
            int position = cursor.getPosition();
            if (position < 3) {
                if (getItemViewType(position) == 0) {
                    holder.rankView.setText(String.valueOf(position + 1));
                    if (position == 0) {
                        holder.rankView.setBackgroundColor(getHostContext().getResources().getColor(R.color.rank_first));

                    } else if (position == 1) {
                        holder.rankView.setBackgroundColor(getHostContext().getResources().getColor(R.color.rank_second));

                    } else if (position == 2) {
                        holder.rankView.setBackgroundColor(getHostContext().getResources().getColor(R.color.rank_third));

                    }
                    holder.rankView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.rankView.setVisibility(View.INVISIBLE);
            }
            // The vote button appears only before results are announced, and its position tag is
            // refreshed only in that case.
            if (0 == cursor.getInt(cursor.getColumnIndex("_is_announced"))) {
                holder.voteButton.setVisibility(View.VISIBLE);
                holder.voteButton.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
            } else {
                holder.voteButton.setVisibility(View.GONE);
            }
            if (hideVotes) {
                holder.voteButton.setVisibility(View.GONE);
            }
        } else {
            // Example: if the first rows of the days carry flags 1 and 3, maxPromotionFlag is 3
            // and only promotion rows with flag 3 get a visible, clickable vote button.
            if (maxPromotionFlag == getCursor().getInt(getCursor().getColumnIndex("_is_promotion"))) {
                holder.promotionVoteButton.setVisibility(View.VISIBLE);
                holder.promotionVoteButton.setClickable(true);
                holder.voteButton.setClickable(true);
            } else {
                holder.promotionVoteButton.setVisibility(View.INVISIBLE);
                holder.promotionVoteButton.setClickable(false);
                holder.voteButton.setClickable(false);
            }
            if (hideVotes) {
                holder.voteButton.setVisibility(View.GONE);
            }
            holder.voteButton.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());

            holder.promotionVoteButton.setTag(com.teltano.loochadroid.vr.R.id.position, cursor.getPosition());
        }
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // The day index is rebuilt before the superclass takes the new cursor, so the map already
        // matches it when rows are next bound.
        if (!hideVotes) {
            buildDayIndex(cursor);
        } else {
            buildDayIndex(null);
        }
        super.changeCursor(cursor);
    }

    @Override
    public Object[] getSections() {
        // Section objects are the day values. They come from a HashMap, so their order is not
        // defined.
        return dayPositions.keySet().toArray();
    }

    @Override
    public int getPositionForSection(int section) {
        // A day with no rows, or any day while the index is empty, gives -1, which never equals a
        // real cursor position.
        Integer position = dayPositions.get(section);
        return position == null ? -1 : position.intValue();
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    static class YoungParticipantViewHolder {
        LoadableImageView avatarView;
        TextView nameView;
        TextView voteView;
        View voteButton;

        //for default item;
        TextView departView;
        TextView rankView;

        //for promotion item;
        View promotionVoteButton;
    }


    public interface VoteListener {
        public void onVote(String userId, String userAvatar, String userName, int voteCount, String departmentName);
    }

    /**
     * The first row holds the largest day and the last row the smallest, and every integer day
     * between them is searched. For example, first 20 and last 17 searches 17, 18, 19 and 20, and
     * keeps only days that have rows. An empty cursor leaves both at -1, and the single search
     * over zero rows finds nothing.
     */
    private void buildDayIndex(Cursor cursor) {
        synchronized (dayPositions) {
            dayPositions.clear();
            maxPromotionFlag = 0;
            if (cursor != null) {
                int firstDay = -1;
                int lastDay = -1;
                if (cursor.moveToFirst()) {
                    firstDay = cursor.getInt(cursor.getColumnIndex("_enter_day"));
                }
                if (cursor.moveToLast()) {
                    lastDay = cursor.getInt(cursor.getColumnIndex("_enter_day"));
                }
                // Runs one binary search per day in the span, so the cost grows with the gap
                // between the first and last day, not with the row count alone.
                for (int i = lastDay; i <= firstDay; i++) {
                    int position = findDayPosition(cursor, i);
                    if (position != -1) {
                        dayPositions.put(i, position);
                    }
                }
            }
        }
    }

    // Binary search over days sorted descending; returns the first position of the given day, or -1.
    private int findDayPosition(Cursor cursor, int date) {
        // On a match the search checks the row before it. If that row has the same day, the search
        // keeps going left, so it ends on the first row of the run. For example, with days 20, 20,
        // 19, 19, 19, a search for 19 hits the middle row 2, sees row 1 is 20, and returns 2. A
        // search for 20 narrows to row 0 and returns 0 because there is no previous row.
        int position = -1;
        int left = 0;
        int right = cursor.getCount() - 1;
        int middle;
        int dateInCursor;
        int promotionflag = 0;
        int lastDate = -1;
        while (left >= 0 && left <= right) {
            position = -1;
            middle = left + (right - left) / 2;
            // A failed move ends the search with -1.
            if (!cursor.moveToPosition(middle)) {
                position = -1;
                break;
            }
            dateInCursor = cursor.getInt(cursor.getColumnIndex("_enter_day"));

            // With descending days, a target smaller than the middle row's day lies to the right,
            // and a larger one lies to the left.
            if (date < dateInCursor) {
                left = middle + 1;
            } else if (date > dateInCursor) {
                right = middle - 1;
            } else if (date == dateInCursor) {
                promotionflag = cursor.getInt(cursor.getColumnIndex("_is_promotion"));
                if (cursor.moveToPrevious()) {
                    lastDate = cursor.getInt(cursor.getColumnIndex("_enter_day"));
                } else {
                    lastDate = -1;
                }
                if (lastDate != -1 && lastDate == dateInCursor) {
                    right = middle - 1;
                } else {
                    position = middle;
                    // Only the first row of each day contributes to maxPromotionFlag.
                    if (promotionflag > maxPromotionFlag) {
                        maxPromotionFlag = promotionflag;
                    }
                    break;
                }
            }
        }
        return position;
    }

    /**
     * bindView reads this on its next call, but the day index only changes on the next
     * changeCursor.
     */
    public void setHideVotes(boolean hideVotes) {
        this.hideVotes = hideVotes;
    }

}
