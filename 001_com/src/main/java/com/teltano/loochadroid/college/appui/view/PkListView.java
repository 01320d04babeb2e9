/*
 * Supplies PkListViewBase with what it needs for this list: a PkListPresenterImpl, an
 * AdapterPkArea cursor adapter, and an empty header view.
 */
package com.teltano.loochadroid.college.appui.view;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ResourceCursorAdapter;

import com.teltano.loochadroid.college.mvp.presenter.impl.PkListPresenterImpl;
import com.teltano.loochadroid.ui.adapter.AdapterPkArea;

public class PkListView extends PkListViewBase{

    public PkListView(Context context) {
        super(context);
        setPresenter(new PkListPresenterImpl());
    }

    @Override
    protected ResourceCursorAdapter createAdapter() {
        return new AdapterPkArea(getContext());
    }

    @Override
    protected View getHeaderView() {
        // The header is a plain View with no content, given wrap-content list layout params so the
        // list accepts it as a header row.
        View view = new View(getContext());
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,AbsListView.LayoutParams.WRAP_CONTENT));
        return view;
    }
}
