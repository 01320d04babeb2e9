/*
 * A list of pairing candidates read through the RUSH_PAIR provider URIs. startRefresh marks the
 * next load as a forced renewal. refreshState travels to the query as a selection argument, and
 * refreshing lets onCursorLoaded warn when the renewal comes back empty. Callers call startRefresh
 * and then loadData. loadData and updateRefreshTime both go through requestRefresh. After a
 * successful update, the time left, as reported by RecommendProcessor, goes to the registered
 * listener.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Toast;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.RecommendProcessor;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.RushPairAdapter;

public class RushPairControl extends AbstractControl{
    private int refreshState = 0; //1 while a refresh started by startRefresh() is pending
    /**
     * Set by startRefresh and cleared by the first cursor that arrives afterwards.
     */
    private boolean refreshing = false;
    private RushPairAdapter loadAdapter;
    private OnLoadDataListener loadDataListener;

    public RushPairControl(Context context) {
        super(context);
    }

    public RushPairControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        setBackgroundResource(R.drawable.bg_campus_recommend_friends_empty);
    }

    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected int getDividerHeight() {
        return 5;
    }


    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        // Sends "1" for a forced renewal after startRefresh and "0" otherwise.
        selectionArgs.add(String.valueOf(refreshState));
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        if(loadAdapter == null){
            loadAdapter = new RushPairAdapter(getContext());
        }
        return loadAdapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 6200;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.RUSH_PAIR_QUERY_URI;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 6201;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.RUSH_PAIR_UPDATE_URI;
    }

    @Override
    protected void onUpdateDone(int token, boolean result) {
        // -2: not enough credit
        if(token == -2){
            Toast.makeText(getContext(),R.string.credit_not_enough,Toast.LENGTH_SHORT).show();
        }
        // The base handling runs for every token, including after the credit toast.
        super.onUpdateDone(token, result);
        // Only a successful update with a non-negative token ends the refresh. refreshState goes
        // back to 0 so later loads are no longer forced.
        if(result && token >=0){
            if(loadAdapter != null){
                if(refreshState == 1){
                    // Lets the adapter finish the refresh that startRefresh began.
                    loadAdapter.onRefreshComplete();
                }
            }
            refreshState = 0;
            if(loadDataListener != null){
                // How long the candidates now shown stay, for the screen's countdown.
                loadDataListener.onDataLoaded(RecommendProcessor.getInstance().getRushRemainTime());
            }
        }
    }

    @Override
    public void onCursorLoaded(Cursor cursor){
        // Only the first cursor after startRefresh is checked, and an empty or null one gets a
        // toast.
        if(refreshing){
            refreshing = false;
            if(cursor == null || cursor.getCount() == 0){
                Toast.makeText(getContext(),R.string.refresh_empty_remind,Toast.LENGTH_SHORT).show();
            }
        }
        super.onCursorLoaded(cursor);
    }

    public void setOnLoadDataListener(OnLoadDataListener listener){
        loadDataListener = listener;
    }

    public void startRefresh(){
        refreshState = 1;
        refreshing = true;
        if(loadAdapter != null){
            // The dialog is shown only if the adapter already exists.
            loadAdapter.getLoadingDialog(getResources().getString(R.string.refreshing)).show();
        }
    }

    /** Asks the server for the candidates; after startRefresh, for new ones at once. */
    public void loadData(){
        requestRefresh();
    }

    /** The candidates' time left; at "0" they are due for renewal and are asked for again. */
    public void updateRefreshTime(String time){
        if("0".equals(time)){
            requestRefresh();
        }
    }

    public interface OnLoadDataListener{
        void onDataLoaded(long timeLine);
    }
}
