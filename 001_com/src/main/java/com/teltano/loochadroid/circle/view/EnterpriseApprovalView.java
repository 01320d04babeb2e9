package com.teltano.loochadroid.circle.view;

import com.teltano.loochadroid.circle.cache.GroupMemberEntry;
import com.teltano.mvp.view.ListLoadingView;

import java.util.List;

/**
 * The join requests of a circle.
 */
public interface EnterpriseApprovalView extends ListLoadingView {
    void showApplies(List<GroupMemberEntry> list, boolean append);

    /** The request of this user was handled: it leaves the list. */
    void removeApply(String userId);
}
