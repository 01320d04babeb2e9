/*
 * Base for linear-layout controls that inflate their layout once, query a content uri for a
 * cursor, and ask an update uri to fetch their data, all through one LinearControlQueryHandler.
 * refreshAfterQuery and loadData read the token and uri from the hooks on every call, build
 * selectionArgs, and start the handler's query or update. The handler passes a result back only
 * when its token matches the control's current one. querying and updating each allow one request
 * of their kind at a time, and release cancels both. A weakly held fragment receives
 * startActivityForResult calls when it is attached.
 */
package com.teltano.loochadroid.ui.controls;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.teltano.loochadroid.f.Reloadable;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.view.lifecycle.BackgroundAware;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class AbstractAsyncLinearControl extends LinearLayout implements BackgroundAware {
	/**
	 * One list shared by the query and the update, filled by buildSelectionArgs before each of
	 * them.
	 */
	public ArrayList<String> selectionArgs;
	public int queryToken = 0;
	public int updateToken = 0;
    public Uri queryUri = null;
    public LinearControlQueryHandler queryHandler;
    /**
     * Held weakly, so the control does not keep a removed fragment reachable.
     */
    private WeakReference<Fragment> fragmentRef;
    private boolean inflated = false;
    protected boolean updating = false;
    protected boolean pullRefreshed = false;
    protected Reloadable invalidateListener;
    protected String refreshFlag = "0";
    protected boolean dataLoaded = false;
    protected boolean fromAutomaticRequest = false;
    protected boolean firstRequest = true;
    protected int minCount = 0;
    /** A refresh asked for while a query runs; onCursorLoaded replays it. */
    protected boolean refreshPending = false;
    /**
     * True while a query is out. The handler clears it when the matching cursor comes back.
     */
    protected boolean querying = false;
    protected LoadContentAdapter.ContentObserver2 contentListener;

    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
    }
    /**
     * Holds the control weakly, and closes the cursor when the control is gone or the activity is
     * finishing.
     */
    static class LinearControlQueryHandler extends AsyncQueryHandler {
        private final WeakReference<AbstractAsyncLinearControl> controlRef;

        public LinearControlQueryHandler(Context context, AbstractAsyncLinearControl control) {
            super(context.getApplicationContext().getContentResolver());
            controlRef = new WeakReference<AbstractAsyncLinearControl>(control);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        	try{
        		final AbstractAsyncLinearControl control = controlRef.get();
                if (control == null) {
                    if(cursor!=null && !cursor.isClosed()){
                        cursor.close();
                    }
                    return;
                }
                if (control.queryToken == token) {
                	// querying is cleared before the activity check, so a cursor that arrives at a
                	// finishing activity still frees the control for its next query.
                	control.querying = false;
                	Activity lastActivity = (Activity)control.getContext();
    				if( lastActivity != null && !lastActivity.isFinishing()){
    					control.onCursorLoaded(cursor);
    				}else{
    					if(cursor!=null && !cursor.isClosed()){
    						cursor.close();
    						cursor = null;
    					}
    				}
                }
        	}catch(Exception e){
        		if(cursor!=null && !cursor.isClosed()){
                    cursor.close();
                    cursor = null;
                }
    			e.printStackTrace();
        	}
            super.onQueryComplete(token, cookie, cursor);
        }

        @Override
        protected void onUpdateComplete(int token, Object cookie, int result) {
        try{
            final AbstractAsyncLinearControl control = controlRef.get();
            if (control == null) {
                return;
            }
            // The result is handed on only for the current update token.
            if (control.updateToken == token) {
                control.onUpdateDone(result, true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        super.onUpdateComplete(token, cookie, result);
    }
    }

    public AbstractAsyncLinearControl(Context context) {
        super(context);
        queryHandler = new LinearControlQueryHandler(context,this);
        selectionArgs = new ArrayList<String>();
    }

    public AbstractAsyncLinearControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        queryHandler = new LinearControlQueryHandler(context, this);
        selectionArgs = new ArrayList<String>();
    }

    public abstract int getInflateLayout();

    /** Inflates the layout into the control once, then lets it look up its views (init). */
    public void initView(Context context) {
        if (!inflated) {
            LayoutInflater.from(context).inflate(getInflateLayout(), this, true);
            inflated = true;
            init(context);
        }
    }

    public void init(Context context) {
    }

    /** The query's (and the update's) arguments, in selectionArgs. */
    public void buildSelectionArgs() {
    }

    /** Reads the query uri with the control's arguments; the cursor goes to onCursorLoaded. */
    protected void refreshAfterQuery() {
        // A call made during a running query starts nothing and only records the request. Unlike
        // AbstractAsyncControl, the token and uri are read fresh on each call.
        if (querying) {
            refreshPending = true;
            return;
        }
        querying = true;
        queryToken = getAsyncQueryToken();
        queryUri = getAsyncQueryUri();
        buildSelectionArgs();
        // An empty argument list is sent as an empty array, not as one empty argument.
        queryHandler.startQuery(queryToken, null, queryUri, null, null, selectionArgs.toArray(new String[0]), getOrderBy());
    }

    /** Has the update uri fetch the control's data from the server; its result goes to onUpdateDone. */
    public void loadData() {
        // updateToken is overwritten before the busy check, so the handler compares results
        // against the latest hook value. Nothing starts while an update runs, or when the hooks
        // return -1 or null, as the defaults do.
        updateToken = getAsyncUpdateToken();
        Uri updateUri = getAsyncUpdateUri();
        if (updating || updateToken == -1 || updateUri == null) {
            return;
        }
        updating = true;
        buildSelectionArgs();
        queryHandler.startUpdate(updateToken, null, updateUri, null, null, selectionArgs.toArray(new String[0]));
    }

    /** The host lets go of the control: its pending query and update are dropped. */
    public void release() {
        // Cancels by token, so any operation still pending under either token is dropped. A result
        // that has already been delivered is not affected.
        queryHandler.cancelOperation(queryToken);
        queryHandler.cancelOperation(updateToken);
    }

    public abstract int getAsyncQueryToken();

    public abstract Uri getAsyncQueryUri();

    protected String getOrderBy(){
    	return null;
    }

    /**
     * The defaults -1 and null make loadData start nothing.
     */
    protected int getAsyncUpdateToken(){
    	return -1;
    }

    protected Uri getAsyncUpdateUri(){
    	return null;
    }

    public abstract void onCursorLoaded(Cursor cursor);

    /**
     * Clears the flags only when an update was running, so a repeated call does nothing.
     */
    protected void onUpdateDone(int result , boolean result_data){
    	if( updating ){
    		updating = false;
            fromAutomaticRequest = false;
    	}
    }

    public void setFragmentRef(Fragment fragment) {
        this.fragmentRef = new WeakReference<Fragment>(fragment);
    }
    /**
     * Returns null before setFragmentRef, or once the fragment has been collected.
     */
    public Fragment getFragment() {
        return fragmentRef != null ? fragmentRef.get() : null;
    }

    /**
     * Starts the request from the hosting fragment when there is one, so that its result comes back
     * through the fragment; otherwise from the activity, which hands the result on.
     */
    public void startActivityForResult(Intent intent, int requestCode) {
        Fragment fragment = getFragment();
        // When there is neither an attached fragment nor an activity context, no request starts.
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void setInvalidateListener(Reloadable listener) {
        this.invalidateListener = listener;
    }

}
