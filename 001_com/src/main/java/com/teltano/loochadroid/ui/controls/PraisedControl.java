/*
 * A pull-to-refresh list of praise items. It sets the hooks of AbstractControlPullToRefresh: the
 * adapter, the query and update tokens and URIs, the divider, the empty text, and automatic
 * loading turned off. resetSelectionArgs adds a paging offset after the base arguments.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;
import com.teltano.loochadroid.ui.adapter.PraisedAdapter;

public class PraisedControl extends AbstractControlPullToRefresh{

    /**
     * Created lazily by getLoadContentAdapter and reused after that.
     */
    protected PraisedAdapter adapter;

    public PraisedControl(Context context) {
        super(context);
    }

    public PraisedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        if(adapter == null){
            adapter = new PraisedAdapter(getContext());
        }
        return adapter;
    }

    @Override
    public int getAsyncQueryToken() {
        return 9010;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.PRAISED_QUERY_URI;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 9011;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.PRAISED_UPDATE_URI;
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
        return R.string.has_no_praised;
    }

    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        // The offset goes after the arguments the base method sets, and it reads the first of
        // them. It is "0" while refreshing, before an adapter exists, or when that first argument
        // is "0". Otherwise it is the current item count, so with 20 rows loaded the next page
        // starts at "20".
        if(adapter != null && !refreshing){
            if(selectionArgs.get(0).equals("0")){
                selectionArgs.add(String.valueOf("0"));
            } else {
                selectionArgs.add(String.valueOf(adapter.getCount()));
            }
        } else {
            selectionArgs.add("0");
        }
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }
}
