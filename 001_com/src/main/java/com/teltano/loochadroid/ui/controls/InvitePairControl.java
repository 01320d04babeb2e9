/*
 * Shows invite conversation pairs in a pull-to-refresh list backed by a provider query, with
 * automatic loading switched off. The control registers its query Uri with the shared
 * AsyncQueryManager when its view is built and unregisters it on destroy, so the two calls pair up
 * over the control's life. A caller can flag the next load with markNeedRefresh; the flag travels
 * as the last selection argument, and runUpdateTask clears it.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.provider.processor.AsyncQueryManager;
import com.teltano.loochadroid.ui.adapter.ConversationsPairAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class InvitePairControl extends AbstractControlPullToRefresh {

    /**
     * Sent as the third added selection argument; it is false unless markNeedRefresh was called
     * since the last update task.
     */
    private boolean needRefresh = false;

    public InvitePairControl(Context context) {
        super(context);
    }

    public InvitePairControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void markNeedRefresh(){
        needRefresh = true;
    }

    private ConversationsPairAdapter inviteAdapter;

    protected void onSetupEmpty() {
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    @Override
    protected int getDividerHeight() {
        return 5;
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        // Created lazily once, so every call returns the same adapter for this control.
        if (null == inviteAdapter) {
            inviteAdapter = new ConversationsPairAdapter(getContext());
        }
        return inviteAdapter;
    }


    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        // Appended after the base arguments in a fixed order: "1", "0", then the flag as text,
        // e.g. "true" right after markNeedRefresh and "false" otherwise.
        selectionArgs.add(String.valueOf(1));
        selectionArgs.add(String.valueOf(0));
        selectionArgs.add(String.valueOf(needRefresh));
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        AsyncQueryManager.getInstance().registerUri(getAsyncQueryUri());
    }

    @Override
    public void onDestroy() {
        AsyncQueryManager.getInstance().unregisterUri(getAsyncQueryUri());
        super.onDestroy();
    }

    @Override
    protected void runUpdateTask() {
        // Cleared on every load, once its arguments are taken and before the base load runs.
        // markNeedRefresh must be called again for each later load that should see true.
        needRefresh = false;
        super.runUpdateTask();
    }

    /**
     * 得到异步查询的token
     *
     * @return AsyncQuery-token
     */
    @Override
    public int getAsyncQueryToken() {
        return 6202;
    }

    /**
     * 得到异步查询的Uri
     *
     * @return AsyncQuery-Uri
     */
    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.inviteQueryUri;
    }


    @Override
    protected int getAsyncUpdateToken() {
        return 6207;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.inviteUpdateUri;
    }

    @Override
    public void requestRefresh() {
        // Marks the next load as a first request before the base refresh runs.
        setmFirstRequest(true);
        super.requestRefresh();
    }
}
