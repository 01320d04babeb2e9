/*
 * Shows a group's members in a pull-to-refresh list backed by AdapterGroupMember, with an optional
 * check mode for picking members. The host sets the group id before the query runs, and
 * resetSelectionArgs then appends it after the base arguments. As an upload listener, it clears
 * every check when an upload reports a result and ignores progress reports.
 */
package com.teltano.loochadroid.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.teltano.loochadroid.college.R;
import com.teltano.loochadroid.sync.UploadListener;
import com.teltano.loochadroid.model.server.GMember;
import com.teltano.loochadroid.provider.CampusUris;
import com.teltano.loochadroid.provider.ProviderUris;
import com.teltano.loochadroid.ui.adapter.AdapterGroupMember;
import com.teltano.loochadroid.ui.adapter.CursorSelectAdapter;

import java.util.List;

public class GroupMemberControl extends AbstractControlPullToRefresh implements UploadListener {

    private String groupId;

    public GroupMemberControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupMemberControl(Context context) {
        super(context);
    }

    @Override
    public int getAsyncQueryToken() {
        return 2302;
    }

    @Override
    protected int getAsyncUpdateToken() {
        return 2308;
    }

    @Override
    protected Uri getAsyncUpdateUri() {
        return ProviderUris.URI_GROUP_MEMBERS_UPDATE;
    }

    @Override
    public Uri getAsyncQueryUri() {
        // The member query that also gives _admin, which AdapterGroupMember reads. It takes the
        // group id at index 2 and the excluded ids at index 3 (see resetSelectionArgs).
        return CampusUris.newGroupMemberQueryUri;
    }

    @Override
    public CursorSelectAdapter getLoadContentAdapter() {
        return new AdapterGroupMember(getContext());
    }

    /**
     * Must be called before the query arguments are built; otherwise null is appended as the group
     * argument.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public void resetSelectionArgs() {
        super.resetSelectionArgs();
        // Appended after whatever the base reset leaves: "1", then the group id, then an empty
        // string.
        selectionArgs.add("1");
        selectionArgs.add(groupId);
        selectionArgs.add("");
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
        return R.string.str_empty;
    }

    /**
     * True switches the adapter to choice mode 2 and false switches it to 0; before an adapter
     * exists, the call does nothing.
     */
    public void setCheckMode(boolean isCheckMode) {
        if (contentAdapter != null) {
            if (isCheckMode) {
                contentAdapter.setChoiceMode(2);
            } else {
                contentAdapter.setChoiceMode(0);
            }
        }
    }

    /**
     * Returns zero when no adapter exists yet.
     */
    public int getCheckItemCount() {
        return contentAdapter == null ? 0 : contentAdapter.getSelectedCount();
    }

    /**
     * Unchecks every member through selectAll(false); does nothing without an adapter.
     */
    public void clearChecked() {
        if (contentAdapter != null) {
            contentAdapter.selectAll(false);
        }
    }

    /**
     * Returns null when there is no adapter or it is not an AdapterGroupMember.
     */
    public List<GMember> getCheckGroupMembers() {
        return contentAdapter == null || !(contentAdapter instanceof AdapterGroupMember) ? null : ((AdapterGroupMember) contentAdapter).getCheckedMembers();
    }

    @Override
    public void onProgress(int percent) {}

    /**
     * Every finished upload clears the checked members, whatever its token.
     */
    @Override
    public void onResult(int token) {
        clearChecked();
    }
}
