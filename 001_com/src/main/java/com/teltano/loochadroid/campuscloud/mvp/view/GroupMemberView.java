package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.mvp.view.ListLoadingView;
import android.database.Cursor;

public interface GroupMemberView extends ListLoadingView {
    /*CHECK*/ void setMembers(Cursor arg0, boolean arg1);
}
