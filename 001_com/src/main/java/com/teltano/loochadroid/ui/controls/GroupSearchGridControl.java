/*
 * Lists groups found for a search tag in a pull-to-refresh control, loading more results with each
 * query. resetSelectionArgs appends five values after the base ones: the tag, an offset, the
 * school id or an empty string, the isTag flag and a verify level. The setters must run before a
 * query, since this control does not refresh at init.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.AppSession;
import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.model.server.Group;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.GroupSearchAdapter;
import com.teltano.loochadroid.ui.adapter.LoadContentAdapter;

public class GroupSearchGridControl extends AbstractControlPullToRefresh {

    private String searchTag;
    private LoadContentAdapter loadAdapter;
    private boolean searchByGroup;
    private boolean isTag;
    private boolean firstLoad = false;
    private int verify = Group.LEAGUE_VERIFY_LEAGUE;

    public GroupSearchGridControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSearchGridControl(Context context) {
        super(context);
    }

    @Override
    public LoadContentAdapter getLoadContentAdapter() {
        // Created on the first call and cached, so the offset below reads the same adapter that
        // holds the rows.
        if (loadAdapter == null) {
            loadAdapter = new GroupSearchAdapter(getContext());
        }
        return loadAdapter;
    }

    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }

    public void setFirstLoadTag(boolean tag) {
        firstLoad = tag;
    }

    public void setIsTag(boolean isTag) {
        this.isTag = isTag;
    }

    @Override
    public int getAsyncQueryToken() {
        return 2303;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 2306;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.URI_GROUP_SEARCH_UPDATE;
    }

    @Override
    public Uri getAsyncQueryUri() {
        return ProviderUris.URI_GROUP_SEARCH;
    }

    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        selectionArgs.add(searchTag);
        // firstLoad gives an offset of "0" once and then clears itself; later queries pass the
        // adapter's row count, for example "20" when 20 rows are loaded.
        if (firstLoad) {
            selectionArgs.add("0");
            setFirstLoadTag(false);
        } else {
            selectionArgs.add(String.valueOf(getLoadContentAdapter().getCount()));
        }
        // With searchByGroup set, the current school id is sent; otherwise an empty string holds
        // its place.
        if (searchByGroup) {
            selectionArgs.add(AppSession.getSchoolId());
        } else {
            selectionArgs.add("");
        }
        selectionArgs.add(String.valueOf(isTag));
        // The faculty-league tag always asks for LEAGUE_VERIFY_SUCCESS, overriding the level set
        // by setVerify.
        if (getContext().getString(R.string.league_faculty).equals(searchTag)) {
            selectionArgs.add(String.valueOf(Group.LEAGUE_VERIFY_SUCCESS));
        } else {
            selectionArgs.add(String.valueOf(verify));
        }
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }

    @Override
    protected boolean isRefreshOnInit() {
        return false;
    }

    public int getVerify() {
        return verify;
    }

    public void setSearchByGroup(boolean searchByGroup) {
        this.searchByGroup = searchByGroup;
    }
}
