package com.teltano.loochadroid.college.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the college list pages (the school hall ...): one page fragment, made by
 * createContentFragment, that builds its own head and list.
 */
public abstract class CampusListActivity extends BaseActivity {

    protected abstract Fragment createContentFragment();

    @Override
    protected Fragment createFragment() {
        return createContentFragment();
    }

    @Override
    protected boolean isSingleFragment() {
        return true;
    }
}
