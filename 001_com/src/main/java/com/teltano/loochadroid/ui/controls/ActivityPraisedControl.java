/*
 * A pull-to-refresh list of users who praised an activity. The first call to getLoadContentAdapter
 * picks the adapter from supportVote and keeps it. Without voting, it uses a visitor list whose
 * long tap is disabled. With voting, it uses an AdapterVote set up with the activity and group
 * ids, and it starts a background fetch of the user's remaining votes, shown as a toast. The query
 * arguments come from the adapter's row count, the activity id, the tag user list, the group id
 * and a sort order. The setters must therefore run before the adapter is created.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.teltano.loochadroid.AppContext;
import com.teltano.loochadroid.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.CompeteUserProcessor;
import com.teltano.loochadroid.ui.adapter.AdapterVisitors;
import com.teltano.loochadroid.ui.adapter.AdapterVote;
import com.teltano.loochadroid.ui.adapter.BaseCursorAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.util.ToastUtil;

public class ActivityPraisedControl extends AbstractControlPullToRefresh{
    private String activityId;
    private String activityGroupId;
    private String tagUserList;
    protected BaseCursorAdapter adapter;
    /**
     * Read only when the adapter is first created, so later changes have no effect on the current
     * list.
     */
    private boolean supportVote;
    private ActivityPraisedControl.TicketCountTask voteInfoTask;

    public ActivityPraisedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityPraisedControl(Context context) {
        super(context);
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        if(adapter ==null){
            if(!supportVote){
                adapter = new PraisedVisitorAdapter(getContext());
            }else{
                adapter = new AdapterVote(getContext());
                ((AdapterVote)adapter).setActivityId(activityId);
                ((AdapterVote)adapter).setGroupId(activityGroupId);
                ((AdapterVote)adapter).setVoteFlag(false);
                // Fetches the remaining vote count once, when the vote adapter is created.
                getVoteInfo();
            }
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 9020;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.ACTIVITY_PRAISED_URI;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 9021;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.ACTIVITY_PRAISED_UPDATE_URI;
    }

    @Override
    protected int getDividerHeight() {
        return 2;
    }

    @Override
    protected Drawable getDividerDrawable() {
        return getContext().getResources().getDrawable(R.drawable.sc_space_message_divider);
    }

    @Override
    protected int getEmptyString() {
        return com.teltano.loochadroid.college.R.string.has_no_praised;
    }

    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        if (adapter == null) {
            selectionArgs.add("0");
        } else {
            selectionArgs.add(String.valueOf(adapter.getCount()));
            selectionArgs.add(activityId);
            selectionArgs.add(tagUserList);
            selectionArgs.add(activityGroupId);
            selectionArgs.add("_time DESC, _user_id DESC");
        }
    }

    private class PraisedVisitorAdapter extends AdapterVisitors{

        public PraisedVisitorAdapter(Context context) {
            super(context);
        }

        /**
         * Returning false leaves long taps unconsumed by visitor rows.
         */
        @Override
        public boolean onItemLongClick(View view) {
            return false;
        }
    }

    /**
     * The pull mode of this list is never narrowed by a result.
     */
    @Override
    protected boolean isPullModeEnabled() {
        return false;
    }

    public void setSupportVote(boolean supportVote) {
        this.supportVote = supportVote;
    }

    private void getVoteInfo(){
        // An unfinished earlier fetch is cancelled, so at most one fetch is pending at a time.
        if(voteInfoTask!=null&& voteInfoTask.getStatus()!= AsyncTask.Status.FINISHED){
            voteInfoTask.cancel(true);
        }
        voteInfoTask = new ActivityPraisedControl.TicketCountTask();
        voteInfoTask.execute(activityId);
    }

    /**
     * A static nested task holds no reference to the control. It shows toasts through the
     * application context.
     */
    private static class TicketCountTask extends AsyncTask<String,Integer,Integer>{

        @Override
        protected Integer doInBackground(String... params) {
            return queryTicketCount(params);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            showTicketRemind(integer);
        }

        protected Integer queryTicketCount(String... params){
            // Stays -1 when the fetch throws, and showTicketRemind shows nothing for negative
            // values.
            Integer result = -1;
            try {
                result =  CompeteUserProcessor.getInstance().fetchRestVoteCount(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        protected void showTicketRemind(Integer ticket){
            // A positive count is shown in the remaining-tickets toast, for example 3 becomes "3".
            // Zero shows the no-ticket toast.
            if(ticket>0){
                ToastUtil.show(AppContext.getInstance(), AppContext.getInstance().getString(com.teltano.loochadroid.college.R.string.rest_ticket_count_remind, String.valueOf(ticket)), Toast.LENGTH_SHORT);
            }else if(ticket==0){
                ToastUtil.show(AppContext.getInstance(), AppContext.getInstance().getString(com.teltano.loochadroid.college.R.string.str_young_vote_no_ticket), Toast.LENGTH_SHORT);
            }
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityGroupId(String activityGroupId) {
        this.activityGroupId = activityGroupId;
    }

    public void setTag_UserList(String tagUserList) {
        this.tagUserList = tagUserList;
    }
}
