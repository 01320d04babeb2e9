/*
 * Extends LifecycleView with a Cursor method that carries a reload flag, a no-argument isLoading
 * call and an int visibility setter.
 */
package com.teltano.loochadroid.campuscloud.mvp.view;

import android.database.Cursor;

public interface CursorSelectionView extends com.teltano.mvp.view.LifecycleView {

    /**
     * The final modifier on this parameter places no requirement on implementing methods.
     */
    public void showCursor(final Cursor result,boolean isReload);

    /**
     * Redraws the rows after the selection changed.
     */
    public void isLoading();

    public void setSelectionBarVisibility(int vi);
}
