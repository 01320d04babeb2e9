/*
 * View contract for the gift history list: a presenter hands over privilege records and whether
 * more pages remain.
 */
package com.teltano.loochadroid.sunflowerplan.mvp.view;

import com.teltano.loochadroid.model.server.SFTelecomUserPrivilege;
import com.teltano.mvp.view.IViewDataLoading;

import java.util.List;

public interface GiftsHistoryView extends IViewDataLoading {
    void showPrivileges(List<SFTelecomUserPrivilege> privileges, boolean hasMore);
}
