/*
 * Lists the current user's groups. A GroupSearchAdapter of type 1 shows the results of an async
 * query on URI_SELF_GROUPS with token 2311. The query user id is appended to the selection
 * arguments after the superclass reset.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.AccountManager;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.GroupSearchAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class SelfGroupControl extends AbstractControl {
    public SelfGroupControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfGroupControl(Context context) {
        super(context);
    }

    private LoadContentAdapter adapter;

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        // The adapter is built once, on first request, and reused afterwards. setType(1) runs only
        // at creation.
        if (adapter == null) {
            adapter = new GroupSearchAdapter(getContext());
            adapter.setType(1);
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2311;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.URI_SELF_GROUPS;
    }

    @Override
    public void resetSelectionArgs() {
        // The query user id follows whatever the superclass reset leaves in selectionArgs.
        super.resetSelectionArgs();
        selectionArgs.add(AccountManager.getQueryUserId());
    }
}
