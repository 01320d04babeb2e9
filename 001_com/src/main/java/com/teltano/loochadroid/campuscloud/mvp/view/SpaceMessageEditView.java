/*
 * Extends EmptyDataLoadingView with showing one space message for editing and a signal that
 * editing is done.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import com.teltano.loochadroid.cachebean.CacheSpaceMessage;

public interface SpaceMessageEditView extends EmptyDataLoadingView{

    public void showSpaceMessageEdit(CacheSpaceMessage spaceMessage);

    public void onEditComplete();
}
