/*
 * Pull-to-refresh list of invite reward records, backed by a cursor adapter and by the invite
 * reward query and update URIs. The request flag, "0" by default, is the only selection argument,
 * and the row count of each loaded cursor is passed to the registered InviteCountListener.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.ui.adapter.AdapterInviteRewardList;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;

public class InviteRewardListControl extends AbstractControlPullToRefresh {


    private CursorSelectAdapter adapter;
    /**
     * "0" selects all invites and "1" successful ones, as set by InviteRewardControl;
     * resetSelectionArgs reads it.
     */
    private String requestFlag = "0";

    public String getRequestFlag() {
        return requestFlag;
    }

    public void setRequestFlag(String requestFlag) {
        this.requestFlag = requestFlag;
    }

    public InviteCountListener getmOnQueryCompleteListen() {
        return onQueryCompleteListener;
    }

    public void setmOnQueryCompleteListen(InviteCountListener mOnQueryCompleteListen) {
        this.onQueryCompleteListener = mOnQueryCompleteListen;
    }

    private InviteCountListener onQueryCompleteListener;

    public InviteRewardListControl(Context context) {
        super(context);

    }

    public InviteRewardListControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CursorSelectAdapter getLoadContentAdapter() {
        if (adapter == null) {
            adapter = new AdapterInviteRewardList(getContext());
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 90014;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return CampusUris.inviteRewardQueryUri;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 90015;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return CampusUris.inviteRewardUpdateUri;
    }

    @Override
    public void resetSelectionArgs() {
        // Clears before adding, so repeated resets leave exactly one argument: the current flag.
        selectionArgs.clear();
        selectionArgs.add(getRequestFlag());
    }

    @Override
    protected boolean shouldUseEmptyView() {
        return false;
    }

    @Override
    public void onCursorLoaded(Cursor cursor) {
        // The base handling runs first, and a null cursor reports 0. The listener is called
        // without a null check, so it must be registered before the first load.
        super.onCursorLoaded(cursor);
        int cout = 0;
        if (cursor != null) {
            cout = cursor.getCount();
        }
        getmOnQueryCompleteListen().setTotalInvite(cout);
    }

    /**
     * Callback that receives the row count of each loaded cursor.
     */
    public interface InviteCountListener {
        public void setTotalInvite(int inte);
    }

}
